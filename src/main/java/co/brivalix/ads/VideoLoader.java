/*
 * Builds a creative list from a VAST response or a list of ads and preloads the creatives strictly
 * one at a time: each completion counts down the latch at that index and starts preloading the
 * next. Callers block on awaitPreload for one creative, or on awaitReady for the first creative
 * plus any pre-card thumbnails. After attachAdUnit, wrapper creatives are started in order, the
 * next one each time an OnWebCreativeFinished event arrives.
 */
package co.brivalix.ads;

import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.resources.EventType;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VASTResponse;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.SphericalPreCardExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VideoLoader implements Runnable {
    private boolean ready = false;

    private List<AdCreative> creatives;
    private List<CountDownLatch> thumbnailLatches;
    private List<InlineCreative> mediaCreatives;
    private List<WrapperCreative> nonMediaCreatives;
    /**
     * One latch per inline or wrapper creative: inline latches start at one, while wrapper latches
     * start already released.
     */
    List<CountDownLatch> preloadLatches;
    private AdUnit adUnit;

    /**
     * Number of wrapper creatives that have finished, which is also the index of the next one to
     * start.
     */
    private int loadedCount = 0;

    /**
     * index counts within nonMediaCreatives (wrappers only), not within creatives; an out-of-range
     * index is ignored.
     */
    private void startCreative(int index, AdUnit ad) {
        if (index < 0 || index >= nonMediaCreatives.size()) {
            return;
        } else
            nonMediaCreatives.get(index).start(ad);
    }

    private void preloadCreative(AdCreative creative, int index) {
        if (creative instanceof InlineCreative) {
            InlineCreative media = (InlineCreative) creative;
            // Listeners are attached before preload() is called so that a completion fired during
            // that call is still received.
            media.asset.onPreloaded().addListener(new PreloadCompleteListener(this, index));

            if (index == 0)
                media.asset.onReady().addListener(new PreloadLatchReleaser(this));
        } else if (creative instanceof WrapperCreative) {
            // A wrapper counts as preloaded at once, so the next creative's preload starts before
            // this wrapper's own preload() runs.
            onCreativePreloaded(index);
        }

        creative.preload();
    }

    /**
     * With three creatives, completing index 0 releases latch 0 and preloads index 1, and
     * completing index 2 logs "All 3 creatives have been preloaded". A run of wrappers recurses
     * through here without waiting.
     */
    final void onCreativePreloaded(int index) {

        preloadLatches.get(index).countDown();

        if (index == preloadLatches.size() - 1)
            BrivalixSDK.Log.info(String.format("All %d creatives have been preloaded", preloadLatches.size()));
        else
            preloadCreative(creatives.get(index + 1), index + 1);
    }

    public VideoLoader() {

    }

    private void preloadFirst() throws VASTException {
        preloadCreative(creatives.get(0), 0);
    }

    public List<AdCreative> getCreatives() {
        return creatives;
    }

    /**
     * Blocks until that creative is preloaded; an interrupt ends the wait without reporting it.
     */
    public void awaitPreload(int index) {
        if (index < 0 || index >= preloadLatches.size()) {
            BrivalixSDK.Log.error("Attempting to wait on non-existant preload latch #" + index);
            return;
        }
        try {
            preloadLatches.get(index).await();
        } catch (InterruptedException e) {
        }
    }

    public void attachAdUnit(AdUnit ad) {
        adUnit = ad;
        ad.events.addListener(EventType.OnWebCreativeFinished, new WebCreativeFinishedListener(this));

        // Starts the first wrapper creative; the rest follow one by one through
        // onWebCreativeFinished.
        startCreative(0, ad);
    }

    /**
     * An error while reading the creatives becomes a VASTException, but a failure reading the
     * pre-card extension is only printed. An empty creative list makes preloadFirst throw
     * IndexOutOfBoundsException.
     */
    public void loadFromResponse(VASTResponse response) throws VASTException {
        mediaCreatives = new ArrayList<>();
        nonMediaCreatives = new ArrayList<>();
        thumbnailLatches  = new ArrayList<>();

        try {
            creatives = response.getCreatives();
        } catch (Throwable e1) {
            e1.printStackTrace();
            throw new VASTException("Unable to read the creatives of the response", e1);
        }

        preloadLatches = new ArrayList<>(creatives.size());

        for (int i = 0; i < creatives.size(); i++) {
            AdCreative creative = creatives.get(i);

            if (creative instanceof InlineCreative) {
                mediaCreatives.add((InlineCreative) creative);
                preloadLatches.add(new CountDownLatch(1));
            } else if (creative instanceof WrapperCreative) {
                nonMediaCreatives.add((WrapperCreative) creative);
                // non-media creatives need no preload, so their latch starts released
                CountDownLatch countDownLatch = new CountDownLatch(1);
                countDownLatch.countDown();
                preloadLatches.add(countDownLatch);
            }
        }

        try {
            SphericalPreCardExtension spcExt = (SphericalPreCardExtension)response.getExtension("SphericalPreCard");
            if(spcExt != null)
                thumbnailLatches.add(spcExt.thumbnailLatch);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        preloadFirst();
    }

    /**
     * Unlike loadFromResponse, a read error here is only printed, so the creatives gathered before
     * the failure are still preloaded.
     */
    public void loadFromList(List<VastAd> vastAds) throws VASTException {
        mediaCreatives = new ArrayList<>();
        nonMediaCreatives = new ArrayList<>();
        creatives = new ArrayList<>();
        thumbnailLatches = new ArrayList<>();

        try {
            for(VastAd vad : vastAds) {
                creatives.addAll(vad.getCreatives());
                SphericalPreCardExtension spcExt = (SphericalPreCardExtension)vad.getExtension("SphericalPreCard");
                if(spcExt != null)
                    thumbnailLatches.add(spcExt.thumbnailLatch);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        preloadLatches = new ArrayList<>(creatives.size());

        for (int i = 0; i < creatives.size(); i++) {
            AdCreative creative = creatives.get(i);

            if (creative instanceof InlineCreative) {
                mediaCreatives.add((InlineCreative) creative);
                preloadLatches.add(new CountDownLatch(1));
            } else if (creative instanceof WrapperCreative) {
                nonMediaCreatives.add((WrapperCreative) creative);
                CountDownLatch countDownLatch = new CountDownLatch(1);
                countDownLatch.countDown();
                preloadLatches.add(countDownLatch);
            }
        }

        preloadFirst();
    }

    /**
     * Waits for the first creative, then for every thumbnail latch; ready becomes true only if
     * none of these waits is interrupted.
     */
    public void awaitReady() {
        try {
            preloadLatches.get(0).await();

            for(CountDownLatch cdl : thumbnailLatches)
                cdl.await();
        } catch (InterruptedException e) {
            return;
        }

        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void run() {

    }

    /**
     * With two wrappers, the first starts in attachAdUnit; the first finish raises the count to 1
     * and starts index 1; the second finish makes the count 2, equal to the size, so nothing more
     * starts.
     */
    public void onWebCreativeFinished() {

        loadedCount++;
        if(loadedCount == nonMediaCreatives.size())
            return;

        startCreative(loadedCount, adUnit);
    }
}
