/*
 * Opens the store activity on a worker thread and reports whether startActivity succeeded back to
 * the service. Any throwable, such as no activity matching the intent, counts as failure. The
 * early return keeps a failure from also being reported as success.
 */
package co.brivalix.sdk;

import android.content.Intent;

class OpenStoreRunnable implements Runnable {
    final BrivalixService service;
    final Intent storeIntent;
    final Intent sourceIntent;
    
    OpenStoreRunnable(BrivalixService service, Intent storeIntent, Intent sourceIntent) {
        this.service = service;
        this.storeIntent = storeIntent;   
        this.sourceIntent = sourceIntent;
    }

    @Override
    public void run() {
        try {
            service.startActivity(storeIntent);
        } catch ( Throwable t ) {
            service.onStoreVisitResult(false, sourceIntent);
            return;
        }
        service.onStoreVisitResult(true, sourceIntent);
    }
    
}
