// Stand-in for a Google Analytics tracker: logs each hit; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Enables exception reporting. */
    public void b(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Enables advertising id collection. */
    public void a(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
