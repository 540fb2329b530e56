// Stand-in for the Google Cardboard SDK's com.google.vrtoolkit.cardboard.CardboardActivity: an
// Activity that drives its CardboardView with its own lifecycle (frames run while it is resumed)
// and receives the headset trigger in onCardboardTrigger.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivity extends Activity {
	private CardboardView cardboardView;

	public void setCardboardView(CardboardView view) {
		cardboardView = view;
		view.setActivity(this);
	}

	/**
	 * Called when the viewer's trigger is pulled; a test calls it to pull the trigger.
	 */
	public void onCardboardTrigger() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cardboardView != null)
			cardboardView.onResume();
	}

	@Override
	protected void onPause() {
		if (cardboardView != null)
			cardboardView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (cardboardView != null)
			cardboardView.shutdown();
		super.onDestroy();
	}
}
