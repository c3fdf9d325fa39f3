package com.sytazo.plumberconnect;

/**
 * Static state shared process-wide, reset only when the class is loaded.
 */
public class GameFlags {
    public static boolean enabled;
    public static int count;
    public static int selectedIndex;

    static {
        enabled = false;
        count = 0;
        // -1 means nothing is selected.
        selectedIndex = -1;
    }
}
