// Stand-in for the AppBrain SDK entry point "d_2": initialising it and its exit interstitial do
// nothing here, as no ad network is reached.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class d_2 {
    private static final Ads ADS = new Ads();

    private d_2() {
    }

    /** Initialises the SDK. */
    public static void a(Context context) {
        Log.i("AppBrain", "stand-in initialised");
    }

    /** The ads service. */
    public static Ads a() {
        return ADS;
    }

    public static final class Ads {
        /** Shows an interstitial if one is available; none ever is here. */
        public boolean a(Activity activity) {
            return false;
        }
    }
}
