package co.brivalix.ads;

import co.brivalix.resources.EventListener;

/**
 * After the last creative the unit exits with AD_FINISHED.
 */
class PlaylistFinishedListener implements EventListener {
    final AdUnit adUnit;
    PlaylistFinishedListener(AdUnit ad) { adUnit = ad; }

    /**
     * One-shot, so the unit exits only once, even if the playlist end is dispatched again.
     */
    @Override
    public boolean isOneShot() { return true; }

    @Override
    public void onEvent(Object[] args) {
        adUnit.exitWithReason(AdExitReason.AD_FINISHED);
    }
}
