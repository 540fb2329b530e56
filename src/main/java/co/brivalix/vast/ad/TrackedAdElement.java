package co.brivalix.vast.ad;

import co.brivalix.vast.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad element that carries VAST tracking events.
 */
public abstract class TrackedAdElement extends AdElement {
	/**
	 * Public and mutable; VastAd appends its creatives' trackers here.
	 */
	public List<TrackingEvent> trackingEvents = new ArrayList<>();
}
