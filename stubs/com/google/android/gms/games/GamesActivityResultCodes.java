// Stand-in for Play Games' activity result codes: the one the game checks.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The games screen's result when the client must connect again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
