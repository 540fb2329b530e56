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
	 * Throws a NullPointerException if the ad lacks the asset and has no parent; returns null if
	 * neither has it.
	 */
	public static Asset find(VastAd ad, String id)
	{
		Asset spec = ad.findAsset(id);
		if (spec == null)
		{
			spec = ad.getParent().findAsset(id);
		}
		return spec;
	}
}
