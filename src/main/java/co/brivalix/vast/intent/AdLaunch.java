/*
 * Holds app-launch metadata carried as a creative extension: name, description, store, app id, an
 * optional notification and launch intents. The constructor reads the child elements and decodes
 * any StoreData element immediately into IntentSpec objects and a launch mode. getStoreUri turns
 * the store type and app id into a link for the matching store. getTypeName is what lets
 * Creative.findExtension locate this extension.
 */
package co.brivalix.vast.intent;

import android.net.Uri;
import android.util.Base64;
import android.util.JsonReader;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.extension.CreativeExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdLaunch extends CreativeExtension {
	public String name;
	public String description;
	public AppNotification notification;
	/**
	 * Stays null unless StoreData was read and its gzip stream opened. From then on it is a list,
	 * possibly empty or partial if the JSON fails.
	 */
	ArrayList<IntentSpec> intents = null;
	
	public StoreType store;
	
	public String appId;

	public static final String TYPE_NAME = "AppMetaData";
	
	public AdLaunch(Node node) {
        NodeList children = node.getChildNodes();
		
		for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            switch(child.getNodeName()) {
            	case AppNotification.ELEMENT_NAME:
            		notification = new AppNotification(child);
            		break;
            	case "Name":
            		name = child.getTextContent().trim();
            		break;
            	case "Description":
            		description = child.getTextContent().trim();
            		break;
            	case "Store":
            		store = StoreType.fromString(child.getTextContent().trim());
            		break;
            	case "StoreData":
            		parseStoreData(child.getTextContent());
            		break;
            	case "AppID":
                    appId = child.getTextContent().trim();
                    break;
            }
        }
	}
	
	public enum Mode {
		All,
		TillSuccess;
		
		/**
		 * Matches case-insensitively and returns null for any other value; getLaunchMode turns
		 * that null into TillSuccess.
		 */
		public static Mode fromString(String mode) {
			switch(mode.toLowerCase()) {
				case "all":
					return Mode.All;
				case "tillsuccess":
					return Mode.TillSuccess;
			}
			return null;
		}
	}

	private Mode launchMode;
	private boolean storeDataLoaded;
	
	private Uri getMarketUri() {
		String appUrl = "market://details?id=" + appId;
		return Uri.parse(appUrl);
	}
	
	private Uri getOculusUri() {
		Uri appUri = new Uri.Builder()
				.scheme("oculus.store")
				.authority("link")
		        .appendPath("products")
		        .appendQueryParameter("item_id", appId)
		        .appendQueryParameter("back_finishes", "false")
		        .build();
		return appUri;
	}
	
	// Store data is base64-encoded, gzipped JSON
	private void parseStoreData(String storeDataRaw) {
		byte[] decodedBytes = Base64.decode(storeDataRaw, Base64.DEFAULT);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(decodedBytes);
		GZIPInputStream gzipStream;
		try {
			// If the gzip header cannot be read, the error goes through HandleError and the method
			// returns early, leaving intents null and storeDataLoaded false.
			gzipStream = new GZIPInputStream(byteStream);
		} catch (IOException e) {
			BrivalixSDK.HandleError(new SDKException("Error decoding store data", e));
			return;
		}
		InputStreamReader streamReader = new InputStreamReader(gzipStream);
		JsonReader jsonReader = new JsonReader(streamReader);
		intents = new ArrayList<>();
		try {
			// Expects one top-level object and skips unknown keys. "Intents" is read as an array,
			// each element parsed by IntentSpec from the same reader, and "Mode" is read as a
			// string.
			jsonReader.beginObject();
			while(jsonReader.hasNext()) {
				switch(jsonReader.nextName()) {
					case "Intents":
						jsonReader.beginArray();
						while(jsonReader.hasNext()) {
							IntentSpec intentSpec = new IntentSpec(jsonReader);
							intents.add(intentSpec);
						}
						jsonReader.endArray();
						break;
					case "Mode":
						String modeVal = jsonReader.nextString();
						launchMode = Mode.fromString(modeVal);
						break;
					default:
						jsonReader.skipValue();
				}
			}
			
			jsonReader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				jsonReader.close();
			} catch (IOException e) {
			}
		}
		// Reached after any JSON outcome, including a failed parse, so it means decoding was
		// attempted, not that it succeeded.
		storeDataLoaded = true;
	}
	
	public Uri getStoreUri() {
		Uri appUri = null;
		// Cardboard gives a market details link with appId as the id parameter, and Oculus a store
		// deep link carrying appId as item_id. HttpLink parses appId itself as the URI.
		switch(store) {
			case Cardboard:
				appUri = getMarketUri();
				break;
			case Oculus:
				appUri = getOculusUri();
				break;
			case HttpLink:
				appUri = Uri.parse(appId);
				break;
		}
		return appUri;
	}
	
	public ArrayList<IntentSpec> getIntents() {
		return intents;
	}
	
    public Mode getLaunchMode() {
    	return launchMode == null ? Mode.TillSuccess : launchMode;
    }

	public boolean isStoreDataLoaded() {
		return storeDataLoaded;
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}

}
