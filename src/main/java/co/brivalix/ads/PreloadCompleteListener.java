/*
 * One-shot handler for an inline asset's preload event; it reports its creative index to
 * VideoLoader, which releases that latch and preloads the next creative.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class PreloadCompleteListener implements EventListener {
    final VideoLoader manager;
    final int index;
    PreloadCompleteListener(VideoLoader mgr, int idx) { manager=mgr; index=idx; }

    @Override
    public void onEvent(Object[] args) {
        manager.onCreativePreloaded(index);

    }

    @Override
    public boolean isOneShot() {
        return true;
    }
}
