/*
 * Starts the VAST store intents on a worker thread, using the service as context and the given
 * launch mode. It passes the boolean outcome to onStoreVisitResult, which records a
 * NotificationStoreVisit or FailedNotificationStoreVisit event from the original intent's
 * analytics extras.
 */
package co.brivalix.sdk;

import android.content.Intent;

import co.brivalix.vast.intent.AdLaunch;
import co.brivalix.vast.intent.IntentSpec;

import java.util.List;

class VastStoreRunnable implements Runnable {
    final BrivalixService service;
    final List<IntentSpec> intents;
    final AdLaunch.Mode mode;
    final Intent intent;
    
    VastStoreRunnable(BrivalixService service, List<IntentSpec> intents, AdLaunch.Mode mode, Intent intent) {
        this.service = service;
        this.intents = intents;
        this.mode = mode;
        this.intent = intent;
    }

    @Override
    public void run() {
        boolean success = IntentSpec.startIntents(intents, mode, service);
        service.onStoreVisitResult(success, intent);
    }
    
}
