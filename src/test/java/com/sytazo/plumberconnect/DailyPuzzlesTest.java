/*
 * Walks the daily puzzles from the daily screen through all eight levels in one gameplay activity,
 * checking stars, points and coins after each solve, then replays the last level to check that
 * nothing more is paid.
 */
package com.sytazo.plumberconnect;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.sytazo.plumberconnect.daily.DailyPuzzlesActivity;
import com.sytazo.plumberconnect.daily.DailyPuzzlesGamePlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyPuzzlesTest {

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
        // The daily screen sends a player who has not passed the tutorial to training first.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.waterpipe.plumber.preferences", 0).edit()
                .putBoolean("com.waterpipe.plumber.TUTORIAL_ALREADY_PASSED", true).apply();
        GameFlags.dailyPuzzleDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void solvingTheDailyLevelsPaysPointsCoinsAndTheOneTimeBonus() {
        DailyPuzzlesActivity daily = Robolectric.buildActivity(DailyPuzzlesActivity.class).setup().get();
        int[] levelIds = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5, R.id.level6, R.id.level7, R.id.level8};
        for (int id : levelIds) {
            // Each of the eight level tiles must show a picture.
            assertNotNull(((ImageView) daily.findViewById(id)).getDrawable());
        }
        daily.findViewById(R.id.level1).performClick();
        Intent started = shadowOf(daily).getNextStartedActivity();
        // Tapping the first tile starts the daily gameplay screen; its intent is reused to build
        // that activity.
        assertEquals(DailyPuzzlesGamePlay.class.getName(), started.getComponent().getClassName());

        DailyPuzzlesGamePlay game = Robolectric.buildActivity(DailyPuzzlesGamePlay.class, started).setup().get();
        TestSupport.idle();
        ProgressManager progress = ProgressManager.getInstance(game);
        Wallet wallet = new Wallet("com.waterpipe.plumber", game);
        for (int level = 1; level <= 8; level++) {
            TestSupport.solve(game);
            // Reloaded each round so the count reflects the coins the game has stored since.
            wallet.loadCoins();
            // Daily level states are indexed from zero, so level n is read at n - 1; points grow
            // by 30 a level, 90 after the third.
            assertEquals(ProgressManager.LevelState.POINTS3, progress.getDailyLevelState(level - 1));
            assertEquals(30 * level, progress.getPoints());
            // Three coins a level, and 100 more once all eight are solved.
            assertEquals(3 * level + (level == 8 ? 100 : 0), wallet.getCoins());
            Dialog result = ShadowDialog.getLatestDialog();
            // The result dialog's next button opens the following daily level in the same
            // activity; after the eighth the activity finishes instead.
            result.findViewById(R.id.nextButton).performClick();
            TestSupport.idle();
        }
        assertEquals(true, game.isFinishing());

        // Solving a daily level again pays no second bonus.
        DailyPuzzlesGamePlay replay = TestSupport.openLevel(DailyPuzzlesGamePlay.class, "daily", 8);
        TestSupport.turnToSolution(replay);
        TestSupport.tapValve(replay);
        wallet.loadCoins();
        // Eight levels at three coins plus the 100 bonus make 124, so the replay adds nothing at
        // all, not even the three level coins.
        assertEquals(124, wallet.getCoins());
    }
}
