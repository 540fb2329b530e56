package co.brivalix.ads.states;

import co.brivalix.ads.AdUnit;
import co.brivalix.ads.states.creatives.InlineCreative;

/**
 * What the unit does while a creative is shown. AdUnit enters a state when it is set, exits it when
 * another replaces it, updates it each frame and pauses it at the end of each frame.
 */
public abstract class AdState {
    protected final AdUnit adUnit;
    /**
     * Null until setCreative or AdStateWithMedia.setup assigns one.
     */
    protected InlineCreative creative;

    protected AdState(AdUnit ad) {
        adUnit = ad;
    }

    public void enter() {
    }

    public void exit() {
    }

    public void update(float timeDelta) {
    }

    /**
     * Called at the end of every frame, not only when playback pauses.
     */
    public void pause() {
    }

    public void setCreative(InlineCreative media) {
        creative = media;
    }
}
