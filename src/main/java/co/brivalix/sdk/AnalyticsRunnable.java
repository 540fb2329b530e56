/*
 * Builds one analytics event, named by eventName, from the extras of the intent the service
 * received. It then dispatches that event with the same intent's header and settings, on the
 * worker thread that BrivalixService starts for it.
 */
package co.brivalix.sdk;

import android.content.Intent;

import co.brivalix.ads.PlacementContext;
import co.brivalix.analytics.AnalyticsDispatcher;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.AnalyticsSettings;

import java.util.HashMap;

class AnalyticsRunnable implements Runnable {
    final BrivalixService service;
    final Intent intent;
    final String eventName;
    
    AnalyticsRunnable(BrivalixService service, Intent intent, String eventName) {
        this.service = service;
        this.intent = intent;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        AnalyticsHeader header = intent.getParcelableExtra(BrivalixService.ANALYTICS_HEADER);
        AnalyticsSettings settings = intent.getParcelableExtra(BrivalixService.ANALYTICS_SETTINGS);
        
        // getParcelableExtra returns null for an absent extra, and header, settings and details
        // are passed on unchanged in that case.
        PlacementContext details = intent.getParcelableExtra(BrivalixService.AD_TRANSACTION_DETAILS);
        HashMap<String, Object> empty = new HashMap<String, Object>();
        AnalyticsEvent event = new AnalyticsEvent(eventName, empty, details);
        event.deviceId = intent.getStringExtra(BrivalixService.DEVICE_ID); 
        // The event's built form is appended to its own events list only after deviceId is set, so
        // any use that build makes of that field sees the intent's value.
        event.events.add(event.build());
        AnalyticsDispatcher dispatcher = new AnalyticsDispatcher();        
        dispatcher.dispatch(event, header, settings);
    }
    
}
