package com.sytazo.plumberconnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Map;

/**
 * Keeps the unlocked achievement ids in SharedPreferences, each with whether it has reached Play
 * Games yet. Ids are sent while Play Games is signed in (GameFlags.playGamesSignedIn); the ones
 * unlocked while signed out are sent when a later manager is made.
 */
public class AchievementsManager {
	private Context context;
	private SharedPreferences prefs;

	public AchievementsManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("com.waterpipe.plumber.ACHIEVEMENTS", Context.MODE_PRIVATE);
		sendUnsent();
	}

	public void unlock(String id) {
		// Only a new id is stored as unsent. An id already sent keeps true, so unlocking it again
		// sends nothing.
		if (!prefs.contains(id)) {
			prefs.edit().putBoolean(id, false).apply();
		}
		sendUnsent();
	}

	/**
	 * The client already exists here, since every screen that makes a manager fetches it first.
	 */
	private void sendUnsent() {
		if (!GameFlags.playGamesSignedIn) {
			return;
		}
		GoogleApiClient apiClient = MyApplication.getGoogleApiClient(context);
		// Signed in but not yet connected: the ids stay false and go out on a later call.
		if (!apiClient.isConnected()) {
			return;
		}
		// Every id sent in this pass is marked true by the single apply after the loop.
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (Boolean.FALSE.equals(entry.getValue())) {
				Games.Achievements.unlock(apiClient, entry.getKey());
				editor.putBoolean(entry.getKey(), true);
			}
		}
		editor.apply();
	}
}
