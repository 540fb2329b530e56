/*
 * Makes an SDKConfig in one of three ways. createDefault derives every URL from the server root.
 * loadFromServer fetches an app's JSON, parses it and saves it. loadFromLocalStore parses that
 * saved copy. parse starts from createDefault, so its four URL keys are required and replace the
 * defaults, while the other keys fall back to the field defaults when absent. Instances come only
 * from these static methods, and nothing changes them afterwards.
 */
package co.brivalix.sdk;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.LocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The SDK's settings for one app id. The server root comes from the system property
 * "brivalix.server" (default the production address); an app id's config is the JSON document at
 * root + "config/" + appId + ".json", whose URLs may be relative to the document's own URL. A
 * config loaded from the server is saved in the cache folder (with its URLs resolved) for
 * loadFromLocalStore.
 */
public class SDKConfig {
	public static final String SERVER_PROPERTY = "brivalix.server";
	public static final String DEFAULT_SERVER = "https://api.brivalix.co/";
	/**
	 * Name of the saved copy, directly under LocalStorage.getCachePath(); save writes it and
	 * loadFromLocalStore reads it.
	 */
	private static final String savedConfigName = "config.json";
	/**
	 * Used for both the connect and the read timeout of the config request.
	 */
	private static final int timeoutMs = 10000;

	/**
	 * Thrown only for a 404 answer, so an unknown app id can be told apart from network or parse
	 * failures.
	 */
	public static class InvalidAppIdException extends SDKException {
		public InvalidAppIdException(String message) {
			super(message);
		}
	}

	public static class ConfigLoadException extends SDKException {
		public ConfigLoadException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private String baseUrl;
	private String defaultSceneUrl;
	private String resourceStoreUrl;
	private String analyticsEndpoint;
	/**
	 * Kept when the JSON lacks the key or gives a value optInt/optBoolean cannot convert.
	 */
	private int analyticsFlushInterval = 30;
	private int analyticsBatchSize = 10;
	private int maxVastRetries = 3;
	private boolean useServiceRelay = false;
	private boolean debug = false;
	/**
	 * Raw text of the AppSpecificConfig value; null when the key is missing or JSON null.
	 */
	private String appSpecificConfig = null;

	private SDKConfig() {
	}

	static String getServerRoot() {
		String root = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return root.endsWith("/") ? root : root + "/";
	}

	/**
	 * The built-in settings: everything on the server root.
	 */
	public static SDKConfig createDefault() {
		String root = getServerRoot();
		SDKConfig c = new SDKConfig();
		c.baseUrl = root;
		c.defaultSceneUrl = root + "scenes/SceneCache.isf";
		c.resourceStoreUrl = root + "resources/resourceStore.zip";
		c.analyticsEndpoint = root + "analytics/events";
		return c;
	}

	public static SDKConfig loadFallback() throws ConfigLoadException {
		return createDefault();
	}

	/**
	 * An app id the server does not know (404) gives InvalidAppIdException; any other failure
	 * gives SDKException.
	 */
	public static SDKConfig loadFromServer(String appId) throws InvalidAppIdException, SDKException {
		// The app id is appended as given, without encoding.
		String configUrl = getServerRoot() + "config/" + appId + ".json";
		String text;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(configUrl).openConnection();
			c.setConnectTimeout(timeoutMs);
			c.setReadTimeout(timeoutMs);
			// getResponseCode sends the request; an IOException from it or from the body read
			// becomes an SDKException below.
			int code = c.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				// Not an IOException, so it passes the catch below unchanged, as does the
				// SDKException for other codes.
				throw new InvalidAppIdException("Unknown application ID: " + appId);
			} else if (code != HttpURLConnection.HTTP_OK) {
				throw new SDKException("Configuration request failed with HTTP " + code);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IoUtils.copyStream(in, out);
			in.close();
			text = out.toString("UTF-8");
		} catch (IOException e) {
			throw new SDKException("Could not load configuration from server", e);
		}
		SDKConfig config;
		try {
			// A missing required key or an unresolvable URL fails here, and nothing is saved.
			config = parse(new JSONObject(text), configUrl);
		} catch (JSONException | MalformedURLException e) {
			throw new SDKException("Invalid configuration from server", e);
		}
		// Reached only after a successful parse; a failed save is only logged and the config is
		// still returned.
		config.save();
		return config;
	}

