/*
 * Holds one promoted game as filled from a server row, and orders entries by probability, highest
 * first, so sorting puts the likeliest games on top.
 */
package com.sytazo.plumberconnect.housing_ad;

import android.graphics.Bitmap;

public class GameEntry implements Comparable{
    public String name;
    // Transient: the stored game lists are written with Gson, which cannot serialise a Bitmap.
    public transient Bitmap icon;
    public int coins;
    public boolean installed = false;
    String pictureUrl;
    String largePictureUrl;


    public String link;
    public int probability;



    @Override
    public int compareTo(Object another) {
        return compareProbability((GameEntry) another);
    }

    /**
     * Example: probabilities 70 and 30 give 30 − 70 = −40 for the 70 entry, so it sorts first.
     */
    public int compareProbability(GameEntry another) {
        return another.probability - probability;
    }

    @Override
    public String toString() {
        return name + ", prob = " + probability + ", wasInstalled = " + installed;
    }
}
