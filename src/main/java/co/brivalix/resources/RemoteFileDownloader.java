/*
 * Reads a whole remote file into memory and returns its bytes, or null. The String overload parses
 * the URL and defers to the URL overload. A malformed URL or any I/O error is reported through
 * BrivalixSDK.HandleError and gives null rather than an exception.
 */
package co.brivalix.resources;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteFileDownloader
{
	public static byte[] download(String url)
	{
		byte[] data = null;
		try
		{
			URL u = new URL(url);
			data = download(u);
		} catch (MalformedURLException e)
		{
			BrivalixSDK.HandleError(new SDKException("Could not parse URL for file from internet:" + url, e), false);
		}

		return data;
	}
	
	/**
	 * Blocks on network I/O, so keep it off the render thread.
	 */
	public static byte[] download(URL url)
	{
			// Try-with-resources closes the stream whether the copy succeeds or fails.
			try (InputStream is = url.openStream())
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				IoUtils.copyStream(is, baos);

				return baos.toByteArray();


			} catch (IOException e)
			{
				BrivalixSDK.HandleError(new SDKException("Could not retreive file from internet:" + url.toString(), e), false);
			}
		
		
		return null;
	}

}
