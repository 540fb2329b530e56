/*
 * Android service that is driven only by start intents whose COMMAND extra selects one of two
 * commands: opening a store page or recording a dismissed push notification. Each command fires
 * its tracking URLs and then hands the store launch or analytics work to a runnable on a new
 * thread, then stops the service. OpenStoreRunnable and VastStoreRunnable call back into
 * onStoreVisitResult, which starts a further thread that records the visit outcome as an analytics
 * event.
 */
package co.brivalix.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import co.brivalix.resources.RemoteFileDownloader;
import co.brivalix.vast.intent.AdLaunch;
import co.brivalix.vast.intent.IntentSpec;

import java.util.ArrayList;
import java.util.List;

public class BrivalixService extends Service {
    /**
     * These are the keys of the Intent extras read by this service and by AnalyticsRunnable.
     * Senders must use these constants, because the string values themselves are the lookup keys.
     */
    public static final String PACKAGE = "package"; 
    public static final String APP_ID = "appid";
    public static final String URI = "uri";
    public static final String COMMAND = "command";
    public static final String DEVICE_ID = "deviceID";
    public static final String STORE_INTENTS = "storeIntents";
    public static final String STORE_INTENT_MODE = "storeIntentMode";
    public static final String ANALYTICS_HEADER = "analyticsHeader"; 
    public static final String ANALYTICS_SETTINGS = "analyticsSettings";
    public static final String AD_TRANSACTION_DETAILS = "adTransactionDetails";
    public static final String PUSH_NOTIFICATION_CLICKED = "pushNotifcationClicked";
    public static final String PUSH_NOTIFICATION_DISMISSED = "pushNotificationDismissed";
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is reachable only through
        // onStartCommand.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Stop on null intents
        try {
            if( intent == null )  {
                stopSelf();
            }
            else {
                String commandString  = intent.getStringExtra(BrivalixService.COMMAND);
                // fromName returns null for an unknown name and throws NullPointerException for a
                // missing COMMAND extra. A null command also makes the switch throw
                // NullPointerException, so both cases end in the catch block, which stops the
                // service.
                ServiceCommand command = ServiceCommand.fromName(commandString);
                switch(command) {
                    case OPENSTORE:
                        handleOpenStore(intent);
                        break;
                    case NOTIFICATION_DISMISSED:
                         handleNotificationDismissed(intent);
                         break;
                    default:
                            break;
                }
            }
        } catch (Throwable t) {
            //Errors are only printed, never rethrown.
            t.printStackTrace();
            stopSelf();
        }
        //Do not restart the service if its process is killed
        return START_NOT_STICKY;
    }
    
    private void handleOpenStore(Intent intent) {
        // A present STORE_INTENTS list takes precedence, and URI is read only when that extra is
        // absent.
        ArrayList<IntentSpec> vastIntentSpecs = intent.getParcelableArrayListExtra(STORE_INTENTS);
        trackPushClicks(intent.getStringArrayListExtra(PUSH_NOTIFICATION_CLICKED));
        trackPushClicksAsync(intent.getStringArrayListExtra(PUSH_NOTIFICATION_CLICKED));
        if( vastIntentSpecs != null ) {
            AdLaunch.Mode mode = AdLaunch.Mode.fromString(intent.getStringExtra(STORE_INTENT_MODE));
            startStoreIntents(vastIntentSpecs, mode, intent);
        } else {
            Uri storeUri = Uri.parse(intent.getStringExtra(URI));
            openStoreUri(storeUri, intent);
        }
        // stopSelf runs right after the worker thread is started. That thread keeps its own
        // reference to this service and reports back through onStoreVisitResult afterwards.
        stopSelf();
    }
    
    private void handleNotificationDismissed(Intent intent) {
        trackPushClicks(intent.getStringArrayListExtra(PUSH_NOTIFICATION_DISMISSED));
        // The dismissal is also recorded as a NotificationDismissed analytics event, on its own
        // thread.
        trackEvent("NotificationDismissed", intent);
        trackPushClicksAsync(intent.getStringArrayListExtra(PUSH_NOTIFICATION_DISMISSED));
        stopSelf();
    }

    private void openStoreUri(Uri uri, Intent analyticsIntent) {
        final Intent startStoreIntent = new Intent(Intent.ACTION_VIEW);
        startStoreIntent.setData(uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // which has no task of its own.
        startStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Thread(new OpenStoreRunnable(this, startStoreIntent, analyticsIntent)).start();
    }

    private void startStoreIntents(List<IntentSpec> intentSpecs, AdLaunch.Mode mode, Intent analyticsIntent) {
        new Thread(new VastStoreRunnable(this, intentSpecs, mode, analyticsIntent)).start();
    }    

    private void trackEvent(final String eventName, final Intent analyticsIntent) {
        new Thread(new AnalyticsRunnable(this, analyticsIntent, eventName)).start();
    }
    
    private void trackPushClicks(ArrayList<String> results) {
        // A null list throws NullPointerException at the loop. That exception, and any throwable
        // from a download, is swallowed, which ends the loop at the first failure.
        try {
            for(String result : results) {
                RemoteFileDownloader.download(result);
            }
        } catch (Throwable t) {}
    }

    private void trackPushClicksAsync(final List<String> results) {
        if(results != null ) {
            Runnable runnable = new PushClickRunnable(this, results);           
            new Thread(runnable).start();

        }
    }

    /**
     * Called from OpenStoreRunnable and VastStoreRunnable on their worker threads. It records the
     * outcome as one of two named analytics events, each on a new thread.
     */
    void onStoreVisitResult(boolean success, Intent analyticsIntent) {
        if( success ) {
            trackEvent("NotificationStoreVisit", analyticsIntent);
        } else {
            trackEvent("FailedNotificationStoreVisit", analyticsIntent);
        }
    }

    public static enum ServiceCommand {
        OPENSTORE,
        NOTIFICATION_DISMISSED;
        
        public static ServiceCommand fromName(String name) {
            // Switching on a null String throws NullPointerException rather than reaching default.
            // Matching is case-sensitive, so "openstore" maps to null.
            switch(name) {
                case "OPENSTORE":
                    return OPENSTORE;
                case "NOTIFICATION_DISMISSED":
                    return  NOTIFICATION_DISMISSED;
                default: return null;
            }
        }
    }
}
