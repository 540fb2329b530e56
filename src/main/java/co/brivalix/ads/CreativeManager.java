package co.brivalix.ads;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.resources.EventListener;
import co.brivalix.resources.EventType;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.creative.LinearCreative;
import co.brivalix.vast.extensions.CompletionExtension;

import java.io.IOException;
import java.util.List;

/**
 * Plays the loader's creatives in list order. Each creative is announced with MediaChanged (the
 * creative as args[0]); media complete or NextCreative moves on, and OnAdPlaylistFinished follows
 * the last. The playing creative's VAST trackers fire from the media events: immediate trackers and
 * start when it starts, the quartiles as the playhead passes them, complete when it ends.
 */
public class CreativeManager {
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    private final AdUnit adUnit;
    private final VideoLoader videoLoader;
    private List<AdCreative> creatives;
    private int index = 0;
    private boolean finished = false;
    private int duration = 0;
    private int quartilesFired = 0;
    /**
     * handled and listeners are parallel arrays; destroy removes exactly the instances added here.
     */
    private final EventType[] handled = {EventType.OnMediaStarted, EventType.PlayheadMoved, EventType.OnMediaComplete, EventType.NextCreative};
    private final EventListener[] listeners = new EventListener[handled.length];

    public CreativeManager(AdUnit ad, VideoLoader loader) {
        adUnit = ad;
        videoLoader = loader;
        // The list is taken once; later changes to the loader's list are not picked up.
        creatives = loader.getCreatives();
        for(int i = 0; i < handled.length; i++) {
            listeners[i] = new MediaEventListener(handled[i]);
            ad.events.addListener(handled[i], listeners[i]);
        }
    }

    /**
     * Resets index and finished, so the playlist can run again from the first creative.
     */
    public void start() throws IOException {
        index = 0;
        finished = false;
        play();
    }

    /**
     * After the last creative the index stays on it. An empty list throws
     * IndexOutOfBoundsException.
     */
    public AdCreative getCurrentAd() {
        return creatives.get(index);
    }

    /**
     * The listeners are not one-shot, so they stay on the unit's events until this runs.
     */
    public void destroy() {
        for(int i = 0; i < handled.length; i++)
            adUnit.events.removeListener(handled[i], listeners[i]);
    }

    /**
     * Waits until the creative is preloaded (the first one already is once the ad is ready).
     */
    private void play() {
        // Per-creative counters restart, so each creative fires its own start and quartiles.
        duration = 0;
        quartilesFired = 0;
        videoLoader.awaitPreload(index);
        BrivalixSDK.Log.info("Playing creative " + (index + 1) + " of " + creatives.size());
        adUnit.events.dispatch(EventType.MediaChanged, new Object[]{creatives.get(index)});
    }

    private void next() {
        // Guards against a second OnMediaComplete or NextCreative after the last creative
        // dispatching OnAdPlaylistFinished twice.
        if(finished)
            return;
        if(index + 1 < creatives.size()) {
            index++;
            play();
        } else {
            // Set before the dispatch, so a listener that re-enters next() returns at once.
            finished = true;
            adUnit.events.dispatch(EventType.OnAdPlaylistFinished);
        }
    }

    private LinearCreative currentLinear() {
        AdCreative current = getCurrentAd();
        // Null for any creative that is not an InlineCreative, WrapperCreative included; track
        // then fires nothing.
        return current instanceof InlineCreative ? ((InlineCreative)current).linear : null;
    }

    private void track(String event) {
        LinearCreative linear = currentLinear();
        if(linear != null)
            linear.fireTrackingEvent(event, BrivalixSDK.GetSessionData().getCurrentAdSession(), getCurrentAd().getTrackingInfo());
    }

    /**
     * OnMediaStarted carries the duration and PlayheadMoved the position, both in milliseconds.
     * Completion marks the ad completed, which makes its view payable.
     */
    private void onMediaEvent(EventType type, Object[] args) {
        LinearCreative linear = currentLinear();
        switch(type) {
            case OnMediaStarted:
                // args[0] must be an Integer; any other type throws ClassCastException.
                duration = (Integer)args[0];
                quartilesFired = 0;
                if(linear != null)
                    linear.fireImmediateTrackers(BrivalixSDK.GetSessionData().getCurrentAdSession(), getCurrentAd().getTrackingInfo());
                track("start");
                break;
            case PlayheadMoved:
                int position = (Integer)args[0];
                // With duration 3000 the thresholds are 750, 1500 and 2250 ms; a jump from 0 to
                // 1600 fires firstQuartile and midpoint together. duration 0 (not yet started)
                // fires none. The long product keeps duration * 3 from overflowing int for
                // durations above about 715,827,882 ms.
                while(duration > 0 && quartilesFired < QUARTILES.length
                        && position >= (long)duration * (quartilesFired + 1) / 4)
                    track(QUARTILES[quartilesFired++]);
                break;
            case OnMediaComplete:
                track("complete");
                // The completion flag is set before next(), so it is in place before
                // OnAdPlaylistFinished can end the unit.
                CompletionExtension completion = getCurrentAd().getVastData().getCompletionExtension();
                if(completion != null)
                    completion.setCompleted(true);
                next();
                break;
            case NextCreative:
                next();
                break;
        }
    }

    private class MediaEventListener implements EventListener {
        final EventType type;
        MediaEventListener(EventType t) { type = t; }

        @Override
        public boolean isOneShot() { return false; }

        @Override
        public void onEvent(Object[] args) { onMediaEvent(type, args); }
    }
}
