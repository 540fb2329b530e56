/*
 * Runs on the thread that BrivalixService starts for it, passing each tracking URL to
 * RemoteFileDownloader.download in list order. The list must be non-null, which
 * trackPushClicksAsync checks before creating this runnable.
 */
package co.brivalix.sdk;

import co.brivalix.resources.RemoteFileDownloader;

import java.util.List;

class PushClickRunnable implements Runnable {
    final BrivalixService service;
    final List<String> trackingUrls;
    
    PushClickRunnable(BrivalixService service, List<String> trackingUrls) {
        this.service = service;
        this.trackingUrls = trackingUrls;
    }

    @Override
    public void run() {
       for( String url : trackingUrls ) {
           RemoteFileDownloader.download(url);
       }
    }
}
