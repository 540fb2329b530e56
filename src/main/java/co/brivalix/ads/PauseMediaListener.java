/*
 * Pauses the shared player on PauseMediaCommand only when it is both playing and prepared,
 * clearing the playing flag first so AdMediaPlayer's state matches.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class PauseMediaListener
        implements EventListener {
    final AdMediaPlayer player;

    PauseMediaListener(AdMediaPlayer mp) {
        player = mp;
    }

    @Override
    public void onEvent(Object[] args) {
        if(player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            if(player.ready) {
                player.playing = false;
                player.mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean isOneShot() {
        return false;
    }
}
