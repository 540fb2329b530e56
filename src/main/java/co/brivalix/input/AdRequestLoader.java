package co.brivalix.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.triggers.TriggerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad's trigger registry: input from the activity (headset trigger, keys, controller buttons)
 * becomes a named command, and every TriggerListener registered under that name is told.
 */
public class AdRequestLoader {
	public static final String NAVIGATION_ENTER = "navigationEnter";

	private final Map<String, List<TriggerListener>> listeners = new HashMap<>();

	/**
	 * A listener added twice under one command is told twice per trigger.
	 */
	public synchronized void addListener(TriggerListener listener, String command) {
		List<TriggerListener> list = listeners.get(command);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(command, list);
		}
		list.add(listener);
	}

	/**
	 * Commands from outside carry no trigger code, so listeners get 0.
	 */
	public void handleCommand(String command) {
		fire(command, 0);
	}

	/**
	 * The select keys of a keyboard, d-pad or gamepad fire navigationEnter when pressed.
	 */
	public void handleKeyEvent(KeyEvent event) {
		// Key-up events are ignored; only presses fire.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			// The key code goes to listeners as the trigger, so they can tell the source apart.
			fire(NAVIGATION_ENTER, event.getKeyCode());
			break;
		}
	}

	/**
	 * A button press of a pointer or controller fires navigationEnter.
	 */
	public void handleMotionEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS)
			fire(NAVIGATION_ENTER, event.getActionButton());
	}

	private void fire(String command, int trigger) {
		List<TriggerListener> targets;
		synchronized (this) {
			List<TriggerListener> list = listeners.get(command);
			if (list == null)
				return;
			// Listeners are told from a copy outside the lock, so they may add listeners
			// meanwhile; one added during a fire is told from the next fire on.
			targets = new ArrayList<>(list);
		}
		for (TriggerListener l : targets)
			l.onTrigger(trigger);
	}
}
