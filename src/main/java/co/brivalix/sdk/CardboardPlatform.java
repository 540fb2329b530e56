/*
 * Implements IVRPlatform for the Cardboard headset type. It launches BrivalixActivity and reports
 * availability by whether that activity resolves on the device. The optional features are reported
 * as absent: empty controller and node lists, a null viewer config, and no ready event or removal
 * detector.
 */
package co.brivalix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import co.brivalix.resources.Signal;
import co.brivalix.resources.ViewerConfig;
import co.brivalix.sdk.compression.PlaybackListener;
import co.brivalix.sdk.render.SceneNode;

import java.util.ArrayList;
import java.util.List;

public class CardboardPlatform implements IVRPlatform {
    public static final String NAME = "Cardboard";
    
    public CardboardPlatform() {
        
    }
    
    @Override
    public void launchActivity(Context context) {
         BrivalixActivity.launch(context);
    }
    
    @Override
    public boolean isSupported() {
        // This returns false regardless of isAvailable, which does check the installed package.
        return false;
    }
    
    @Override
    public HmdType getType() {
        return HmdType.Cardboard;
    }
    
    @Override
    public List<PlaybackListener> getControllers() {
        // A new empty list is returned on each call, so a caller may modify it without affecting
        // later calls.
        return new ArrayList<PlaybackListener>();
    }

    @Override
    public boolean isAvailable(Context context) {
        Intent brivalixActivity = new Intent(context, BrivalixActivity.class);
        // resolveActivityInfo returns null when no installed activity matches the explicit
        // BrivalixActivity component. Flags of 0 request no extra metadata.
        ActivityInfo activityInfo = brivalixActivity.resolveActivityInfo(context.getPackageManager(), 0);
        return activityInfo != null;
    }

    @Override
    public ViewerConfig getViewerConfig() {
        return null;
    }

    @Override
    public List<SceneNode> getPlatformNodes() {
        return new ArrayList<SceneNode>();
    }

    @Override
    public boolean hasReadyEvent() {
        return false;
    }

    @Override
    public Signal getReadyEvent() {
        return null;
    }

    @Override
    public boolean hasRemovalDetector() {
        return false;
    }

    @Override
    public RemovalDetector getRemovalDetector() {
        return null;
    }
}
