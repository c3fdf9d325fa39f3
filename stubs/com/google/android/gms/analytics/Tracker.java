// Stand-in for a Google Analytics tracker: logs each hit; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Enables exception reporting; there is nothing to report to here. */
    public void b(boolean enabled) {
    }

    /** Enables advertising id collection; no id is collected here. */
    public void a(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
