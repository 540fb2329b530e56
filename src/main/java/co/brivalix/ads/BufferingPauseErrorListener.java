package co.brivalix.ads;

import co.brivalix.resources.EventListener;

/**
 * Media that stalls while buffering ends the ad: the player's unit pauses its media and the owning
 * unit exits with AD_ERROR.
 */
class BufferingPauseErrorListener implements EventListener {
    final AdUnit mediaUnit;
    final AdUnit owner;
    BufferingPauseErrorListener(AdUnit mediaUnit, AdUnit owner) { this.mediaUnit = mediaUnit; this.owner = owner; }

    /**
     * One-shot, so a second stall does not pause and exit again.
     */
    @Override
    public boolean isOneShot() { return true; }

    @Override
    public void onEvent(Object[] args) {
        // The media is paused first, so it is stopped before the owning unit exits.
        mediaUnit.pauseMedia();
        owner.exitWithReason(AdExitReason.AD_ERROR, "Buffering pause error");
    }
}
