/*
 * Downloads images from queued URLs on one background thread and keeps their bytes by integer
 * index. Callers queue entries with AddThumbnail, start the pass with DownloadThumbnails, then
 * block in AwaitThumbnails or poll GetThumbnailBytes. ThumbnailDownloadTask reads the queue, calls
 * downloadImage once per index, clears the queue and releases the latch. The image map is locked
 * on every read and write because the download thread fills it while other threads read it.
 */
package co.brivalix.contentAppSupport;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ThumbnailCollection
{
	/**
	 * Keyed by entry index; an index whose download failed never gets a key.
	 */
	private Map<Integer,byte[]> images = new HashMap<Integer,byte[]>();
	
	class ThumbnailEntry
	{
		public final int index;
		public final String url;
		public ThumbnailEntry(int index, String url)
		{
			this.index = index;
			this.url = url;
		}
	}
	
	List<ThumbnailEntry> queue = new ArrayList<ThumbnailEntry>();
	
	/**
	 * Count of one: it is released once, at the end of the single download pass.
	 */
	CountDownLatch loadedLatch = new CountDownLatch(1);
	
	final void downloadImage(ThumbnailEntry entry)
	{
		try
		{
			URL u  = new URL(entry.url);
			URLConnection c = u.openConnection();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try (InputStream is = c.getInputStream())
			{
				byte[] buff = new byte[512];
				int read = 0;
				while((read = is.read(buff)) != -1)
				{
					baos.write(buff, 0, read);
				}
			}
			byte[] imageBytes = baos.toByteArray();
			synchronized(images)
			{
				images.put(entry.index,imageBytes);
			}
		} catch (IOException e)
		{
			// On failure the error is reported and nothing is stored, so GetThumbnailBytes returns
			// null for that index.
			BrivalixSDK.HandleError(new SDKException("Error loading image:" + entry.url + " for notification", e));
		}
	}
	
	
	/**
	 * Entries must be queued before DownloadThumbnails runs, because the download task sets the
	 * queue to null when it finishes.
	 */
	public void AddThumbnail(String url,int index)
	{
		this.queue.add(new ThumbnailEntry(index,url));
	}
	
	public void AwaitThumbnails()
	{		
		try
		{
			// Waits until the download pass ends; an interrupt returns early, possibly before
			// every image is stored.
			this.loadedLatch.await();
		} catch (InterruptedException e)
		{}
	}
	
	public void DownloadThumbnails()
	{
		if (this.queue != null)
			new Thread(new ThumbnailDownloadTask(this)).start();
	}
	
    /**
     * Returns the bytes of the requested entry; null if it has not loaded.
     */
    public byte[] GetThumbnailBytes(int i)
    { 
        synchronized(this.images)
        {
            return images.get(i);
        }
        
    }

}
