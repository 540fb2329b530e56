package co.brivalix.resources;

import co.brivalix.vast.VastAd;
import co.brivalix.vast.assets.Asset;

/**
 * Utility class to locate an asset by id within a VastAd, falling back to
 * the ad's parent when the ad itself does not have it.
 */
public class ResourceLookup
{

	private ResourceLookup()
	{
	}

	/**
	 * Returns null if neither the ad nor its parent (if any) has it.
	 */
	public static Asset find(VastAd ad, String id)
	{
		Asset spec = ad.findAsset(id);
		if (spec == null && ad.getParent() != null)
		{
			spec = ad.getParent().findAsset(id);
		}
		return spec;
	}
}
