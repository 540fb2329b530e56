/*
 * Holds an app id and init callbacks until the SDK thread runs this command, then hands both to
 * BrivalixSDK.Init_Background on that thread.
 */
package co.brivalix.sdkthread;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;

/**
 * Runs BrivalixSDK.Init_Background on the SDK thread.
 */
public class InitCommand implements SDKThreadCommand {
	private final String appId;
	private final ISDKInitCallbacks callbacks;

	public InitCommand(String appId, ISDKInitCallbacks callbacks) {
		this.appId = appId;
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		BrivalixSDK.Init_Background(appId, callbacks);
	}
}
