// Stand-in for Google Play Games: no games service is reached. Signing out ends the stand-in
// sign-in; leaderboard and achievement screens are Intents for the host to start; scores and
// achievements sent while the client is connected are kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final String SCOPE_GAMES = "Games.SCOPE_GAMES";
    public static final String API = "Games.API";
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut();
        client.disconnect();
    }
}
