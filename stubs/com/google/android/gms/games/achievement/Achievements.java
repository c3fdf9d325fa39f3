// Stand-in for Play Games achievements (see Games): the screen is an Intent for the host to start,
// and achievements unlocked while the client is connected are kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public final class Achievements {
    public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private final Set<String> unlocked = new HashSet<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW);
    }

    public void unlock(GoogleApiClient client, String achievementId) {
        // The unlock is silently dropped when disconnected, whereas Play Games throws
        // IllegalStateException.
        if (client.isConnected()) {
            unlocked.add(achievementId);
        }
    }

    public boolean isUnlocked(String achievementId) {
        return unlocked.contains(achievementId);
    }
}
