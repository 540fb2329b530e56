/*
 * A one-shot listener that releases the AdMediaPlayer it was given when its event fires.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class AdUnitDestroyedListener implements EventListener {
    final AdMediaPlayer player;
    AdUnitDestroyedListener(AdMediaPlayer mp) { player = mp; }

    @Override
    public boolean isOneShot() { return true; }

    @Override
    public void onEvent(Object[] args) {
        player.release();
    }
}
