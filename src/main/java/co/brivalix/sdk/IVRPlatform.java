package co.brivalix.sdk;

import android.content.Context;

import co.brivalix.resources.Signal;
import co.brivalix.resources.ViewerConfig;
import co.brivalix.sdk.compression.PlaybackListener;
import co.brivalix.sdk.render.SceneNode;

import java.util.List;

/**
 * BrivalixSDK creates its implementation reflectively through a public no-argument constructor.
 */
public interface IVRPlatform {

	boolean isAvailable(Context c);

	boolean isSupported();

	void launchActivity(Context c);

	HmdType getType();

	List<PlaybackListener> getControllers();

	ViewerConfig getViewerConfig();

	/**
	 * Nodes the platform adds to every ad scene.
	 */
	List<SceneNode> getPlatformNodes();

	boolean hasReadyEvent();

	/**
	 * Fired when the platform has shown the scene; only when hasReadyEvent().
	 */
	Signal getReadyEvent();

	boolean hasRemovalDetector();

	RemovalDetector getRemovalDetector();
}
