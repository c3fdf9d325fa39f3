package com.sytazo.plumberconnect.housing_ad;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in pixels, set by initScreenSize, and sizes taken as percentages of it.
 */
public class ScreenUtil {
    /**
     * Both stay 0 until initScreenSize runs, so every percentage is 0 before then.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static void initScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int widthPercent(float percent) {
        // Width 1080 at 50 gives 540; the cast drops any fraction.
        return (int) (screenWidth * percent / 100f);
    }

    public static int heightPercent(float percent) {
        return (int) (screenHeight * percent / 100f);
    }

    public static int diagonalPercent(float percent) {
        // 1080 by 1920 has a diagonal of about 2203, so 10 gives 220.
        return (int) (Math.sqrt((double) screenWidth * screenWidth + (double) screenHeight * screenHeight) * percent / 100f);
    }

    /**
     * Scales a text size (in sp) to the physical width of the screen, so text takes the same share
     * of a small phone and of a tablet. A screen 360 dp wide keeps the size as given.
     */
    public static float getPhysicalScale(WindowManager windowManager, float size) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // 1200 px at density 2 is 600 dp, so a size of 18 becomes 30.
        return size * (metrics.widthPixels / metrics.density) / 360f;
    }
}
