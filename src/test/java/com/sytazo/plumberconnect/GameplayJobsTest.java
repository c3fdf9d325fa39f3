/*
 * Each test opens a level through TestSupport, drives the real views by clicks, then reads coins,
 * preferences, board state or started intents. The coin amounts asserted follow the game's prices
 * and rewards: a path hint costs 25, clearing the board 50, a video pays 10, a successful share 50
 * and a solved level 3. The coin offers live in a DialogFragment tagged watchVideoDialog, so its
 * absence means no offer is on screen. Activities a screen starts are read from Robolectric's
 * shadow and built by hand when a test follows them.
 */
package com.sytazo.plumberconnect;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.facebook.share.widget.ShareDialog;
import com.sytazo.plumberconnect.daily.DailyPuzzlesActivity;
import com.sytazo.plumberconnect.b.PieceType;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the gameplay screen: hints, coin offers, sound, saved progress, training, game over. */
@RunWith(RobolectricTestRunner.class)
public class GameplayJobsTest {

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
    }

    /**
     * Returns the drawable resource id the view's background was created from, so pictures are
     * compared by id.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Null whenever the offers dialog is not attached to the activity.
     */
    private static DialogFragment videoDialog(PlumberGamePlay game) {
        return (DialogFragment) game.getFragmentManager().findFragmentByTag("watchVideoDialog");
    }

    @Test
    public void hintsTurnThePathOrClearTheBoardForCoins() {
        TestSupport.giveCoins(100);
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 12);

        game.findViewById(R.id.constructHintButton).performClick();
        // The level's solution path; the path hint turns its step at index 1 to that step's
        // rotation and freezes the tile.
        ArrayList<HintStep> segments = game.board.getSegments();
        HintStep first = segments.get(1);
        assertTrue(game.board.isFrozen(first.getRow(), first.getColumn()));
        assertEquals(first.getRotation(), game.board.getTile(first.getRow(), first.getColumn()).getRotation());
        // 100 coins minus the 25 a path hint costs.
        assertEquals(75, TestSupport.coins());

        game.findViewById(R.id.removeHintButton).performClick();
        TestSupport.idle();
        // Clearing the board costs 50 more: 75 - 50 = 25.
        assertEquals(25, TestSupport.coins());
        for (int row = 0; row < game.rowCount; row++) {
            for (int col = 0; col < game.columnCount; col++) {
                // HintStep equality ignores rotation, so a step built with rotation 0 matches any
                // path step on that cell; each cell off the path must be emptied and hidden.
                boolean onPath = segments.contains(new HintStep(row, col, 0));
                assertEquals(!onPath, game.board.getTile(row, col).getType() == PieceType.EMPTY);
                if (!onPath) {
                    assertEquals(View.INVISIBLE, game.tileViews[row][col].getVisibility());
                }
            }
        }
        // Once per level: a second tap neither charges nor offers anything.
        game.findViewById(R.id.removeHintButton).performClick();
        TestSupport.idle();
        assertEquals(25, TestSupport.coins());
        assertNull(videoDialog(game));
    }

    @Test
    public void hintsWithoutEnoughCoinsOfferTheVideoDialog() {
        // No coins are given here, so both hint buttons can only lead to the offers dialog.
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 12);

        game.findViewById(R.id.constructHintButton).performClick();
        TestSupport.idle();
        assertTrue(videoDialog(game).isAdded());
        videoDialog(game).getDialog().findViewById(R.id.closeButton).performClick();
        TestSupport.idle();
        // Closing the dialog removes its fragment, so the lookup returns null again.
        assertNull(videoDialog(game));

        game.findViewById(R.id.removeHintButton).performClick();
        TestSupport.idle();
        assertTrue(videoDialog(game).isAdded());
        assertEquals(0, TestSupport.coins());
    }

    @Test
    public void videoAdPaysTenCoinsDuringPlayAndTenTimesTheStarsAfterAFirstClear() {
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
        // The ad is marked ready before each place that plays one: here the offers dialog, later
        // the result dialog.
        UnityAds.markAdReady();
        game.findViewById(R.id.coinsButton).performClick();
        TestSupport.idle();
        Dialog offers = videoDialog(game).getDialog();
        assertEquals(View.VISIBLE, offers.findViewById(R.id.watchVideoButton).getVisibility());
        offers.findViewById(R.id.watchVideoButton).performClick();
        TestSupport.idle();
        assertEquals(10, TestSupport.coins());

        UnityAds.markAdReady();
        TestSupport.solve(game);
        // 10 from the video plus 3 for the solved level.
        assertEquals(13, TestSupport.coins());
        ShadowDialog.getLatestDialog().findViewById(R.id.tenTimesButton).performClick();
        TestSupport.idle();
        // The ten-times button pays ten times the three stars, 30 more, and the game then holds
        // level 2.
        assertEquals(13 + 30, TestSupport.coins());
        assertEquals(2, game.levelNumber);
    }

    @Test
    public void shareForCoinsPaysOnlyOnASuccessfulShareAndThenHidesTheOffer() {
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
        Intent share = shareFromOffers(game);
        // A cancelled share pays nothing.
        shadowOf(game).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals(0, TestSupport.coins());

        share = shareFromOffers(game);
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        // RESULT_OK with a postId extra counts as a share and pays 50.
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("postId", "42"));
        assertEquals(50, TestSupport.coins());

        game.findViewById(R.id.coinsButton).performClick();
        TestSupport.idle();
        // After a paid share the offers dialog hides the share button.
        assertEquals(View.GONE, videoDialog(game).getDialog().findViewById(R.id.shareForCoinsButton).getVisibility());
    }

    /**
     * Opens the offers dialog, taps share and returns the intent the game started for a result,
     * which the caller answers through receiveResult.
     */
    private static Intent shareFromOffers(PlumberGamePlay game) {
        game.findViewById(R.id.coinsButton).performClick();
        TestSupport.idle();
        videoDialog(game).getDialog().findViewById(R.id.shareForCoinsButton).performClick();
        TestSupport.idle();
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    @Test
    public void soundButtonSwitchesTheSettingAndItsPicture() {
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
        View sound = game.findViewById(R.id.sound_btn);
        // Sound starts on; each tap flips the stored setting and swaps the button picture to
        // match.
        assertEquals(R.drawable.sound_on, backgroundOf(sound));

        sound.performClick();
        assertFalse(Prefs.isSoundOn(game));
        assertEquals(R.drawable.sound_off, backgroundOf(sound));

        sound.performClick();
        assertTrue(Prefs.isSoundOn(game));
        assertEquals(R.drawable.sound_on, backgroundOf(sound));
    }

    @Test
    public void leavingALevelKeepsItsHintsAndTimeForTheReturn() throws Exception {
        // Enough for both hints: 25 + 50 = 75, leaving 25.
        TestSupport.giveCoins(100);
        // Only a level that is open and not yet solved keeps its progress: level 1 here.
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
        game.findViewById(R.id.constructHintButton).performClick();
        game.findViewById(R.id.removeHintButton).performClick();
        // The clock ticks every second.
        Thread.sleep(1100);
        game.onBackPressed();
        // The hints were paid before leaving; the return below must not charge them again.
        assertEquals(25, TestSupport.coins());

        PlumberGamePlay again = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
        assertEquals(25, TestSupport.coins());
        // The clock resumes from the time spent before leaving, at least the one tick slept above.
        assertTrue(again.board.getSeconds() >= 1);
        HintStep first = again.board.getSegments().get(1);
        assertTrue(again.board.isFrozen(first.getRow(), first.getColumn()));
        assertTrue(again.board.isEmptyHintUsed());
        // The used board-clearing hint stays used, so its button shows the disabled picture.
        assertEquals(R.drawable.hint_remove_disabled, backgroundOf(again.findViewById(R.id.removeHintButton)));
    }

    @Test
    public void starsFallAtTheTimeLimitAndAtTwiceIt() throws Exception {
        // One second short of the limit, so the next tick passes it and timeBonus must fall to 2.
        int limit = levelLimit(1);
        PlumberGamePlay game = reopenAfter(limit - 1);
        TestSupport.waitFor(() -> game.timeBonus == 2);

        // Reopened past the limit the level has two stars left, and the next limit takes one more.
        PlumberGamePlay later = reopenAfter(2 * limit - 1);
        TestSupport.waitFor(() -> later.timeBonus == 1);
    }

    /**
     * Reads the time limit from the same level file the game loads, levels/simple/<n>.txt.
     */
    private static int levelLimit(int level) {
        LevelLoader loader = new LevelLoader(RuntimeEnvironment.getApplication(), "levels/simple/" + level + ".txt");
        loader.load();
        return loader.createLevel().getLimit();
    }

    /** Reopens level 1 as a player who left it after the given seconds. */
    private static PlumberGamePlay reopenAfter(int seconds) {
        // commit writes synchronously, so the level opened next reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.waterpipe.plumber.preferences", 0).edit()
                .putInt("com.waterpipe.plumber.SECONDS", seconds).commit();
        return TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
    }

    @Test
    public void trainingMarksTheTutorialPassedAndLeadsToLevelTwo() {
        // Before training the daily screen must redirect to it; afterwards it must not.
        assertDailyPuzzlesSendToTraining(true);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.helpButton).performClick();
        Intent training = shadowOf(menu).getNextStartedActivity();
        assertEquals(TrainingScreenGamePlay.class.getName(), training.getComponent().getClassName());

        TrainingScreenGamePlay game = Robolectric.buildActivity(TrainingScreenGamePlay.class, training).setup().get();
        TestSupport.idle();
        TestSupport.solve(game);
        assertTrue(game.getSharedPreferences("com.waterpipe.plumber.preferences", 0)
                .getBoolean("com.waterpipe.plumber.TUTORIAL_ALREADY_PASSED", false));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, result.findViewById(R.id.tenTimesButton).getVisibility());
        result.findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PlumberGamePlay.class.getName(), next.getComponent().getClassName());
        // Passing training leads to level 2 of the regular game, and the training screen finishes.
        assertEquals(2, next.getIntExtra("com.waterpipe.plumber.levelnum", 0));
        assertTrue(game.isFinishing());
        assertDailyPuzzlesSendToTraining(false);
    }

    /**
     * Builds the daily screen and checks whether the activity it started is the training screen;
     * when nothing was started the answer is false.
     */
    private static void assertDailyPuzzlesSendToTraining(boolean expected) {
        DailyPuzzlesActivity daily = Robolectric.buildActivity(DailyPuzzlesActivity.class).setup().get();
        Intent next = shadowOf(daily).getNextStartedActivity();
        assertEquals(expected, next != null && next.getComponent().getClassName().equals(TrainingScreenGamePlay.class.getName()));
    }

    @Test
    public void finishingTheLastLevelOpensTheGameOverScreen() {
        // Marks index 559, level 560, unlocked so the level can be opened.
        ProgressManager.getInstance(RuntimeEnvironment.getApplication()).setLevelState(559, ProgressManager.LevelState.UNLOCKED);
        PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 560);
        TestSupport.solve(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        // Next on the last level starts the game-over screen instead of another level.
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(game.isFinishing());

        GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, next).setup().get();
        assertTrue(Launch.textsOnScreen(over.getWindow().getDecorView()).contains(over.getString(R.string.all_levels_completed)));
    }
}
