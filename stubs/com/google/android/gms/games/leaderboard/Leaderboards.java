// Stand-in for Play Games leaderboards (see Games): the screen is an Intent for the host to start,
// and scores sent while the client is connected are kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_LEADERBOARD";
    private final Map<String, Long> scores = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_VIEW).putExtra("leaderboardId", leaderboardId);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // The score is silently dropped when disconnected, whereas Play Games throws
        // IllegalStateException.
        if (client.isConnected()) {
            scores.put(leaderboardId, score);
        }
    }

    public Long getSubmittedScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }
}
