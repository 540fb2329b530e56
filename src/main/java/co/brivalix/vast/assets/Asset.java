package co.brivalix.vast.assets;

import co.brivalix.ads.PlacementContext;
import co.brivalix.resources.Signal;
import co.brivalix.sdk.BrivalixSDK;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A creative's media file, downloaded into the VideoCache. onReady and onPreloaded fire once the
 * file is in the cache.
 */
public class Asset {
	private final String url;
	private final PlacementContext trackingInfo;
	private final Signal ready = new Signal();
	private final Signal preloaded = new Signal();
	private File file;

	public Asset(String url, PlacementContext trackingInfo) {
		this.url = url;
		this.trackingInfo = trackingInfo;
	}

	/**
	 * Blocks on the download; a failed download throws, which fails the ad load.
	 */
	public void download() {
		try {
			// Blocks until the cache holds the file; getPath called before this has returned
			// throws NullPointerException.
			file = BrivalixSDK.Ads.GetVideoCache().fetch(url, trackingInfo);
		} catch (IOException e) {
			throw new UncheckedIOException("Media download failed: " + url, e);
		}
		// Both signals fire together, only after a successful download; a failed download fires
		// neither.
		ready.fire();
		preloaded.fire();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	public Signal onReady() {
		return ready;
	}

	public Signal onPreloaded() {
		return preloaded;
	}
}
