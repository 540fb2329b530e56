/*
 * Holds the app context and a cache directory in static fields; init and initFromUnity differ only
 * in where the context comes from. The directory depends on whether the write-external-storage
 * permission is granted. It is created if absent, then served as a File or as a path ending in a
 * slash.
 */
package co.brivalix.localstore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import co.brivalix.sdk.BrivalixSDK;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class LocalStorage {
	private final static String externalDataPath = "/data/brivalix/";
	private final static String localCachePath = "/brivalix/";

	private static Context context = null;
	private static File cacheDir = null;

	private LocalStorage() {
		// Static methods only.
	}

	public static void init(Context context) {
		LocalStorage.context = context;
		cacheDir = resolveCacheDir(LocalStorage.context);
	}

	public static File getCacheDirectory() {
		return cacheDir;
	}

	public static boolean hasWriteStoragePermission(Context c) {
		int permission = c.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	/*
	 * With write permission (android.permission.WRITE_EXTERNAL_STORAGE) the global
	 * cache on external storage is used, otherwise the app's external cache directory (its internal
	 * one while external storage is unavailable).
	 */
	private static File resolveCacheDir(Context c) {
		File cacheDir;
		if (hasWriteStoragePermission(c)) {
			BrivalixSDK.Log.debug("Has R/W SD, using global cache");
			String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + externalDataPath;
			cacheDir = new File(cacheDirPath);
		} else {
			BrivalixSDK.Log.debug("Missing R/W SD, using local cache");
			// A null external cache dir means external storage is unavailable, so the internal
			// cache dir is used instead.
			File appCache = c.getExternalCacheDir() != null ? c.getExternalCacheDir() : c.getCacheDir();
			String cacheDirPath = appCache.getAbsolutePath() + localCachePath;
			cacheDir = new File(cacheDirPath);
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		BrivalixSDK.Log.debug("Cache Dir:" + cacheDir.getAbsolutePath());
		return cacheDir;
	}

	public static void initFromUnity() {
		LocalStorage.context = UnityPlayer.currentActivity;
		cacheDir = resolveCacheDir(LocalStorage.context);
	}

	/**
	 * init or initFromUnity must run first, or cacheDir is null and this throws
	 * NullPointerException. The trailing slash lets callers append names directly, as
	 * ResourceStore does with "resourceStore".
	 */
	public static String getCachePath() {
		return cacheDir.getAbsolutePath() + "/";
	}
}
