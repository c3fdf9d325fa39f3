// Stand-in for AdMob's InterstitialAd: reaches no network. It is loaded once loadAd was called,
// and showing it opens and closes it through its listener, after which it must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Is the ad loaded. */
    public boolean a() {
        return loaded;
    }

    /** Is the ad loading; loading finishes at once here. */
    public boolean b() {
        return false;
    }

    /** Shows the ad. */
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.c();
            listener.b();
        }
    }
}
