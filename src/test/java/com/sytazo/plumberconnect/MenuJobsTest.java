/*
 * Drives the main menu's jobs through Robolectric, one test each: paging and opening level select,
 * the rate dialog's schedule, the daily reminder, Play Games sign-in and the invite dialog.
 * Screens are built with setup(), and the looper is idled after clicks so that posted work lands
 * before the asserts. Navigation reads the next intent a screen started and builds the target
 * activity from that same intent, so extras travel as they do in the app. Static state such as
 * GameFlags and the application's API client outlives one activity, and it is checked across
 * screens.
 */
package com.sytazo.plumberconnect;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.sytazo.plumberconnect.dialogs.GamesDialog;
import com.sytazo.plumberconnect.packages_menu.PackagesMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs reached from the main menu: level select, rate, reminder, Play Games and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Runs before each test so that progress, coins and flags from earlier tests don't carry over,
     * with today's reward already counted as taken.
     */
    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
        TestSupport.dailyRewardTakenToday();
    }

    /**
     * setup() takes the menu through create, start and resume; the idle then runs what it posted
     * to the main looper before callers look at its views.
     */
    private static ActivityController<MainMenu> openMenu() {
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        TestSupport.idle();
        return controller;
    }

    /**
     * Fails unless the next started intent targets the expected class, and building from that same
     * intent hands its extras to the new screen. If nothing was started, the null intent makes
     * this throw.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void levelSelectOpensOnlyUnlockedLevelsAndPagesThroughPackages() {
        MainMenu menu = openMenu().get();
        menu.findViewById(R.id.playButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<PackagesMenuActivity> controller = Robolectric.buildActivity(PackagesMenuActivity.class, intent).setup();
        PackagesMenuActivity packages = controller.get();

        // A locked level shows no number: the test expects zero text size and no click listener on
        // the second cell.
        TextView levelTwo = (TextView) packages.findViewById(R.id.imageView01);
        assertEquals("1", text(packages, R.id.imageView00));
        assertEquals(0f, levelTwo.getTextSize(), 0f);
        assertFalse(levelTwo.hasOnClickListeners());
        // 560 levels at 16 a page give 35 pages, which is why the page after the right arrow
        // starts at level 17.
        assertTrue(text(packages, R.id.packagesCountInfoText).contains(" 1 / 35 "));

        packages.findViewById(R.id.rightArrow).performClick();
        assertEquals("17", text(packages, R.id.imageView00));
        assertTrue(text(packages, R.id.packagesCountInfoText).contains(" 2 / 35 "));
        packages.findViewById(R.id.leftArrow).performClick();
        assertEquals("1", text(packages, R.id.imageView00));
        assertTrue(text(packages, R.id.packagesCountInfoText).contains(" 1 / 35 "));

        // Level 1 is the training level; solving it opens level 2.
        packages.findViewById(R.id.imageView00).performClick();
        TrainingScreenGamePlay training = follow(packages, TrainingScreenGamePlay.class);
        TestSupport.idle();
        TestSupport.solve(training);
        // Level select goes through pause and resume, as on return from training, before level 2
        // is tried.
        controller.pause().resume();
        packages.findViewById(R.id.imageView01).performClick();
        Intent levelTwoLaunch = shadowOf(packages).getNextStartedActivity();
        assertEquals(PlumberGamePlay.class.getName(), levelTwoLaunch.getComponent().getClassName());
        // The level number travels as an int extra; the default of 0 would show up here if the
        // extra were missing.
        assertEquals(2, levelTwoLaunch.getIntExtra("com.waterpipe.plumber.levelnum", 0));
    }

    /**
     * Counts rate dialogs among all dialogs shown so far in the test, spotting them by their
     * not-now button; closed dialogs stay in that list, so callers compare counts before and
     * after.
     */
    private static int rateDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.findViewById(R.id.not_now_button) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rateDialogMarksTheGameRatedAndComesEveryFifthLevelLoadUntilThen() {
        // Five opens of the same level: the running count must stay 0 for loads 1 to 4 and become
        // 1 at load 5.
        for (int load = 1; load <= 5; load++) {
            TestSupport.openLevel(PlumberGamePlay.class, "simple", 17);
            assertEquals(load == 5 ? 1 : 0, rateDialogsShown());
        }

        MainMenu menu = openMenu().get();
        // The four bottom buttons share the width, so Rate, the last of them, is whole on screen.
        int[] rateAt = new int[2];
        menu.findViewById(R.id.rateButton).getLocationOnScreen(rateAt);
        // The button's right edge, its x plus its width, must not pass the window's width.
        assertTrue(rateAt[0] + menu.findViewById(R.id.rateButton).getWidth() <= menu.getWindow().getDecorView().getWidth());
        menu.findViewById(R.id.rateButton).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rateButton).performClick();
        assertTrue(menu.getSharedPreferences("com.waterpipe.plumber.RATE_NAME", 0).getBoolean("com.waterpipe.plumber.APP_RATED", false));
        // Rating stores APP_RATED in the RATE_NAME preferences and starts the store listing for
        // this package.
        assertEquals("market://details?id=com.sytazo.plumberconnect", shadowOf(menu).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        // With no store app to open the listing, rating closes the dialog all the same.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.rateButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rateButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Once the game is rated, loads 6 to 10, which include a tenth load, must add no rate
        // dialog.
        int shown = rateDialogsShown();
        for (int load = 6; load <= 10; load++) {
            TestSupport.openLevel(PlumberGamePlay.class, "simple", 17);
        }
        assertEquals(shown, rateDialogsShown());
    }

    @Test
    public void reminderNotificationGivesFortyCoinsOncePerDay() throws Exception {
        MainMenu menu = openMenu().get();
        AlarmManager alarms = (AlarmManager) menu.getSystemService(Activity.ALARM_SERVICE);
        // Fires the PendingIntent of the alarm the menu scheduled, then idles so the reminder is
        // posted under its fixed id.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.idle();
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Activity.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(11101001);
        assertNotNull(reminder);

        // The content intent is copied into a new Intent, so the menu opens as it would from a tap
        // on the reminder.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        int coins = TestSupport.coins();
        MainMenu fromReminder = Robolectric.buildActivity(MainMenu.class, new Intent(open)).setup().get();
        // Opening from the reminder adds 40 coins, clears the notification and shows the Bonus
        // Coins fragment.
        assertEquals(coins + 40, TestSupport.coins());
        assertNull(shadowOf(notifications).getNotification(11101001));
        assertNotNull(fromReminder.getFragmentManager().findFragmentByTag("Bonus Coins"));

        // A second open from the same intent on the same day leaves the balance at coins + 40.
        Robolectric.buildActivity(MainMenu.class, new Intent(open)).setup();
        assertEquals(coins + 40, TestSupport.coins());
    }

    @Test
    public void playGamesSignsInThenSubmitsPointsAndOpensLeaderboardAndAchievements() {
        // Three points on level 0 make 30, the score the leaderboard button must submit.
        ProgressManager.getInstance(RuntimeEnvironment.getApplication()).setLevelPoints(0, 3);
        ActivityController<MainMenu> controller = openMenu();
        MainMenu menu = controller.get();
        menu.findViewById(R.id.playServicesButton).performClick();
        TestSupport.idle();
        GamesDialog games = (GamesDialog) menu.getFragmentManager().findFragmentByTag("play_services");
        Dialog dialog = games.getDialog();
        TextView title = (TextView) dialog.findViewById(R.id.titleTextView);
        assertEquals(R.drawable.sign_in_button, shadowOf(dialog.findViewById(R.id.signInButton).getBackground()).getCreatedFromResId());

        dialog.findViewById(R.id.signInButton).performClick();
        Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Auth.ACTION_SIGN_IN, signIn.getAction());
        // A cancelled result under request code 9001 keeps the player signed out and leaves the
        // title on the sign-in prompt.
        games.onActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        assertFalse(GameFlags.playGamesSignedIn);
        assertEquals(menu.getString(R.string.playservices_singin_text), title.getText().toString());

        // An OK result carries the account name; the title greets it, and the button switches to
        // its sign-out image.
        games.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Alex"));
        assertTrue(GameFlags.playGamesSignedIn);
        assertEquals("Hello, Alex!", title.getText().toString());
        assertEquals(R.drawable.sign_out_button, shadowOf(dialog.findViewById(R.id.signInButton).getBackground()).getCreatedFromResId());
        // Back from the sign-in screen, the dialog connects the client again.
        controller.pause().resume();
        TestSupport.idle();

        dialog.findViewById(R.id.leaderboardButton).performClick();
        // The leaderboard click submits the stored points, 30 here, under the points leaderboard
        // id before the leaderboard view opens.
        assertEquals(Long.valueOf(30), Games.Leaderboards.getSubmittedScore(menu.getString(R.string.points_leaderboard)));
        assertEquals(Leaderboards.ACTION_VIEW, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        dialog.findViewById(R.id.achievementsButton).performClick();
        assertEquals(Achievements.ACTION_VIEW, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());

        // A later menu gets a client of its own, and the dialog shows the player signed in once it
        // has connected.
        dialog.findViewById(R.id.closeButton).performClick();
        // Kept to compare with the later menu's client once this menu is destroyed.
        GoogleApiClient first = MyApplication.getGoogleApiClient(menu);
        controller.pause().stop().destroy();
        MainMenu later = openMenu().get();
        later.findViewById(R.id.playServicesButton).performClick();
        TestSupport.idle();
        // The new menu must not reuse the destroyed menu's client, yet its dialog still shows the
        // signed-in state.
        assertNotSame(first, MyApplication.getGoogleApiClient(later));
        Dialog again = ((GamesDialog) later.getFragmentManager().findFragmentByTag("play_services")).getDialog();
        assertEquals(R.drawable.sign_out_button, shadowOf(again.findViewById(R.id.signInButton).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.leaderboardButton).performClick();
        assertEquals(Leaderboards.ACTION_VIEW, shadowOf(later).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void facebookDialogOffersLoginLikeAndInvite() {
        ActivityController<MainMenu> controller = openMenu();
        MainMenu menu = controller.get();
        menu.findViewById(R.id.fbButton).performClick();
        TestSupport.idle();
        Dialog invite = ((DialogFragment) menu.getFragmentManager().findFragmentByTag("invite")).getDialog();
        // The invite dialog hosts the SDK's LoginButton and LikeView widgets, not plain buttons.
        assertTrue(invite.findViewById(R.id.login_button) instanceof LoginButton);
        assertTrue(invite.findViewById(R.id.likeButton) instanceof LikeView);

        invite.findViewById(R.id.inviteButton).performClick();
        Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(GameRequestDialog.ACTION_GAME_REQUEST, request.getAction());
        // The request screen covers the menu; its result comes back to the dialog's callback.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        ShadowLog.clear();
        // The result lists two recipients under "to"; the log was cleared just before, so only the
        // callback's entry can satisfy the check on the Analytics tag.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("a", "b"))));
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("invite succeed from dialog"));
    }
}
