/*
 * Runs one download pass for a ThumbnailCollection: it fetches the queued entries in order and
 * skips any index already seen, so the first URL queued for an index wins; then it clears the
 * queue and releases the collection's latch.
 */
package co.brivalix.contentAppSupport;

import java.util.ArrayList;
import java.util.List;

// the download runnable
class ThumbnailDownloadTask implements Runnable{
	
	final ThumbnailCollection collection;
	
	ThumbnailDownloadTask(ThumbnailCollection col)
	{
		this.collection = col;
	}
	
	public void run() {
		List<Integer> loaded = new ArrayList<Integer>();
		for(ThumbnailCollection.ThumbnailEntry entry : this.collection.queue)
		{
			if (!loaded.contains(entry.index))
			{
				loaded.add(entry.index);
				this.collection.downloadImage(entry);
			}
		}
		// The queue is cleared before the latch is released, so a later DownloadThumbnails call
		// finds a null queue and starts nothing.
		this.collection.queue = null;
		this.collection.loadedLatch.countDown();
		   
	}
}
