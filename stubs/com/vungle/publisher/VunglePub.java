// Stand-in for Vungle's publisher SDK: reaches no network, so no video is playable until a test's
// own call to markAdReady makes one playable. Playing it reports its start and a completed view
// to the listeners.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private static final int VIDEO_SECONDS = 15;
    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        if (!playable) {
            for (EventListener listener : listeners) {
                listener.onAdUnavailable("no ad is playable");
            }
            return;
        }
        playable = false;
        for (EventListener listener : listeners) {
            listener.onAdPlayableChanged(false);
            listener.onAdStart();
            // Every view is a full 15-second watch that is never skipped or clicked, unlike real
            // Vungle views.
            listener.onVideoView(true, VIDEO_SECONDS, VIDEO_SECONDS);
            listener.onAdEnd(true, false);
        }
    }

    /** Test hook: makes one video playable, as if the network had delivered it. */
    public void markAdReady() {
        playable = true;
        for (EventListener listener : listeners) {
            listener.onAdPlayableChanged(true);
        }
    }
}
