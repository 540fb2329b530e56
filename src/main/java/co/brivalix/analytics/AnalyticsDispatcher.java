/*
 * The body holds the header's JSON and the batch's events, which were built when they were
 * tracked. It is sent as UTF-8 with a fixed length, the response stream is closed, and only the
 * status is looked at. A status other than 200 and any JSON or I/O failure are only logged, so a
 * batch that fails is dropped without a retry.
 */
package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the built events of a batch in one HTTP POST to the settings' endpoint:
 * {"Header": {"AppId", "SessionId", "UserId"}, "Events": [batch.events...]}. Blocks; keep it off
 * the main thread.
 */
public class AnalyticsDispatcher {
	/**
	 * Used for both the connect and the read timeouts, so one request can block about 20 s at
	 * worst.
	 */
	private static final int timeoutMs = 10000;

	public void dispatch(AnalyticsBatch batch, AnalyticsHeader header, AnalyticsSettings settings) {
		try {
			JSONObject body = new JSONObject();
			body.put("Header", header.build());
			body.put("Events", new JSONArray(batch.events));
			byte[] bytes = body.toString().getBytes("UTF-8");

			HttpURLConnection c = (HttpURLConnection) new URL(settings.endpoint).openConnection();
			c.setConnectTimeout(timeoutMs);
			c.setReadTimeout(timeoutMs);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			// Sends the byte count as Content-Length and streams the body without buffering it
			// again.
			c.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = c.getOutputStream();
			out.write(bytes);
			out.close();
			int code = c.getResponseCode();
			// getInputStream throws for a status of 400 or above, so the error stream is used
			// there; it can be null, hence the check.
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			if (in != null) {
				in.close();
			}
			// Any other 2xx answer is logged as an error as well.
			if (code != HttpURLConnection.HTTP_OK) {
				BrivalixSDK.Log.error("Analytics endpoint answered HTTP " + code);
			}
		} catch (JSONException | IOException e) {
			BrivalixSDK.Log.error("Unable to send analytics: " + e);
		}
	}
}
