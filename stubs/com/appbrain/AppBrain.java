// Stand-in for the AppBrain SDK entry point: initialising it and its exit interstitial do nothing
// here, as no ad network is reached.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class AppBrain {
    private static final AdService ADS = new AdService();

    private AppBrain() {
    }

    public static void init(Context context) {
        Log.i("AppBrain", "stand-in initialised");
    }

    public static AdService getAds() {
        return ADS;
    }

    public static final class AdService {
        /** Shows an interstitial if one is available; none ever is here. */
        public boolean showInterstitial(Activity activity) {
            return false;
        }
    }
}
