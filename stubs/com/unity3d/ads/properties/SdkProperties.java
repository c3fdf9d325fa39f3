// Stand-in for Unity Ads' SDK state: whether UnityAds.initialize has run in this process.
package com.unity3d.ads.properties;

public final class SdkProperties {
    private static boolean initialized;

    private SdkProperties() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
