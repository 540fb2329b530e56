/*
 * Exit callback that EndcardJavascriptCallbacks.DownloadNow registers with the headset-removal
 * detector or listener. When invoked, it closes the ad unit, reports the ad as finished, opens the
 * advertised link through PushNotifier and then ends the app's own process.
 */
package co.brivalix.endcard;

import co.brivalix.ads.AdExitReason;
import co.brivalix.ads.AdViewResult;
import co.brivalix.resources.EventCallback;
import co.brivalix.sdk.HmdType;
import co.brivalix.sdk.BrivalixSDK;

class CardboardExitCallback implements EventCallback
{
	final EndcardJavascriptCallbacks owner;
	final PushNotifier notifier;

	CardboardExitCallback(EndcardJavascriptCallbacks owner, PushNotifier notifier)
	{
		this.owner = owner;
		this.notifier = notifier;
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	@Override
	public void invoke(Object[] results)
	{
		
		owner._adUnit.close();
		BrivalixSDK.Ads.OnAdFinished(new AdViewResult(true, AdExitReason.AD_FINISHED));
		this.notifier.openLink();
		// The process is ended only after openLink has asked for the link to be launched.
		if(BrivalixSDK.GetVRPlatform().getType() == HmdType.Cardboard)
		{
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
