package co.brivalix.vast;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.vast.extension.CreativeExtension;
import co.brivalix.vast.extensions.BrivalixSceneMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The InLine ads of one VAST request, Wrapper ads already followed.
 */
public class VASTResponse {
	/**
	 * Filled by VastRequester in the order ads are met, depth first through wrappers; the list
	 * itself is returned, not a copy.
	 */
	List<VastAd> ads = new ArrayList<>();
	/**
	 * The deepest document level VastRequester loaded, 0 for the first document.
	 */
	int wrapperDepth = 0;

	public List<VastAd> getAds() {
		return ads;
	}

	/**
	 * The creatives of every ad, in document order.
	 */
	public List<AdCreative> getCreatives() {
		List<AdCreative> result = new ArrayList<>();
		for (VastAd ad : ads)
			result.addAll(ad.getCreatives());
		return result;
	}

	public BrivalixSceneMetadata getSceneMetadata() {
		// Null when no ad has it; the cast relies on this type name being parsed only into
		// BrivalixSceneMetadata.
		return (BrivalixSceneMetadata) getExtension(BrivalixSceneMetadata.TYPE_NAME);
	}

	/**
	 * How many Wrapper ads were followed to reach the deepest InLine ad; 0 without wrappers.
	 */
	public int getWrapperDepth() {
		return wrapperDepth;
	}

	/**
	 * The first ad's extension of that type, searching the ads in order; null when none has it.
	 */
	public CreativeExtension getExtension(String type) {
		for (VastAd ad : ads) {
			CreativeExtension ce = ad.getExtension(type);
			if (ce != null)
				return ce;
		}
		return null;
	}
}
