/*
 * Stays registered on the ad unit's bus and forwards every OnWebCreativeFinished event to
 * VideoLoader, which starts the next wrapper creative.
 */
package co.brivalix.ads;

import co.brivalix.resources.EventListener;

class WebCreativeFinishedListener implements EventListener {
        final VideoLoader manager;
        WebCreativeFinishedListener(VideoLoader mgr) { manager=mgr; }

        @Override
        public boolean isOneShot() {  return false; }

        @Override
        public void onEvent(Object[] args) {
            manager.onWebCreativeFinished();
        }
    }
