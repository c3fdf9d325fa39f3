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
        // Counts as loaded at once and never calls onAdLoaded, unlike AdMob, which loads over the
        // network.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loading finishes at once here. */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
