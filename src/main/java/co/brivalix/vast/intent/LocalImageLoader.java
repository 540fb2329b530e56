package co.brivalix.vast.intent;

import android.graphics.BitmapFactory;

import co.brivalix.localstore.LocalStorage;

class LocalImageLoader implements Runnable {
	final AppNotification notification;
	
	LocalImageLoader(AppNotification notification) {
		this.notification = notification;
	}

	@Override
	public void run() {
		// Uses only the text between the first and second colon. "sdkresource:icon.png" gives
		// Content/icon.png, and a missing file leaves image null.
		String assetId = notification.imageUrl.split(":")[1];
		String cachePath = LocalStorage.getCachePath() + "/Content/" + assetId;
		notification.image = BitmapFactory.decodeFile(cachePath);
	}
	
}
