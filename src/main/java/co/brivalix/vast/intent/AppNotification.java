/*
 * Holds a notification's title, text and image, read from a Notification element. When an Image
 * value is present, the constructor starts loading it. A value with no colon falls back to the
 * bundled default icon synchronously. An sdkresource value is read from the local resource store,
 * and an http or https value is downloaded, each on its own new thread.
 */
package co.brivalix.vast.intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppNotification {

	public String title;
	public String text;
	public String imageUrl;
	/**
	 * The loader threads write this after the constructor returns, so it may still be null when
	 * read; hasImage reports whether it has been set.
	 */
	public Bitmap image = null;
	public byte[] imageBytes = null;
	
	public static final String ELEMENT_NAME = "Notification";
	
	public AppNotification(Node notification) {
        NodeList children = notification.getChildNodes();
        for(int j = 0; j < children.getLength(); j++) {
            Node subChild = children.item(j);
            switch(subChild.getNodeName()) {
            	case "Image":
            		imageUrl = subChild.getTextContent().trim();
            		break;
            	case "Title":
            		title = subChild.getTextContent().trim();
            		break;
            	case "Text":
            		text = subChild.getTextContent().trim();
            		break;
            }
        }
        if(imageUrl != null) {
			loadImage();
        }
	}
	
	private void downloadImage() {
		Thread thread = new Thread(new ImageDownloader(this));
		thread.start();
	}
	
	private void loadLocalImage() {
		Thread thread = new Thread(new LocalImageLoader(this));
		thread.start();
	}
	
	/**
	 * Package-private so ImageDownloader can fall back to it. It returns null, after reporting the
	 * error, if the asset cannot be opened.
	 */
	final Bitmap loadDefaultImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap retImage = null;
		try (InputStream is = BrivalixSDK.GetAppContext().getAssets().open("BrivalixDefaultDownloadIcon.png")) {
			retImage = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			BrivalixSDK.HandleError(new SDKException("Error loading default image for notification", e));
		}
		return retImage;
	}
	
	public boolean hasImage() {
		return image != null;
	}
	
	public void loadImage() {
		// The scheme is the text before the first colon, compared case-insensitively; any other
		// scheme starts no loader and leaves image null.
		String[] imageSplit = imageUrl.split(":");
		if(imageSplit.length < 2) {
			image = loadDefaultImage();
		} else {
			String scheme = imageSplit[0];
			switch(scheme.toLowerCase()) {
				case "sdkresource":
					loadLocalImage();
					break;
				case "http":
				case "https":
					downloadImage();
					break;
			}
		}
	}
}
