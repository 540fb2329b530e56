package co.brivalix.resources;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events are queued by dispatch, from any thread, and delivered on the update thread by
 * processEvents in the order they were dispatched.
 */
public class EventBus {
	private final Map<EventType, Signal> signals = new EnumMap<>(EventType.class);
	private final ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<>();

	/**
	 * Each event type's listeners are the listeners of its Signal.
	 */
	private synchronized Signal signal(EventType type) {
		Signal signal = signals.get(type);
		if (signal == null) {
			signal = new Signal();
			signals.put(type, signal);
		}
		return signal;
	}

	public void addListener(EventType type, EventListener listener) {
		signal(type).addListener(listener);
	}

	public void removeListener(EventType type, EventListener listener) {
		signal(type).removeListener(listener);
	}

	public void dispatch(EventType type) {
		// Listeners always get an args array; an event without arguments carries one null.
		dispatch(type, new Object[] { null });
	}

	public void dispatch(EventType type, Object[] args) {
		// Type and args share one queue entry, so they stay together across threads.
		queue.add(new Object[] { type, args });
	}

	/**
	 * Events dispatched by a listener during this pass are delivered in the same pass.
	 */
	public void processEvents() {
		Object[] event;
		// Runs until the queue is empty, so a listener that dispatches on every delivery keeps
		// this pass from ending.
		while ((event = queue.poll()) != null) {
			signal((EventType) event[0]).fire((Object[]) event[1]);
		}
	}
}
