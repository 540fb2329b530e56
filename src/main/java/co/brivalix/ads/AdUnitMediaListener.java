/*
 * Forwards each MediaChanged event to AdUnit.applyCreative, ignoring a first argument that is not
 * an AdCreative, and stays registered for every later event.
 */
package co.brivalix.ads;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.resources.EventListener;

class AdUnitMediaListener
    implements EventListener {
    final AdUnit adUnit;
    AdUnitMediaListener(AdUnit ad) { adUnit = ad; }

    @Override
    public boolean isOneShot() { return false; }

    @Override
    public void onEvent(Object[] args) {
        if(args[0] instanceof AdCreative)
            adUnit.applyCreative((AdCreative)args[0]);
    }
}
