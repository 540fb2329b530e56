package co.brivalix.vast.intent;

import android.graphics.BitmapFactory;

import co.brivalix.localstore.ResourceStore;

class LocalImageLoader implements Runnable {
	final AppNotification notification;
	
	LocalImageLoader(AppNotification notification) {
		this.notification = notification;
	}

	@Override
	public void run() {
		// Uses only the text between the first and second colon. "sdkresource:icon.png" gives
		// Content/icon.png of the resource store, and a missing file leaves image null.
		String assetId = notification.imageUrl.split(":")[1];
		String cachePath = ResourceStore.getStorePath() + "Content/" + assetId;
		notification.image = BitmapFactory.decodeFile(cachePath);
	}
	
}
