// Stand-in for Google Play Games: no games service is reached. Signing out ends the stand-in
// sign-in; leaderboard and achievement screens are Intents for the host to start; scores and
// achievements sent while the client is connected are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    /** The games scope. */
    public static final String b = "Games.SCOPE_GAMES";
    /** The games API. */
    public static final String c = "Games.API";
    /** Leaderboards. */
    public static final Leaderboards h = new Leaderboards();
    /** Achievements. */
    public static final Achievements f = new Achievements();

    private Games() {
    }

    /** Signs out. */
    public static void b(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut();
        client.g();
    }

    public static final class Leaderboards {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_LEADERBOARD";
        private final Map<String, Long> scores = new HashMap<>();

        /** The leaderboard screen. */
        public Intent a(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_VIEW).putExtra("leaderboardId", leaderboardId);
        }

        /** Submits a score. */
        public void a(GoogleApiClient client, String leaderboardId, long score) {
            if (client.i()) {
                scores.put(leaderboardId, score);
            }
        }

        public Long getSubmittedScore(String leaderboardId) {
            return scores.get(leaderboardId);
        }
    }

    public static final class Achievements {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
        private final Set<String> unlocked = new HashSet<>();

        /** The achievements screen. */
        public Intent a(GoogleApiClient client) {
            return new Intent(ACTION_VIEW);
        }

        public void unlock(GoogleApiClient client, String achievementId) {
            if (client.i()) {
                unlocked.add(achievementId);
            }
        }

        public boolean isUnlocked(String achievementId) {
            return unlocked.contains(achievementId);
        }
    }
}
