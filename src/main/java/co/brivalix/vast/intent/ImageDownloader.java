/*
 * Downloads a notification's image on a background thread and stores both the raw bytes and the
 * decoded bitmap on the shared AppNotification.
 */
package co.brivalix.vast.intent;

import android.graphics.BitmapFactory;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloader implements Runnable {
	final AppNotification notification;
	
	ImageDownloader(AppNotification notification) {
		this.notification = notification;
	}

	@Override
	public void run() {
		try {
			URL imageUrl = new URL(notification.imageUrl);
			URLConnection ucon = imageUrl.openConnection();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try (InputStream is = ucon.getInputStream()) {
				// Reads the whole response into memory in 512-byte chunks until end of stream;
				// try-with-resources closes the stream even when reading fails.
				byte[] buffer = new byte[512];
				int read = 0;
				while ((read = is.read(buffer)) != -1) {
					baos.write(buffer, 0, read);
				}
			}
			
			byte[] imageData = baos.toByteArray();
			notification.imageBytes = imageData;
			// A body that is not a decodable image still sets imageBytes, while BitmapFactory
			// returns null for image.
			notification.image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, is reported, and the default icon is
			// used instead.
			BrivalixSDK.HandleError(new SDKException("Error loading image:" + notification.imageUrl + " for notification", e));
			notification.image = notification.loadDefaultImage();
		}
	}
	
}
