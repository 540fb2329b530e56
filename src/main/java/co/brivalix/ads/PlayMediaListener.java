/*
 * Resumes the player on PlayMediaCommand when it is prepared and not already playing; before
 * onPrepared it does nothing, since onPrepared starts playback itself.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class PlayMediaListener
        implements EventListener {
    final AdMediaPlayer player;

    PlayMediaListener(AdMediaPlayer mp) {
        player = mp;
    }

    @Override
    public void onEvent(Object[] args) {
        if(player.mediaPlayer != null && !player.mediaPlayer.isPlaying()) {
            if(player.ready) {
                player.playing = true;
                player.mediaPlayer.start();
            }
        }
    }

    @Override
    public boolean isOneShot() {
        return false;
    }
}
