/*
 * Builds a linear video creative from a VAST Linear element. The constructor reads duration, media
 * files and tracking events from the children, then derives the skip offset and picks one playable
 * media URL, throwing VASTException if no media file has a supported MIME type. Trackers are kept
 * in one full list and also split into immediate ones, fired together by fireImmediateTrackers,
 * and timed ones, fired by event name through fireTrackingEvent.
 */
package co.brivalix.vast.creative;

import co.brivalix.ads.AdSession;
import co.brivalix.ads.PlacementContext;
import co.brivalix.vast.MediaFile;
import co.brivalix.vast.TrackingEvent;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VastContext;
import co.brivalix.vast.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinearCreative extends Creative {
	/**
	 * Assigned before any child is parsed because parseTrackingEvents reads the ad's tracking info
	 * from it. The inherited vastContext is set by Creative.parse only after construction.
	 */
	public VastContext context;
	public int duration;
	public ArrayList<MediaFile> mediaFiles;
	public ArrayList<TrackingEvent> trackers;
	public ArrayList<TrackingEvent> timedTrackers;
	public ArrayList<TrackingEvent> immediateTrackers;
	public final String mediaUrl;
	public boolean skippable;
	/**
	 * Uses the same units as duration, since both paths derive it from parseDuration output. It
	 * stays 0 when skippable is false.
	 */
	public int skipOffset;
	
	/**
	 * Listed in order of preference: findMediaUrl and getMediaType check every media file for the
	 * first type before trying the next one.
	 */
	private static final String[] SUPPORTED_MIME_TYPES = new String[]{"video/mp4", "video/3gp", "video/webm"};
	
	protected LinearCreative(Node node, VastContext vastContext) throws VASTException {
		context = vastContext;
		trackers = new ArrayList<>();
		timedTrackers = new ArrayList<>();
		immediateTrackers = new ArrayList<>();
		mediaFiles = new ArrayList<>();

        NodeList children = node.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            
            switch(child.getNodeName()) {
            case "Duration":
                duration = XmlHelper.parseDuration(child.getTextContent());
                break;
            case "MediaFiles":
            	parseMediaFiles(child);
            	break;
            case "TrackingEvents":
            	parseTrackingEvents(child);
            	break;
            }
        }
        // Runs after the loop because a percentage offset needs duration, and the Duration element
        // may appear anywhere among the children.
        parseSkipOffset(node);
		mediaUrl = findMediaUrl();
	}
	
	private void parseTrackingEvents(Node parent) {
        NodeList children = parent.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if(child.getNodeName().equals("Tracking")) {
            	TrackingEvent tracker = new TrackingEvent(child, context.ad.trackingInfo, this);
            	trackers.add(tracker);
            	// Each tracker appears in trackers and in exactly one of the two split lists.
            	if(tracker.isImmediate())
            		immediateTrackers.add(tracker);
            	else
            		timedTrackers.add(tracker);
            }
        }
	}
	
	/**
	 * With a webm file listed before an mp4 file, the mp4 URL is returned because video/mp4 is
	 * checked first. An empty list, or one with only unsupported types, throws.
	 */
	private String findMediaUrl() throws VASTException {
		for(String mimeType : SUPPORTED_MIME_TYPES) {
	        for(int i =0; i < mediaFiles.size(); i++) {
	            MediaFile mf = mediaFiles.get(i);
	            if(mf.mimeType.equals(mimeType))
	               	return mf.url;
	        }
		}
	    throw new VASTException("No creative found in linear element", null);
	}
	
	private void parseMediaFiles(Node parent) throws VASTException {
        NodeList children = parent.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if(child.getNodeName().equals("MediaFile")) {
	            MediaFile mf = new MediaFile(child);
	            mediaFiles.add(mf);
            }
        }
	}
	
	private void parseSkipOffset(Node node) {
		String skipOffsetAttr = XmlHelper.getAttribute(node, "skipoffset");
		if(skipOffsetAttr != null) {
			skippable = true;
			// A value of 25% with a duration of 40 gives a ratio of 0.25 and an offset of 10; the
			// int cast truncates any fraction toward zero.
			if(skipOffsetAttr.contains("%")) {
				// Percentage of the duration
				float ratio = Float.parseFloat(skipOffsetAttr.replace("%", "")) / 100f;
				skipOffset = (int) (ratio * duration);
			} else {
				skipOffset = XmlHelper.parseDuration(skipOffsetAttr);
			}
		}
		else {
			skippable = false;
		}
	}
	
	/**
	 * Uses the same preference order as findMediaUrl, so it returns the MIME type of the same file
	 * that supplied mediaUrl.
	 */
	public String getMediaType() throws VASTException {
		for(String mimeType : SUPPORTED_MIME_TYPES) {
	        for(int i =0; i < mediaFiles.size(); i++) {
	            MediaFile mf = mediaFiles.get(i);
	            if(mf.mimeType.equals(mimeType))
	               	return mf.mimeType;
	        }
		}
	    throw new VASTException("No creative found in linear element", null);
	}
	
	public void fireImmediateTrackers(AdSession session, PlacementContext placementContext) {
		for(TrackingEvent trackingEvent : immediateTrackers) {
			trackingEvent.trackImmediate(session, placementContext);
		}
	}

	/**
	 * Fires every timed tracker whose event equals eventType exactly, so duplicate entries each
	 * fire. Immediate trackers are never matched here.
	 */
	public void fireTrackingEvent(String eventType, AdSession session, PlacementContext placementContext) {
		for(TrackingEvent trackingEvent : timedTrackers) {
			if(trackingEvent.event.equals(eventType))
				trackingEvent.track(session, placementContext);
		}
	}
}
