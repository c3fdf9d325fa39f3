package com.sytazo.plumberconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.Auth;

import standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: fresh process-wide state, level launches and solving a board. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stand-in for the game's servers on a free port of this machine, once per run, and
     * points the game's settings at it.
     */
    static void startStandInServer() throws IOException {
        // Only the first call in a JVM starts a server. Later calls find the property already set
        // and keep that server's address.
        if (System.getProperty("plumber.games.server") == null) {
            StandInServer server = new StandInServer(0, Paths.get("stubs", "standin"));
            System.setProperty("plumber.games.server", server.gamesServerSetting());
            System.setProperty("plumber.time.url", server.timeUrl());
        }
    }

    /** Robolectric keeps static fields between tests, so each test starts from a fresh process state. */
    static void resetProcessState() throws Exception {
        startStandInServer();
        // Clearing these statics makes the next use create them anew, so no state from a previous
        // test carries over.
        setStatic(ProgressManager.class, "instance", null);
        setStatic(SoundPlayer.class, "instance", null);
        setStatic(MyApplication.class, "apiClient", null);
        GameFlags.playGamesSignedIn = false;
        GameFlags.levelsWithoutAd = 0;
        GameFlags.dailyPuzzleDay = -1;
        Auth.GoogleSignInApi.signOut();
        setStatic(com.unity3d.ads.UnityAds.class, "ready", false);
    }

    /** Gives the player coins, as earlier play would have. */
    static void giveCoins(int coins) {
        // Uses the same name and application as coins(), so coins added here are the ones coins()
        // counts.
        new Wallet("com.waterpipe.plumber", RuntimeEnvironment.getApplication()).addCoins(coins);
    }

    /** Stores today's login reward as taken, so that opening the main menu pays none. */
    static void dailyRewardTakenToday() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Mode 0 is MODE_PRIVATE. Both values come from one Calendar, so the stored time and day
        // of year always agree.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.waterpipe.plumber.preferences", 0).edit()
                .putLong("com.waterpipe.plumber.LAST_REWARD_TIME", today.getTimeInMillis())
                .putInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", today.get(java.util.Calendar.DAY_OF_YEAR)).apply();
    }

    static int coins() {
        return new Wallet("com.waterpipe.plumber", RuntimeEnvironment.getApplication()).getCoins();
    }

    /** Solves the open level by turning its tiles, tapping the valve and skipping the water. */
    static void solve(PlumberGamePlay game) {
        // The order matters: the tiles must form the path before the valve tap, and the skip tap
        // only follows a win.
        turnToSolution(game);
        tapValve(game);
        skipAnimation(game);
    }

    /**
     * The field must be static and declared on that exact class; getDeclaredField does not look at
     * superclasses.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Intent levelIntent(Class<? extends Activity> screen, String group, int level) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("com.waterpipe.plumber.levelgroup", group)
                .putExtra("com.waterpipe.plumber.levelnum", level);
    }

    static <T extends PlumberGamePlay> T openLevel(Class<T> screen, String group, int level) {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // posted.
        T game = Robolectric.buildActivity(screen, levelIntent(screen, group, level)).setup().get();
        idle();
        return game;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a background task has delivered what the condition waits for. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10000 ms. A condition that is already true returns without
        // idling, and exceptions from the condition propagate.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for a background task");
            }
            idle();
        }
    }

    /** Turns every tile of the solution path to its rotation by tapping it, as a player would. */
    static void turnToSolution(PlumberGamePlay game) {
        for (HintStep step : game.levelData.getSegments()) {
            int row = step.getRow(), column = step.getColumn();
            // The cap of 4 taps ends the loop even if a tile never reaches the step's rotation.
            // Tiles that are not TUBE are never tapped.
            for (int taps = 0; taps < 4 && game.board.getTile(row, column).getRotation() != step.getRotation()
                    && game.board.getTile(row, column).getType() == com.sytazo.plumberconnect.b.PieceType.TUBE; taps++) {
                game.tileViews[row][column].performClick();
            }
        }
        idle();
    }

    /** Taps the valve, which runs the water when the path is complete. */
    static void tapValve(PlumberGamePlay game) {
        // The first segment of the solution is taken as the valve.
        HintStep valve = game.levelData.getSegments().get(0);
        game.tileViews[valve.getRow()][valve.getColumn()].performClick();
        idle();
    }

    /** A tap after the win skips the water animation and shows the result. */
    static void skipAnimation(PlumberGamePlay game) {
        // The listener is called directly, and the tile passed in does not matter; the board must
        // have a tile at [0][0].
        View anyTile = game.tileViews[0][0];
        game.onClick(anyTile);
        idle();
    }
}
