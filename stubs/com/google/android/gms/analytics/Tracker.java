// Stand-in for a Google Analytics tracker: logs each hit; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** There is nothing to report to here. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** No id is collected here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        // The hit is only logged; it is never dispatched to Analytics.
        Log.i("Analytics", trackingId + " " + hit);
    }
}
