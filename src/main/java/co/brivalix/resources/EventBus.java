package co.brivalix.resources;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events are queued by dispatch, from any thread, and delivered on the update thread by
 * processEvents in the order they were dispatched.
 */
public class EventBus {
	private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);
	private final ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<>();

	public synchronized void addListener(EventType type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	public synchronized void removeListener(EventType type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void dispatch(EventType type) {
		dispatch(type, new Object[] { null });
	}

	public void dispatch(EventType type, Object[] args) {
		queue.add(new Object[] { type, args });
	}

	/**
	 * Events dispatched by a listener during this pass are delivered in the same pass.
	 */
	public void processEvents() {
		Object[] event;
		while ((event = queue.poll()) != null) {
			deliver((EventType) event[0], (Object[]) event[1]);
		}
	}

	private void deliver(EventType type, Object[] args) {
		List<EventListener> targets;
		synchronized (this) {
			List<EventListener> list = listeners.get(type);
			if (list == null) {
				return;
			}
			targets = new ArrayList<>(list);
			for (EventListener l : targets) {
				if (l.isOneShot()) {
					list.remove(l);
				}
			}
		}
		for (EventListener l : targets) {
			l.onEvent(args);
		}
	}
}
