/*
 * Runs the jobs that call the time and games servers against the server address the tests are
 * given, each from reset process state. The jobs are the daily login reward, the More Games list,
 * failure when the server can't be reached, install-for-coins and the housing ad. Answers arrive
 * off the main thread, so tests poll with TestSupport.waitFor until a view shows the result, then
 * idle the looper. The game's shared preferences are read and written directly to set up earlier
 * days or earlier server lists.
 */
package com.sytazo.plumberconnect;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sytazo.plumberconnect.housing_ad.GameEntry;
import com.sytazo.plumberconnect.housing_ad.MoreGames;
import com.sytazo.plumberconnect.housing_ad.ServerUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the time and games servers, here the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private SharedPreferences prefs;

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.waterpipe.plumber.preferences", 0);
    }

    /** Opens the main menu and waits until the time server's answer has been handled. */
    private MainMenu login(int expectedCoins) throws Exception {
        // launch builds the manifest's launcher activity itself, which the cast takes to be
        // MainMenu.
        MainMenu menu = (MainMenu) Launch.launch();
        TestSupport.waitFor(() -> menu.findViewById(R.id.dailyPuzzlesButton).getVisibility() == View.VISIBLE);
        TestSupport.idle();
        // Every fourth launch opens with the housing ad, which the player closes first.
        DialogFragment ad = (DialogFragment) menu.getFragmentManager().findFragmentByTag("housing");
        // The ad shows on some launches only, so its absence is not an error here.
        if (ad != null) {
            ad.getDialog().findViewById(R.id.closeButton).performClick();
            TestSupport.idle();
        }
        // Checked only after the ad is closed and the looper idled, so rewards given during those
        // steps are counted.
        assertEquals(expectedCoins, TestSupport.coins());
        return menu;
    }

    /** Stores the last reward as given the given number of days ago, as a login back then left it. */
    private void lastRewardDaysAgo(int days) {
        // Calendar arithmetic rolls back over month and year ends, and both the timestamp and the
        // day of year are stored, so either check sees the same day.
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DATE, -days);
        prefs.edit().putLong("com.waterpipe.plumber.LAST_REWARD_TIME", then.getTimeInMillis())
                .putInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", then.get(Calendar.DAY_OF_YEAR)).apply();
    }

    private int shownRewardDay(MainMenu menu) {
        DialogFragment dialog = (DialogFragment) menu.getFragmentManager().findFragmentByTag("rewardDialog");
        // currentDay is zero-based, so 0 is shown as day 1.
        return dialog.getArguments().getInt("currentDay") + 1;
    }

    @Test
    public void dailyLoginRewardFollowsConsecutiveDays() throws Exception {
        // The first login on an empty store shows day 1 and ends at 210 coins, 10 above the 200
        // the test starts from.
        MainMenu first = login(200 + 10);
        assertEquals(1, shownRewardDay(first));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), GameFlags.dailyPuzzleDay);

        // A second login on the same day gives nothing, and the balance stays at 210.
        login(210);

        lastRewardDaysAgo(1);
        // With yesterday's reward stored, the run goes on to day 2, worth 25, so 210 becomes 235.
        assertEquals(2, shownRewardDay(login(210 + 25)));

        // Three days back wraps the same way on every day of the year, so no year end makes it look
        // consecutive.
        lastRewardDaysAgo(3);
        // The run is broken: day 1 again, worth 10, so 235 becomes 245.
        assertEquals(1, shownRewardDay(login(235 + 10)));
    }

    @Test
    public void moreGamesListsTheGamesForThisLanguageByProbability() throws Exception {
        // Marked installed before launch, so the list is expected to leave that game out.
        installPackage("com.example.tileharbor");
        MainMenu menu = (MainMenu) Launch.launch();
        menu.findViewById(R.id.moreGamesButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        MoreGames moreGames = Robolectric.buildActivity(MoreGames.class, intent).setup().get();
        GridView grid = (GridView) moreGames.findViewById(R.id.imageGridView);
        // The adapter is only set once the server's list has arrived, so it is the sign that the
        // answer was handled.
        TestSupport.waitFor(() -> grid.getAdapter() != null);

        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names[i] = ((TextView) cell.findViewById(R.id.appTitleTxt)).getText().toString();
            // Each cell must also have an icon drawable; the message names the game whose icon is
            // missing.
            assertNotNull(names[i], ((ImageView) cell.findViewById(R.id.appIconImageView)).getDrawable());
        }
        assertEquals(Arrays.asList("Rail Builder", "Garden Blocks", "Word Lantern", "Retired Game"), Arrays.asList(names));
    }

    @Test
    public void moreGamesAndTheInstallListCloseWithAnErrorWhenTheServerIsUnreachable() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing it at once leaves an address that
        // nothing listens on, so every request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // ServerUrl.baseUrl is static, so the change reaches every screen until the finally block
        // restores it.
        TestSupport.setStatic(ServerUrl.class, "baseUrl", "http://127.0.0.1:" + closedPort + "/games");
        try {
            MoreGames moreGames = Robolectric.buildActivity(MoreGames.class).setup().get();
            TestSupport.waitFor(moreGames::isFinishing);
            assertEquals(moreGames.getString(R.string.server_some_error), ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            // The same failure is checked from a level screen: the install list fragment goes away
            // and the same toast text appears.
            PlumberGamePlay game = TestSupport.openLevel(PlumberGamePlay.class, "simple", 1);
            offerInstallList(game);
            TestSupport.waitFor(() -> game.getFragmentManager().findFragmentByTag("install_list") == null);
            assertEquals(game.getString(R.string.server_some_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Rebuilt from the plumber.games.server system property, the address the other tests
            // use, so a failing assert here does not leave the closed port in place.
            TestSupport.setStatic(ServerUrl.class, "baseUrl", "http://" + System.getProperty("plumber.games.server"));
        }
    }

    @Test
    public void installForCoinsPaysEachInstalledGameOnce() throws Exception {
        ActivityController<PlumberGamePlay> controller = Robolectric.buildActivity(PlumberGamePlay.class,
                TestSupport.levelIntent(PlumberGamePlay.class, "simple", 1)).setup();
        PlumberGamePlay game = controller.get();
        TestSupport.idle();
        LinearLayout entries = openInstallList(game);

        SharedPreferences housing = game.getSharedPreferences("housing_ad_pref_name", 0);
        // The offers are stored as JSON in housing_ad_pref_name: four games worth 25, 20, 15 and
        // 10 coins, with one entry on screen for each.
        Map<String, Integer> coinsByGame = coinsByGame(housing);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Rail Builder", 25);
        expected.put("Garden Blocks", 20);
        expected.put("Tile Harbor", 15);
        expected.put("Word Lantern", 10);
        assertEquals(expected, coinsByGame);
        assertEquals(4, entries.getChildCount());

        // Installing one listed package and resuming the level pays its 20 coins and shows the
        // installs dialog with that amount.
        installPackage("com.example.gardenblocks");
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(20, TestSupport.coins());
        DialogFragment bonus = (DialogFragment) game.getFragmentManager().findFragmentByTag("installs");
        assertEquals("You have got 20 coins", ((TextView) bonus.getDialog().findViewById(R.id.rewardText)).getText().toString());
        bonus.dismiss();
        TestSupport.idle();

        // A second resume finds that package already paid, so the balance stays 20 and no dialog
        // comes up.
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(20, TestSupport.coins());
        assertNull(game.getFragmentManager().findFragmentByTag("installs"));

        // Opened again, the list leaves out the installed game and one that an earlier list
        // offered but the server no longer does.
        GameEntry[] stored = new Gson().fromJson(housing.getString("games_links_for_install", ""), GameEntry[].class);
        // A Gson round trip copies the first stored entry, so renaming the copy leaves stored[0]
        // as it was; the copy stands for a game the server no longer lists.
        GameEntry retired = new Gson().fromJson(new Gson().toJson(stored[0]), GameEntry.class);
        retired.name = "Retired Game";
        retired.link = "https://play.google.com/store/apps/details?id=com.example.retiredgame";
        List<GameEntry> earlier = new ArrayList<>(Arrays.asList(stored));
        earlier.add(retired);
        housing.edit().putString("games_links_for_install", new Gson().toJson(earlier)).commit();
        ((DialogFragment) game.getFragmentManager().findFragmentByTag("install_list")).dismiss();
        TestSupport.idle();
        entries = openInstallList(game);
        // Four offers minus the installed game leave three on screen. The stored list drops the
        // retired entry but keeps the installed one, so its names match the original four.
        assertEquals(3, entries.getChildCount());
        assertEquals(expected.keySet(), coinsByGame(housing).keySet());
    }

    /** Opens the coin offers, where with no video ready the offer is to install games instead. */
    private static void offerInstallList(PlumberGamePlay game) {
        game.findViewById(R.id.coinsButton).performClick();
        TestSupport.idle();
        DialogFragment offers = (DialogFragment) game.getFragmentManager().findFragmentByTag("watchVideoDialog");
        // With no video ready, the watch button is gone and the install button shows.
        assertEquals(View.GONE, offers.getDialog().findViewById(R.id.watchVideoButton).getVisibility());
        assertEquals(View.VISIBLE, offers.getDialog().findViewById(R.id.installForCoinsButton).getVisibility());
        offers.getDialog().findViewById(R.id.installForCoinsButton).performClick();
        TestSupport.idle();
    }

    private static LinearLayout openInstallList(PlumberGamePlay game) throws Exception {
        offerInstallList(game);
        DialogFragment list = (DialogFragment) game.getFragmentManager().findFragmentByTag("install_list");
        LinearLayout entries = (LinearLayout) list.getDialog().findViewById(R.id.entriesLayout);
        // Entries arrive after the server answers, so this waits for the first of them.
        TestSupport.waitFor(() -> entries.getChildCount() > 0);
        return entries;
    }

    /**
     * Builds a name-to-coins map from the stored JSON list; a later entry with the same name
     * overwrites an earlier one.
     */
    private static Map<String, Integer> coinsByGame(SharedPreferences housing) {
        Map<String, Integer> coinsByGame = new HashMap<>();
        for (GameEntry entry : new Gson().fromJson(housing.getString("games_links_for_install", ""), GameEntry[].class)) {
            coinsByGame.put(entry.name, entry.coins);
        }
        return coinsByGame;
    }

    @Test
    public void housingAdShowsOneListedGameAndItsIconOpensTheStore() throws Exception {
        // This first launch's screen is not used; only the launch itself matters.
        Launch.launch();
        // The second launch shows the housing ad instead of the splash.
        MainMenu menu = (MainMenu) Launch.launch();
        DialogFragment ad = (DialogFragment) menu.getFragmentManager().findFragmentByTag("housing");
        ImageView icon = (ImageView) menu.findViewById(R.id.newGameIconImage);
        // Both the menu's icon and the ad's game name are filled in after the downloads, so the
        // wait needs both.
        TestSupport.waitFor(() -> icon.getVisibility() == View.VISIBLE
                && ((TextView) ad.getDialog().findViewById(R.id.gameNameText)).getText().length() > 0);

        String name = ((TextView) ad.getDialog().findViewById(R.id.gameNameText)).getText().toString();
        Map<String, String> packages = new HashMap<>();
        packages.put("Rail Builder", "com.example.railbuilder");
        packages.put("Garden Blocks", "com.example.gardenblocks");
        packages.put("Tile Harbor", "com.example.tileharbor");
        packages.put("Word Lantern", "com.example.wordlantern");
        assertTrue(name, packages.containsKey(name));
        // The expected widths of the decoded banner and icon bitmaps.
        assertEquals(320, ((BitmapDrawable) ((ImageView) ad.getDialog().findViewById(R.id.gameImage)).getDrawable()).getBitmap().getWidth());
        assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        menu.findViewById(R.id.newGameLayout).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        // The store link must use the package name paired above with the game's title.
        assertEquals("market://details?id=" + packages.get(name), store.getDataString());
    }

    private static void installPackage(String packageName) {
        // Adds a PackageInfo to Robolectric's package manager, so the app sees the package as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
