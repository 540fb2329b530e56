package co.brivalix.ads;

import co.brivalix.resources.EventListener;

/**
 * Media that stalls while buffering ends the ad: the player's unit pauses its media and the owning
 * unit exits with AD_ERROR.
 */
class BufferingPauseErrorListener implements EventListener {
    final AdUnit player;
    final AdUnit owner;
    BufferingPauseErrorListener(AdUnit player, AdUnit owner) { this.player = player; this.owner = owner; }

    @Override
    public boolean isOneShot() { return true; }

    @Override
    public void onEvent(Object[] args) {
        player.pauseMedia();
        owner.exitWithReason(AdExitReason.AD_ERROR, "Buffering pause error");
    }
}
