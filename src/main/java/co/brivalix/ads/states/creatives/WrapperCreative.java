package co.brivalix.ads.states.creatives;

import co.brivalix.ads.AdUnit;
import co.brivalix.endcard.Endcard;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.creative.LinearCreative;
import co.brivalix.vast.extensions.WebCreativeExtension;
import co.brivalix.vast.intent.AdLaunch;

/**
 * A web creative: a linear creative with a WebCreative extension. Its page is shown by an
 * Endcard while its linear part, the inner creative, gives the media and the ad state.
 */
public class WrapperCreative extends AdCreative {
	private final InlineCreative inner;
	private final String pageUrl;
	private final AdLaunch appMetaData;

	public WrapperCreative(VastAd ad, LinearCreative linear, WebCreativeExtension web) {
		super(ad);
		// The inner creative shares this VastAd and linear, so preload fetches the linear's media.
		inner = new InlineCreative(ad, linear);
		pageUrl = web.url;
		// Null when the extension is absent; an extension of another type throws
		// ClassCastException.
		appMetaData = (AdLaunch) linear.findExtension(AdLaunch.TYPE_NAME);
	}

	public void start(AdUnit ad) {
		// The Endcard is constructed but not kept.
		new Endcard(ad, this);
	}

	@Override
	public void preload() {
		// Only the linear's media is preloaded; the page at pageUrl is not fetched here.
		inner.preload();
	}

	public InlineCreative getInnerCreative() {
		return inner;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	/**
	 * The creative's AppMetaData extension, or null.
	 */
	public AdLaunch getAppMetaData() {
		return appMetaData;
	}
}
