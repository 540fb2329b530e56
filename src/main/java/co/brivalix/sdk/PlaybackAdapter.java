/*
 * Implements PlaybackListener with callbacks that take no action when progress or finish is
 * reported.
 */
package co.brivalix.sdk;

import co.brivalix.sdk.compression.PlaybackListener;

public class PlaybackAdapter extends PlaybackListener {

    private boolean finished = false;
    
    @Override
    public void onProgress(float alpha) {
        
    }

    @Override
    public void onFinish() {
        if( !finished ) {
            
        }
    }
}
