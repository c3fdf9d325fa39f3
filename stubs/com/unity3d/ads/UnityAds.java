// Stand-in for Unity Ads: reaches no network, so no video is ever ready until a test's own call to
// markAdReady makes one ready. Showing a ready video reports its start and a completed view to the
// listener.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.properties.SdkProperties;

public final class UnityAds {
    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        SdkProperties.setInitialized(true);
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            listener.onUnityAdsStart(PLACEMENT);
            // The finish is always COMPLETED, whereas Unity Ads can also finish SKIPPED or ERROR.
            listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
        }
    }

    /** Test hook: makes one video ready, as if the network had delivered it. */
    public static void markAdReady() {
        ready = true;
        if (listener != null) {
            listener.onUnityAdsReady(PLACEMENT);
        }
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }
}
