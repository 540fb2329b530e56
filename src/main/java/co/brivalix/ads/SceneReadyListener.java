package co.brivalix.ads;

import co.brivalix.resources.EventListener;

/**
 * When the platform reports its scene ready, the media plays.
 */
class SceneReadyListener implements EventListener {
    final AdUnit adUnit;
    SceneReadyListener(AdUnit ad) { adUnit = ad; }

    /**
     * One-shot, so a later scene-ready event does not start the media again.
     */
    @Override
    public boolean isOneShot() { return true; }

    @Override
    public void onEvent(Object[] args) {
        adUnit.playMedia();
    }
}
