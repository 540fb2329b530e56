package co.brivalix.localstore;

import co.brivalix.ads.PlacementContext;
import co.brivalix.sdk.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Media files by URL in the cache's "videos" folder, each named by the MD5 of its URL plus the
 * URL's extension. A file already there is a cache hit and is not downloaded again.
 */
public class VideoCache {

	/**
	 * Puts the hit, the media size (added up over the ad's files) and the cache's total size into
	 * the context.
	 */
	public synchronized File fetch(String url, PlacementContext context) throws IOException {
		File dir = new File(LocalStorage.getCachePath() + "videos");
		dir.mkdirs();
		File file = new File(dir, fileName(url));
		boolean hit = file.exists();
		if (!hit)
			download(url, file);
		context.wasLocalAdCacheHit = hit;
		// Added, not set, so the context sums the sizes of every file fetched for it.
		context.mediaSize += file.length();
		long size = 0;
		// Leftover .part files count toward the cache's total.
		for (File f : dir.listFiles())
			size += f.length();
		context.localAdCacheSize = size;
		return file;
	}

	/**
	 * Downloads beside the target and renames, so a broken download never looks like a cached file.
	 */
	static void download(String url, File file) throws IOException {
		// A .part file left by an earlier failed download is overwritten.
		File part = new File(file.getPath() + ".part");
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(part);
		IoUtils.copyStream(in, out);
		out.close();
		in.close();
		if (!part.renameTo(file))
			throw new IOException("Cannot write " + file);
	}

	private static String fileName(String url) {
		// Query and fragment are cut only to find the extension: ".../clip.mp4?x=1" gives ".mp4",
		// while the hash covers the full URL.
		String path = url.replaceAll("[?#].*", "");
		int dot = path.lastIndexOf('.');
		// A dot counts only after the last slash: "/v1.2/clip" has no extension.
		String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// %032x keeps leading zeros, so every name starts with exactly 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5)) + ext;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