	/**
	 * Null when no config was saved.
	 */
	public static SDKConfig loadFromLocalStore() throws ConfigLoadException {
		File file = new File(LocalStorage.getCachePath() + savedConfigName);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] bytes = IoUtils.readFileBytes(file);
			// Saved URLs were resolved before saving, so resolving them against the file's URI
			// leaves them unchanged.
			return parse(new JSONObject(new String(bytes, "UTF-8")), file.toURI().toString());
		} catch (Exception e) {
			// Wraps any failure, including a missing required key.
			throw new ConfigLoadException("Saved configuration could not be read", e);
		}
	}

	private static SDKConfig parse(JSONObject json, String configUrl) throws JSONException, MalformedURLException {
		URL base = new URL(configUrl);
		// Starting from the defaults is what gives absent optional keys their default values.
		SDKConfig c = createDefault();
		c.baseUrl = new URL(base, json.getString("BaseUrl")).toString();
		if (!c.baseUrl.endsWith("/")) {
			c.baseUrl += "/";
		}
		c.defaultSceneUrl = new URL(base, json.getString("DefaultScene")).toString();
		c.resourceStoreUrl = new URL(base, json.getString("ResourceStore")).toString();
		c.analyticsEndpoint = new URL(base, json.getString("AnalyticsEndpoint")).toString();
		c.analyticsBatchSize = json.optInt("AnalyticsBatchSize", c.analyticsBatchSize);
		c.analyticsFlushInterval = json.optInt("AnalyticsFlushInterval", c.analyticsFlushInterval);
		c.maxVastRetries = json.optInt("MaxVastRetries", c.maxVastRetries);
		c.useServiceRelay = json.optBoolean("UseServiceRelay", c.useServiceRelay);
		c.debug = json.optBoolean("Debug", c.debug);
		Object appConfig = json.opt("AppSpecificConfig");
		// opt gives null for a missing key and JSONObject.NULL for an explicit null; an object or
		// array becomes its JSON text.
		c.appSpecificConfig = appConfig == null || appConfig == JSONObject.NULL ? null : appConfig.toString();
		return c;
	}

	private void save() {
		try {
			JSONObject json = new JSONObject();
			// Writes the same keys parse reads, with absolute URLs, so loadFromLocalStore gets the
			// same values back.
			json.put("BaseUrl", baseUrl);
			json.put("DefaultScene", defaultSceneUrl);
			json.put("ResourceStore", resourceStoreUrl);
			json.put("AnalyticsEndpoint", analyticsEndpoint);
			json.put("AnalyticsBatchSize", analyticsBatchSize);
			json.put("AnalyticsFlushInterval", analyticsFlushInterval);
			json.put("MaxVastRetries", maxVastRetries);
			json.put("UseServiceRelay", useServiceRelay);
			json.put("Debug", debug);
			// Putting a null value removes the key, which parse reads back as null.
			json.put("AppSpecificConfig", appSpecificConfig);
			FileOutputStream out = new FileOutputStream(LocalStorage.getCachePath() + savedConfigName);
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (JSONException | IOException e) {
			BrivalixSDK.Log.error("Unable to save configuration: " + e.getMessage());
		}
	}

	public static boolean isDebugEnabled() {
		SDKConfig current = BrivalixSDK.GetCurrentConfiguration();
		return current != null && current.debug;
	}

	public String getAppSpecificConfig() {
		return appSpecificConfig;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getDefaultSceneUrl() {
		return defaultSceneUrl;
	}

	public int getMaxVastRetries() {
		return maxVastRetries;
	}

	public String getResourceStoreUrl() {
		return resourceStoreUrl;
	}

	public String getAnalyticsEndpoint() {
		return analyticsEndpoint;
	}

	public int getAnalyticsFlushInterval() {
		return analyticsFlushInterval;
	}

	public int getAnalyticsBatchSize() {
		return analyticsBatchSize;
	}

	public boolean useServiceRelay() {
		return useServiceRelay;
	}
}
