/*
 * Passes MediaChanged events to AdMediaPlayer.onMediaChanged, casting the first argument to
 * AdCreative and skipping null.
 */
package co.brivalix.ads;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.resources.EventListener;

import java.io.IOException;

class MediaChangedListener
        implements EventListener {
    final AdMediaPlayer adPlayer;

    MediaChangedListener(AdMediaPlayer pl) {
        adPlayer = pl;
    }

    @Override
    public void onEvent(Object[] args) {
        AdCreative creative = (AdCreative)args[0];
        if(creative != null) {
            try {
                adPlayer.onMediaChanged(creative);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOneShot() {
        return false;
    }
}
