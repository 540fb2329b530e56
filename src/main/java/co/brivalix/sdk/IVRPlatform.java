package co.brivalix.sdk;

import android.content.Context;

import co.brivalix.resources.VRConfig;
import co.brivalix.sdk.rendering.Scene2;

import java.util.List;

/**
 * BrivalixSDK creates its implementation reflectively through a public no-argument constructor.
 */
public interface IVRPlatform {

	boolean isAvailable(Context c);

	boolean isSupported();

	void launchActivity(Context c);

	HmdType getType();

	List<Scene2> getControllers();

	VRConfig getViewerConfig();
}
