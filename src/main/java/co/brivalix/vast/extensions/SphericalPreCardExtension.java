package co.brivalix.vast.extensions;

import co.brivalix.resources.RemoteFileDownloader;
import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extension.CreativeExtension;

import java.util.concurrent.CountDownLatch;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A card shown before the ad, with its Thumbnail image; the image starts downloading when the
 * extension is read and the latch is released when the download has ended.
 */
public class SphericalPreCardExtension extends CreativeExtension {
	public static final String TYPE_NAME = "SphericalPreCard";

	public final CountDownLatch thumbnailLatch = new CountDownLatch(1);
	public volatile byte[] thumbnail;

	public SphericalPreCardExtension(Node node) {
		String url = null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals("Thumbnail"))
				url = XmlHelper.getUrl(children.item(i));
		}
		final String thumbnailUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a Thumbnail, thumbnail stays null, but the latch is still released.
				if (thumbnailUrl != null)
					thumbnail = RemoteFileDownloader.download(thumbnailUrl);
				// Released after thumbnail is written, so a thread that returns from await() sees
				// the downloaded bytes.
				thumbnailLatch.countDown();
			}
		}).start();
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}
}
