/*
 * Releases latch 0 when the first inline creative's asset becomes ready; whichever of this and
 * that creative's preload event comes first releases it.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class PreloadLatchReleaser implements EventListener {
    final VideoLoader manager;
    PreloadLatchReleaser(VideoLoader mgr) { manager=mgr; }

    @Override
    public void onEvent(Object[] args) {
        manager.preloadLatches.get(0).countDown();
    }

    @Override
    public boolean isOneShot() {
        return false;
    }
}
