/*
 * Static, mutable flags shared across the whole process, set to their starting values when the
 * class first loads.
 */
package com.sytazo.plumberconnect;

public class GameFlags {
    public static boolean playGamesSignedIn;
    public static int levelsWithoutAd;
    public static int dailyPuzzleDay;

    static {
        playGamesSignedIn = false;
        levelsWithoutAd = 0;
        dailyPuzzleDay = -1;
    }
}
