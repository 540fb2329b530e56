/*
 * Runs one ad playback session in an activity. The constructor checks that the SDK and its
 * preloaded ad are ready, then wires the creative manager, media player and bus listeners;
 * initialize loads and prepares the preloaded scene and starts the creatives. After that, update
 * and draw are called each frame: update drains tasks posted from other threads, processes queued
 * events, runs frame tasks and advances the scene, media playhead, gaze cursor, fader and ad
 * state. A normal exit goes through a fade-out: exitWithReason stores a pending result, and when
 * the fade ends the fader calls onEvent, which reports the result, dispatches OnAdUnitClosed and
 * finishes the activity. destroy releases scene state and the shared render caches.
 */
package co.brivalix.ads;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLES30;

import co.brivalix.ads.states.AdState;
import co.brivalix.ads.states.AdStateIdle;
import co.brivalix.ads.states.AdStateWithMedia;
import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.gaze.GazeCursor;
import co.brivalix.input.AdRequestLoader;
import co.brivalix.resources.EventBus;
import co.brivalix.resources.EventType;
import co.brivalix.resources.FrameTask;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.Listener;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.render.Environment;
import co.brivalix.sdk.render.FadeEffect;
import co.brivalix.sdk.render.GLState;
import co.brivalix.sdk.render.GLUtil;
import co.brivalix.sdk.render.MeshCache;
import co.brivalix.sdk.render.ResourcePool;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneComponent;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.SceneTexture;
import co.brivalix.sdk.render.ShaderSetup;
import co.brivalix.sdk.render.assets.errors.SceneLoadException;
import co.brivalix.sdk.render.scene.SceneRoot;
import co.brivalix.sdk.render.scene.SceneState;
import co.brivalix.sdk.render.scene.SceneStateBinder;
import co.brivalix.sdk.render.scene.TextureCache;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.extensions.CompletionExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdUnit implements Listener {
    public final EventBus events;
    public static final boolean ENABLED = true;
    private AdState adState;
    private Activity activity;
    private BackgroundAdRequest preloadRequest;
    CreativeManager creativeManager;
    private AdMediaPlayer mediaController;
    private Scene scene;
    /**
     * Concurrent so any thread can call postTask; the queue is drained at the start of each
     * update.
     */
    private ConcurrentLinkedQueue<Runnable> pendingTasks;
    private GazeCursor gazeCursor;
    /**
     * Once true, draw only clears the screen and update, pauseAdState, onAppPaused and
     * onAppResumed do nothing.
     */
    private boolean closed = false;
    /**
     * Set by exitWithReason or setResult and reported by onEvent after the fade-out; clearResult
     * discards it.
     */
    private AdViewResult pendingResult;
    private AdRequestLoader loader;
    /**
     * Non-null from initialize until the unit closes; update advances adState and sceneState only
     * while it is set.
     */
    private FadeEffect fader;
    private SceneState sceneState;
    private List<SceneTexture> sceneTextures;
    /**
     * A task is removed after the first update call that returns true.
     */
    private List<FrameTask> frameTasks = new ArrayList<>();

    public AdUnit(Activity act, AdRequestLoader loader) throws VASTException {
        if(BrivalixSDK.Ads == null)
            throw new VASTException("Trying to create ad unit when SDK is not ready", null);
        if(!BrivalixSDK.Ads.GetIsAdReady())
            throw new VASTException("Trying to create ad unit when ad is not ready", null);

        events = new EventBus();

        BrivalixSDK.Ads.StopAdFromBecomingStale();

        pendingTasks = new ConcurrentLinkedQueue<>();
        activity = act;
        // The SDK's preload request supplies the video loader here and the scene data later in
        // initialize.
        preloadRequest = BrivalixSDK.Ads.Preload;
        this.loader = loader;
        creativeManager = new CreativeManager(this, preloadRequest.videoLoader);
        mediaController = new AdMediaPlayer(this);
        events.addListener(EventType.OnBufferingPauseError, new BufferingPauseErrorListener(this, this));
        events.addListener(EventType.MediaChanged, new AdUnitMediaListener(this));
        events.addListener(EventType.OnAdPlaylistFinished, new PlaylistFinishedListener(this));
    }

    /**
     * Collects the textures bound as "u_tex1" and "t_videoTexture" from every node's material,
     * skipping nodes without a component or material, so each node adds zero, one or two entries;
     * setEnvironment later iterates this list.
     */
    private List<SceneTexture> collectTextures(Scene scene)
    {
        List<SceneTexture> result = new ArrayList<>();

        for(SceneNode node : scene.nodes) {
            SceneComponent cmp = node.component;
            if(cmp == null || cmp.getMaterial() == null)
                continue;

            SceneTexture st = cmp.getMaterial().getTexture("u_tex1");
            if(st != null)
                result.add(st);
            st = cmp.getMaterial().getTexture("t_videoTexture");
            if(st != null)
                result.add(st);
        }

        return result;
    }

    /**
     * An interactive inline creative always gets a new AdStateWithMedia, while a non-interactive
     * one keeps an existing AdStateIdle or installs a new one. Either way, the creative is then
     * handed to the current state. A wrapper is unwrapped recursively until an inline creative is
     * reached, and other creative types are ignored.
     */
    void applyCreative(AdCreative creative) {
        if(creative instanceof InlineCreative) {
            InlineCreative media = (InlineCreative)creative;

            if(media.isInteractive()) {
                AdStateWithMedia adstate = new AdStateWithMedia(this);
                adstate.setup(media);
                setAdState(adstate);
            } else {
                if(!(adState instanceof AdStateIdle))
                    setAdState(new AdStateIdle(this));
            }

            if(adState != null)
                adState.setCreative(media);

        } else if(creative instanceof WrapperCreative) {
            WrapperCreative wrapper = (WrapperCreative)creative;
            applyCreative(wrapper.getInnerCreative());
        }
    }

    public static void releaseSharedResources() {
        Environment.releaseAll();
        MeshCache.clear();
        TextureCache.clear();
        ShaderSetup.release();
    }

    /**
     * Tasks added while the loop runs are also executed in this same pass.
     */
    private void runPendingTasks() {
        while(pendingTasks.size() > 0)
            pendingTasks.remove().run();
    }

    private void clearScreen() {
        GLES30.glClearColor(0f, 0f, 0f, 1f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Only a completion extension that reports itself complete counts as finished; an ad without
     * the extension counts as not finished.
     */
    private boolean isFinished() {
        CompletionExtension completion = creativeManager.getCurrentAd().getVastData().getCompletionExtension();
        return completion != null && completion.isCompleted();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Closes without a fade. The result goes to the SDK before OnAdUnitClosed is dispatched, and
     * overridePendingTransition(0, 0) suppresses the activity's exit animation.
     */
    public void closeWithResult(AdViewResult result) {
        closed = true;
        fader = null;

        BrivalixSDK.Ads.OnAdFinished(result);

        events.dispatch(EventType.OnAdUnitClosed);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Closes at once like closeWithResult; the caller reports the result.
     */
    public void close() {
        closed = true;
        fader = null;
        events.dispatch(EventType.OnAdUnitClosed);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The previous state exits before the new one enters; state must be non-null because enter is
     * called on it.
     */
    public void setAdState(AdState state) {
        if(adState != null)
            adState.exit();

        adState = state;
        adState.enter();
    }

    public void exitWithReason(AdExitReason reason) {
        BrivalixSDK.Log.verbose("ExitAdUnit()");
        exitWithReason(reason, null);
    }

    public void exitWithReason(AdExitReason reason, String exitReason) {
        BrivalixSDK.Log.verbose("ExitAdUnit()");
        // The result is built now, so isFinished reflects completion at the moment of exit rather
        // than at the end of the fade.
        pendingResult = new AdViewResult(isFinished(), reason, exitReason);
        // This needs fader, which is null before initialize and after any close; onEvent is called
        // back when the 1.5-second fade ends.
        fader.fadeOut(1.5f, this);
    }

    /**
     * Requires initialize to have filled sceneTextures.
     */
    public void setEnvironment(Environment env) {
        for(SceneTexture st: sceneTextures)
            st.environment = env;
    }

    /**
     * The task runs at the start of the next update, and not at all once the unit is closed.
     */
    public void postTask(Runnable task) {
        pendingTasks.add(task);
    }

    public void draw(float[] projMat, float[] viewMat, boolean leftEye, boolean lastEye) {
        int err = GLES20.GL_NO_ERROR;
        // GL errors are drained before and after drawing so that errors left by other code are not
        // mixed with this frame's.
        while((err = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            BrivalixSDK.Log.verbose("Cleared error at startof draw eye:" + leftEye + "::" + err);

        if(closed) {
            clearScreen();
            return;
        }

        // The left eye maps to eye index 0 and the right to 1; the cursor and then the fade
        // overlay are drawn on top of the scene in that order.
        scene.draw(projMat, viewMat, leftEye ? 0 : 1, lastEye);

        if(gazeCursor != null)
            gazeCursor.render(scene.camera);

        if(fader != null) {
            fader.draw();
        }

        while((err = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            BrivalixSDK.Log.verbose("Cleared error at end of draw eye:" + leftEye + "::" + err);
    }

    public AdRequestLoader getLoader() {
        return loader;
    }

    public List<FrameTask> getFrameTasks() { return frameTasks; }

    public void setResult(AdExitReason reason) {
        // Marks the result as finished; it is reported when a later fade-out ends in onEvent.
        pendingResult = new AdViewResult(true, reason);
    }

    public BackgroundAdRequest getRequest() {
        return preloadRequest;
    }

    public CreativeManager getCreativeManager() {
        return creativeManager;
    }

    public AdMediaPlayer getMediaController() {
        return mediaController;
    }

    public Scene getScene() { return scene; }
    public SceneState getSceneState() { return sceneState; }
    public List<SceneTexture> getTextures() {
        return sceneTextures;
    }

    /**
     * Platform nodes are added before prepare so they are prepared with the scene. Textures are
     * collected after prepare. If the scene fails to load or has no root, or the creatives fail to
     * start, the unit closes with AD_ERROR.
     */
    public void initialize() {
        ShaderSetup.init(activity);
        GLUtil.setClearColor(0f, 0f, 0f, 1f);

        fader = new FadeEffect(1f);
        // This fade has no listener, so its end triggers nothing; only the fade-out in
        // exitWithReason calls back into this unit.
        fader.fadeIn(2f, null);

        gazeCursor = new GazeCursor(this);

        try {
            scene = preloadRequest.sceneData.load();
        } catch (SceneLoadException e1) {
            e1.printStackTrace();
            BrivalixSDK.HandleError(e1);
            closeWithResult(new AdViewResult(false, AdExitReason.AD_ERROR));
            return;
        }

        // Once the scene is loaded, the preload request no longer holds its scene data.
        preloadRequest.sceneData = null;
        scene.requestLoader = loader;
        scene.clearColor = new GLState(0, 0, 0, 1);

        sceneState = new SceneState();
        for(SceneNode node : BrivalixSDK.GetVRPlatform().getPlatformNodes()) {
            scene.addNode(node);
        }

        scene.prepare();

        sceneTextures = collectTextures(scene);

        try {
            SceneRoot rt = scene.findComponent(SceneRoot.class);
            if(rt == null) {
                BrivalixSDK.Log.error("Invalid Scene, ad playback will fail");
                closeWithResult(new AdViewResult(false, AdExitReason.AD_ERROR));
                return;
            }

            SceneComponent cmp = rt.getComponent();
            if(cmp instanceof SceneStateBinder) {
                SceneStateBinder stateBinder = (SceneStateBinder)cmp;
                stateBinder.bindState(sceneState);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        // The root receives sceneState whether or not its component is a SceneStateBinder.
        scene.findComponent(SceneRoot.class).state = sceneState;

        if(BrivalixSDK.GetVRPlatform().hasReadyEvent())
            BrivalixSDK.GetVRPlatform().getReadyEvent().addListener(new SceneReadyListener(this));

        try {
            creativeManager.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // A creative start failure goes through closeWithResult, so the SDK is told about the
            // AD_ERROR.
            closeWithResult(new AdViewResult(false, AdExitReason.AD_ERROR));
            return;
        }

        try {
            preloadRequest.videoLoader.attachAdUnit(this);
        } catch(Throwable e) {
            e.printStackTrace();
            closeWithResult(new AdViewResult(false, AdExitReason.AD_ERROR));
        }
    }

    public void update() {
        int err = GLES20.GL_NO_ERROR;
        while((err = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            BrivalixSDK.Log.verbose("Cleared error at start of update" + err);

        if(closed)
            return;

        // Posted tasks run before queued events are processed, so events they dispatch are
        // delivered in the same frame.
        runPendingTasks();
        events.processEvents();
        // Iterating over a copy lets a finished task be removed from frameTasks during the loop.
        for(FrameTask task : new ArrayList<>(frameTasks))
            if(task.update(scene.getDeltaTime()))
                frameTasks.remove(task);
        if(scene != null)
            scene.update();

        if(mediaController != null) {
            mediaController.onPlayheadMoved(scene.getDeltaTime());
        }

        if(gazeCursor != null)
            gazeCursor.update(scene.getDeltaTime(), scene);

        if(fader != null) {
            fader.update(scene.getDeltaTime());

            // The ad state and scene state advance only inside this block, so they stop once the
            // fader is cleared on close.
            if(adState != null)
                adState.update(scene.getDeltaTime());

            sceneState.update();

            while((err = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
                BrivalixSDK.Log.verbose("Cleared error at end of update:" + err);
        }

    }

    public void pauseAdState() { if(!closed) if(adState != null) adState.pause(); }

    public void onAppPaused() {
        if(closed)
            return;

        // The media pause goes out as a bus event rather than as a direct call on the player.
        pauseMedia();
        // Frames stop while paused, so the pause command is delivered here.
        events.processEvents();
        HashMap<String, Object> batchData = new HashMap<>();
        batchData.put("reason", "Application Paused");
        // Records an AdTermination event with reason "Application Paused" against the current ad's
        // tracking info before notifying Unity.
        BrivalixSDK.Analytics.track(new AnalyticsEvent("AdTermination", batchData, creativeManager.getCurrentAd().getTrackingInfo()));
        UnityInterface.OnQuit();
    }

    public void onAppResumed() {
        if(closed)
            return;

        // OnActivityResumed is dispatched before the play command, so its listeners are queued
        // first.
        events.dispatch(EventType.OnActivityResumed);
        playMedia();
    }

    /**
     * Both commands go through the bus, where AdMediaPlayer's listeners handle them when events
     * are processed.
     */
    public void pauseMedia() { events.dispatch(EventType.PauseMediaCommand); }

    public void playMedia() { events.dispatch(EventType.PlayMediaCommand); }

    public void clearResult() { pendingResult = null; }

    public void destroy() {
        // The event is processed right away so listeners receive it while the creative manager and
        // media controller still exist.
        events.dispatch(EventType.OnAdUnitDestroyed);
        events.processEvents();

        if(creativeManager != null)
            creativeManager.destroy();
        creativeManager = null;
        mediaController = null;

        if(sceneState != null)
            sceneState.release();

        MeshCache.clear();
        TextureCache.clear();
        Environment.releaseAll();
        Environment.reset();
        ShaderSetup.release();
        ResourcePool.releaseAll();

        // Rebinds the default framebuffer after the render resources are released.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Fader callback at the end of a fade-out: it closes like close(), reporting a pending result
     * first, if one is set, and only once.
     */
    @Override
    public void onEvent() {
        BrivalixSDK.Log.verbose("OnFadeFinished()");

        closed = true;
        fader = null;

        if(pendingResult != null) {
            BrivalixSDK.Ads.OnAdFinished(pendingResult);
            pendingResult = null;
        }

        events.dispatch(EventType.OnAdUnitClosed);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Wraps a state change so it can be passed to postTask from another thread and applied during
     * update.
     */
    public static class SetAdStateTask implements Runnable {
        private AdState state;
        private AdUnit adUnit;

        public SetAdStateTask(AdState st, AdUnit ad) {
            state = st;
            adUnit = ad;
        }

        @Override
        public void run() {
            adUnit.setAdState(state);
        }
    }
}
