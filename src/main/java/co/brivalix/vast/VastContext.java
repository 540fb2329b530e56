package co.brivalix.vast;

/**
 * What the creatives of one ad see while they are parsed: the ad they belong to.
 */
public class VastContext {
	/**
	 * The ad being parsed; it is set before any of its creatives are read.
	 */
	public final VastAd ad;

	public VastContext(VastAd ad) {
		this.ad = ad;
	}
}
