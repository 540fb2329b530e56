package co.brivalix.sdk;

import co.brivalix.resources.RemoteFileDownloader;

import java.util.List;

class PushClickRunnable implements Runnable {
    final BrivalixService service;
    final List<String> clickedIds;
    
    PushClickRunnable(BrivalixService service, List<String> clickedIds) {
        this.service = service;
        this.clickedIds = clickedIds;
    }

    @Override
    public void run() {
       for( String placementReference : clickedIds ) {
           RemoteFileDownloader.download(placementReference);
       }
    }
}
