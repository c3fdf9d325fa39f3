/*
 * Static helpers over the shared preferences file: the highest level reached, which defaults to 1,
 * and the sound switch, which defaults to on.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	public static int getCurrentLevel(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
		return prefs.getInt("com.waterpipe.plumber.currentlevel", 1);
	}

	/**
	 * Only ever raises the stored level. With 5 stored, saving 3 writes nothing and saving 6
	 * stores 6.
	 */
	public static void saveCurrentLevel(Context context, int currentlevel) {
		SharedPreferences.Editor edit = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit();
		int level = getCurrentLevel(context);

		if (currentlevel > level) {
			edit.putInt("com.waterpipe.plumber.currentlevel", currentlevel);
			edit.apply();
		}
	}

	public static void setSoundOn(Context context, boolean soundOn) {
		SharedPreferences.Editor edit = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit();
		edit.putBoolean("com.waterpipe.plumber.isSoundOn", soundOn);
		edit.apply();
	}

	/**
	 * Wallet.showReward checks this before playing the reward sound.
	 */
	public static boolean isSoundOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("com.waterpipe.plumber.isSoundOn", true);
	}
}
