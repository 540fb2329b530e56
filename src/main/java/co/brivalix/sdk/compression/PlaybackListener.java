package co.brivalix.sdk.compression;

/**
 * Told how far a playback has come (0..1) and when it ends.
 */
public abstract class PlaybackListener {

    /**
     * alpha is the progress fraction, 0 at the start and 1 at the end.
     */
    public abstract void onProgress(float alpha);

    public abstract void onFinish();
}
