/*
 * Sends the user to an ad's target, either at once through openLink or later through a system
 * notification built by showNotification. The constructor sorts the ad's tracking events into
 * click and dismiss URL lists. addExtras puts those lists, the analytics header and settings, the
 * placement context and the device id on intents addressed to BrivalixService, which receives the
 * dismissal and, in relay mode, the click. Both public methods catch every Throwable and only
 * print it, so no failure reaches the caller.
 */
package co.brivalix.endcard;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import co.brivalix.ads.PlacementContext;
import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.AnalyticsSettings;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.BrivalixService;
import co.brivalix.vast.TrackingEvent;
import co.brivalix.vast.ad.AdElement;
import co.brivalix.vast.ad.TrackedAdElement;
import co.brivalix.vast.intent.AdLaunch;
import co.brivalix.vast.intent.IntentSpec;

import java.util.ArrayList;
import java.util.Random;

public class PushNotifier
{
	private AdLaunch adData;
	private ArrayList<String> clickedUrls;
	private ArrayList<String> dismissedUrls;
	private PlacementContext transaction;
	public PushNotifier(AdLaunch data,PlacementContext trans, AdElement ad)
	{
		this.adData = data;
		this.transaction = trans;
		this.dismissedUrls = new ArrayList<String>();
		this.clickedUrls = new ArrayList<String>();
		
		// Only a TrackedAdElement carries tracking events; for any other ad both URL lists stay
		// empty, and events other than the two push-notification names are ignored.
		if (ad instanceof TrackedAdElement)
		{
			TrackedAdElement aVastAd = (TrackedAdElement)ad;
			for(TrackingEvent evt : aVastAd.trackingEvents)
			{
				if (evt.event.equals("pushNotificationClicked"))
					clickedUrls.add(evt.url);
				else if (evt.event.equals("pushNotificationDismissed"))
					dismissedUrls.add(evt.url);
			}
		}
	}
	
	private void addExtras(Intent intent)
	{
		intent.putExtra(BrivalixService.ANALYTICS_HEADER, new AnalyticsHeader(BrivalixSDK.GetAppID(), BrivalixSDK.GetSessionID(), -1));
		intent.putExtra(BrivalixService.ANALYTICS_SETTINGS, new AnalyticsSettings(BrivalixSDK.GetCurrentConfiguration().getAnalyticsEndpoint(), BrivalixSDK.GetCurrentConfiguration().getAnalyticsFlushInterval(), BrivalixSDK.GetCurrentConfiguration().getAnalyticsBatchSize()));
		intent.putStringArrayListExtra(BrivalixService.PUSH_NOTIFICATION_CLICKED, clickedUrls);
		intent.putStringArrayListExtra(BrivalixService.PUSH_NOTIFICATION_DISMISSED, dismissedUrls);
		intent.putExtra(BrivalixService.AD_TRANSACTION_DETAILS, this.transaction);
		AdvertisingIdClient.AdInfo inf = BrivalixSDK.Ads.GetTrackingInfo() ;
		// The device id is added only when tracking info is available.
		if (inf != null)
    		intent.putExtra(BrivalixService.DEVICE_ID, inf.getId());
	}
	
	public void openLink()
	{
		try
		{
			ArrayList<IntentSpec> intents = this.adData.getIntents();
			// A list of intent specs takes precedence over the store URI.
			if (intents != null)
			{
				IntentSpec.startIntents(intents, this.adData.getLaunchMode(),BrivalixSDK.GetAdContext());			
			}
			else
			{
				Uri link = this.adData.getStoreUri();
				Intent startIntent = new Intent(Intent.ACTION_VIEW);
				startIntent.setData(link);
				// NEW_TASK is needed to start an activity from a context that may not be an
				// Activity.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BrivalixSDK.GetAdContext().startActivity(startIntent);
			}
		}catch( Throwable ex)
		{
			ex.printStackTrace();
		} 
	
	}

	
	public void showNotification()
	{
		

		try{
		boolean relayviaService = BrivalixSDK.GetCurrentConfiguration().useServiceRelay();
		PendingIntent pintent;
		// The ad context must be an Activity; if it is not, the cast throws and the catch below
		// leaves the notification unposted.
		Activity currentActivity = (Activity) BrivalixSDK.GetAdContext();
		NotificationManager manager = (NotificationManager) currentActivity.getSystemService( Activity.NOTIFICATION_SERVICE );
		// Relay mode routes the click through BrivalixService with the OPENSTORE command, the
		// store URI and any intent specs; otherwise the click opens the store URI directly.
		if (relayviaService)
		{
			Intent intent = new Intent(currentActivity, BrivalixService.class);
			Uri link = adData.getStoreUri();
			intent.putExtra(BrivalixService.URI, link.toString());
			intent.putExtra(BrivalixService.COMMAND, BrivalixService.ServiceCommand.OPENSTORE.name());
			ArrayList<IntentSpec> intents = adData.getIntents();
			if (intents != null)
			{
				intent.putExtra(BrivalixService.STORE_INTENTS, intents);
				intent.putExtra(BrivalixService.STORE_INTENT_MODE, adData.getLaunchMode().toString());
			}
			addExtras(intent);
       	 	// A random request code with FLAG_CANCEL_CURRENT gives each notification its own
       	 	// PendingIntent, so extras from an earlier one are not reused.
       	 	pintent = PendingIntent.getService(currentActivity, new Random().nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);

			Uri link = adData.getStoreUri();
       	 	intent.setData(link);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       	 	// With request code 0 and no flags, an existing matching PendingIntent for the same
       	 	// store URI is reused.
       	 	pintent = PendingIntent.getActivity(currentActivity, 0, intent,0);
		}

		Intent intent = new Intent(currentActivity, BrivalixService.class);
		intent.putExtra(BrivalixService.COMMAND, BrivalixService.ServiceCommand.NOTIFICATION_DISMISSED.name());
		addExtras(intent);

		// Swiping the notification away fires this delete intent, which sends
		// NOTIFICATION_DISMISSED along with the same extras, including the dismiss tracking URLs.
		PendingIntent dismissIntent = PendingIntent.getService(currentActivity, new Random().nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	Notification.Builder b;
    	b = new Notification.Builder(BrivalixSDK.GetAdContext());     	    	
    	// The small icon is the host app's drawable named generic; getIdentifier gives 0 when no
    	// such drawable exists.
    	b.setContentIntent(pintent)
       		.setWhen(System.currentTimeMillis())
       		.setAutoCancel(true)
       		.setSmallIcon( currentActivity.getResources().getIdentifier("generic", "drawable", currentActivity.getPackageName() ) )
       		.setLargeIcon(adData.notification.image)
       		.setContentTitle(adData.notification.title)
       		.setContentText(adData.notification.text);

    	b.setDeleteIntent(dismissIntent);
     
    	Notification n = b.build();
    	// The id is the hash of the store URI string, so a later notification for the same URI
    	// replaces this one.
    	manager.notify(adData.getStoreUri().toString().hashCode(), n);

		}catch( Throwable ex)
		{
			ex.printStackTrace();
		}
		
	
	}
}
