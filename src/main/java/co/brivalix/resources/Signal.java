package co.brivalix.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Fires at once, on the firing thread, to every listener; one-shot listeners are then dropped.
 */
public class Signal {
	private final List<EventListener> listeners = new ArrayList<>();

	public synchronized void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	public void fire() {
		fire(new Object[] { null });
	}

	public void fire(Object[] args) {
		List<EventListener> targets;
		synchronized (this) {
			// Copied under the lock and delivered outside it, so listeners may add or remove
			// listeners while being told.
			targets = new ArrayList<>(listeners);
			for (EventListener l : targets) {
				if (l.isOneShot()) {
					// One-shots are removed before delivery, so a fire from inside a listener
					// cannot reach them again.
					listeners.remove(l);
				}
			}
		}
		for (EventListener l : targets) {
			l.onEvent(args);
		}
	}
}
