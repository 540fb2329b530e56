package co.brivalix.localstore;

import co.brivalix.sdk.scene.SceneHandle;
import co.brivalix.vast.VASTException;

import java.io.File;
import java.io.IOException;

/**
 * Scene files in the cache's "scenes" folder under the name the ad gives them; a scene is
 * downloaded once and later loads use the file already there.
 */
public class LocalSceneCache {

	public synchronized SceneHandle loadScene(String fileName, String uri) throws VASTException {
		File dir = new File(LocalStorage.getCachePath() + "scenes");
		// mkdirs returns false rather than throwing; a folder that cannot be made shows up as a
		// failed download.
		dir.mkdirs();
		File file = new File(dir, fileName);
		// Any existing file counts as the scene, so each scene needs its own file name.
		if (!file.exists()) {
			try {
				VideoCache.download(uri, file);
			} catch (IOException e) {
				throw new VASTException("Scene download failed: " + uri, e);
			}
		}
		return new SceneHandle(file);
	}
}
