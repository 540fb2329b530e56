package co.brivalix.vast.ad;

/**
 * Base of the ad elements read from a VAST document.
 */
public abstract class AdElement {
}
