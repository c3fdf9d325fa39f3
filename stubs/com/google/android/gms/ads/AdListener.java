// Stand-in for AdMob's AdListener: the callbacks an InterstitialAd reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void b() {
    }

    /** The ad was opened. */
    public void c() {
    }
}
