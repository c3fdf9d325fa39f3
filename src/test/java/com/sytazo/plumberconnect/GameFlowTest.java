/*
 * Covers the two main paths: launching the app until the main menu is up with its splash fragment
 * gone, and solving level 1 and reading back what was stored.
 */
package com.sytazo.plumberconnect;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
    }

    @Test
    public void startShowsTheMainMenuOnceTheSplashRunsOut() throws Exception {
        Activity menu = Launch.launch();

        assertTrue(menu instanceof MainMenu);
        // The fragment tagged splash must already be removed when launch returns.
        assertTrue(menu.getFragmentManager().findFragmentByTag("splash") == null);
        for (int id : new int[]{R.id.playButton, R.id.helpButton, R.id.moreGamesButton, R.id.rateButton, R.id.playServicesButton, R.id.fbButton}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertTrue(Launch.textsOnScreen(menu.getWindow().getDecorView()).contains("Play"));
    }

    @Test
    public void solvingLevelOneStoresItUnlocksLevelTwoAndShowsTheResult() {
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);

        TestSupport.solve(game);

        ProgressManager progress = ProgressManager.getInstance(RuntimeEnvironment.getApplication());
        // Level states are indexed from zero: index 0 is level 1, now with three stars, and index
        // 1 is level 2, now unlocked.
        assertEquals(ProgressManager.LevelState.POINTS3, progress.getLevelState(0));
        assertEquals(ProgressManager.LevelState.UNLOCKED, progress.getLevelState(1));
        // One level with three stars gives 30 points and 3 coins, and the current level moves on
        // to 2.
        assertEquals(30, progress.getPoints());
        assertEquals(2, Prefs.getCurrentLevel(game));
        assertEquals(3, new Wallet("com.waterpipe.plumber", game).getCoins());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("Level passed!", ((TextView) result.findViewById(R.id.levelPassedTextView)).getText().toString());
    }
}
