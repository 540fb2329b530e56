/*
 * Wraps an Android MediaPlayer for one AdUnit and drives it through that unit's event bus. The
 * constructor registers listener objects for media-change, pause, play and unit-destroyed events.
 * When an inline creative arrives, onMediaChanged stops and resets any earlier source, sets the
 * asset path and prepares asynchronously, and onPrepared then starts playback. Progress goes back
 * out as events: PlayheadMoved every frame, OnMediaStarted when video rendering begins and
 * OnMediaComplete at the end. The package-visible ready and playing flags are shared with the
 * pause and play listeners, which act only once ready is true.
 */
package co.brivalix.ads;

import android.media.MediaPlayer;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.resources.EventType;
import co.brivalix.sdk.BrivalixSDK;

import java.io.IOException;

public class AdMediaPlayer
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    public final MediaPlayer mediaPlayer;
    private AdUnit adUnit;
    private int index;
    private boolean hasSource = false;
    /**
     * True from onPrepared until completion or the next media change; the pause and play listeners
     * ignore commands while it is false.
     */
    boolean ready = false;
    boolean playing = false;
    private int duration;

    public AdMediaPlayer(AdUnit ad) {
        adUnit = ad;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        ad.events.addListener(EventType.MediaChanged, new MediaChangedListener(this));
        ad.events.addListener(EventType.PauseMediaCommand, new PauseMediaListener(this));
        ad.events.addListener(EventType.PlayMediaCommand, new PlayMediaListener(this));
        ad.events.addListener(EventType.OnAdUnitDestroyed, new AdUnitDestroyedListener(this));
    }

    /**
     * stop() is called only while the playing flag is set, but release() always runs, and the
     * player cannot be used afterwards.
     */
    final void release() {
        if(playing) {
            playing = false;
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    void onMediaChanged(AdCreative creative)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        BrivalixSDK.Log.info("VMP: OnMediaChanged");
        if(creative instanceof InlineCreative) {
            InlineCreative media = (InlineCreative)creative;
            // A player that already holds a data source must be stopped and reset to the idle
            // state before setDataSource is allowed again; the first creative skips this branch.
            if(hasSource) {
                if(playing) {
                    playing = false;
                    ready = false;
                    mediaPlayer.stop();
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mediaPlayer.reset();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Both flags are cleared so pause and play commands are ignored until onPrepared fires
            // for the new source.
            hasSource = true;
            playing = false;
            ready = false;
            mediaPlayer.setDataSource(media.asset.getPath());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            // prepareAsync returns at once; onPrepared is called later and starts playback.
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Called once per frame from AdUnit.update; it marks the player as playing and publishes the
     * current position in milliseconds as the single PlayheadMoved argument.
     */
    public void onPlayheadMoved(float deltaTime) {
        playing = true;

        int time = mediaPlayer.getCurrentPosition();
        adUnit.events.dispatch(EventType.PlayheadMoved, new Object[]{time});
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        BrivalixSDK.Log.info("VMP:onCompletion()");
        // Removing the listener stops the same source from reporting completion twice; onPrepared
        // registers it again for the next source.
        this.mediaPlayer.setOnCompletionListener(null);
        adUnit.events.dispatch(EventType.OnMediaComplete);
        ready = false;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        BrivalixSDK.Log.error("MP Error:" + what);
        BrivalixSDK.Ads.OnAdFailedToLoad(null, null);
        // Returning false makes MediaPlayer also call onCompletion, so an error also dispatches
        // OnMediaComplete.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Duration in milliseconds is read at the first rendered frame and sent as the
                // OnMediaStarted argument.
                duration = mediaPlayer.getDuration();
                adUnit.events.dispatch(EventType.OnMediaStarted, new Object[]{duration});
                break;
        }
        // Every info code is reported as handled, including those the switch ignores.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.setOnCompletionListener(this);
        playing = true;
        ready = true;
        this.mediaPlayer.start();
    }
}
