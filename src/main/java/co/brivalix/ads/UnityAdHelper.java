/*
 * Static accessors that read the "ContentAppMetadata" extension of a VastAd. Each returns null
 * when the extension is absent, except the flags accessor, which returns a new empty list. The
 * cast throws if the extension has another type. The private constructor blocks instantiation.
 */
package co.brivalix.ads;

import co.brivalix.contentAppSupport.ThumbnailCollection;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.ContentAppMetadata;

import java.util.ArrayList;
import java.util.List;

public class UnityAdHelper {
	private UnityAdHelper() { }
	
	public static String GetAppDescriptionFromAd(VastAd ad) {
		ContentAppMetadata meta = 
				(ContentAppMetadata)(ad.getExtension("ContentAppMetadata"));
		return meta != null ? meta.description : null;
	}
	
	public static List<String> GetAppFlagsFromAd(VastAd ad) {
		ContentAppMetadata meta = 
				(ContentAppMetadata)(ad.getExtension("ContentAppMetadata"));
		return meta != null ? meta.flags : new ArrayList<String>();
	}
	
	public static String GetAppNameFromAd(VastAd ad) {
		ContentAppMetadata meta = 
				(ContentAppMetadata)(ad.getExtension("ContentAppMetadata"));
		return meta != null ? meta.name : null;
	}
	
	public static ThumbnailCollection GetThumbnailsFromAd(VastAd ad) {
		ContentAppMetadata meta = 
				(ContentAppMetadata)(ad.getExtension("ContentAppMetadata"));
		return meta != null ? meta.thumbnails : null;
	}
	
}
