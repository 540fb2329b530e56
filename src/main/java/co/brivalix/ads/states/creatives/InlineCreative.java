package co.brivalix.ads.states.creatives;

import co.brivalix.vast.VastAd;
import co.brivalix.vast.assets.Asset;
import co.brivalix.vast.creative.LinearCreative;

/**
 * A linear VAST creative and its media file.
 */
public class InlineCreative extends AdCreative {
	public Asset asset;
	public LinearCreative linear;

	/**
	 * linear must not be null; its mediaUrl is read here to build the asset.
	 */
	public InlineCreative(VastAd ad, LinearCreative linear) {
		super(ad);
		this.linear = linear;
		this.asset = new Asset(linear.mediaUrl, ad.trackingInfo);
	}

	/**
	 * A creative that names an apiFramework (VAST's mark of an interactive creative).
	 */
	public boolean isInteractive() {
		// Reads linear at call time, so it follows any later reassignment of the public field.
		return linear.apiFramework != null;
	}

	/**
	 * Downloads the media into the VideoCache on the calling thread.
	 */
	@Override
	public void preload() {
		// The caller blocks until the download returns.
		asset.download();
	}
}
