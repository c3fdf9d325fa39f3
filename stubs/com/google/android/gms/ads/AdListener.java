// Stand-in for AdMob's AdListener: the callbacks an InterstitialAd reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
