package co.brivalix.ads.states;

import co.brivalix.ads.AdUnit;

/**
 * The state of non-interactive creatives: the media plays in the scene and the viewer only watches.
 * One idle state serves consecutive non-interactive creatives.
 */
public class AdStateIdle extends AdState {
    /**
     * Adds nothing; every hook is AdState's empty default.
     */
    public AdStateIdle(AdUnit ad) {
        super(ad);
    }
}
