package co.brivalix.ads.states;

import co.brivalix.ads.AdUnit;
import co.brivalix.ads.states.creatives.InlineCreative;

/**
 * The state of an interactive creative. Each interactive creative gets its own media state, set up
 * with that creative before the unit enters it.
 */
public class AdStateWithMedia extends AdState {
    public AdStateWithMedia(AdUnit ad) {
        super(ad);
    }

    /**
     * Must run before the unit enters this state, so enter() already sees the creative.
     */
    public void setup(InlineCreative media) {
        creative = media;
    }
}
