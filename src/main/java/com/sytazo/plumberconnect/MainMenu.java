/*
 * The game's start screen, which wires every menu button to its activity or dialog and logs the
 * main clicks to Firebase Analytics. onCreate may first grant bonus coins when launched from the
 * reminder notification, then loads the banner ad, picks a splash or house-ad dialog, sizes the
 * views from screen percentages and starts the daily reward check. The daily reward dialog waits
 * for two flags: setCurrentDay marks the day data ready and onUiReady marks the UI ready, and
 * whichever arrives second shows it. onStart re-arms the reminder alarm each time the screen
 * starts.
 */
package com.sytazo.plumberconnect;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.facebook.CallbackManager;
import com.sytazo.plumberconnect.daily.DailyPuzzlesActivity;
import com.sytazo.plumberconnect.daily.DailyRewardDialog;
import com.sytazo.plumberconnect.daily.DailyRewardManager;
import com.sytazo.plumberconnect.dialogs.BonusCoinsDialog;
import com.sytazo.plumberconnect.dialogs.GamesDialog;
import com.sytazo.plumberconnect.dialogs.InviteDialog;
import com.sytazo.plumberconnect.dialogs.RateDialog;
import com.sytazo.plumberconnect.housing_ad.GameEntry;
import com.sytazo.plumberconnect.housing_ad.HousingAdDialog;
import com.sytazo.plumberconnect.housing_ad.MoreGames;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;
import com.sytazo.plumberconnect.packages_menu.PackagesMenuActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class MainMenu extends FragmentActivity {

    /**
     * Created in onCreate and handed to InviteDialog; onActivityResult forwards every activity
     * result to it.
     */
    CallbackManager callbackManager;
    /**
     * Set only when showing the reward dialog from setCurrentDay threw; onResume clears it and
     * shows the dialog again.
     */
    private boolean rewardPending = false;
    /**
     * Day number from setCurrentDay, passed to the reward dialog as its "currentDay" argument.
     */
    private int currentDay = 0;
    private Button playButton,rateButton,helpButton,moreGamesButton,playServicesButton, fbButton;
    private ImageView logoImageView, newGameIconImage;
    private RelativeLayout newGameLayout;
    private Button dailyPuzzlesButton;
    private AdView adView;
    private FirebaseAnalytics analytics;
    /**
     * Together with uiReady this forms a handshake, so the reward dialog appears only after both
     * the day data and the UI are ready, in either order.
     */
    private boolean dailyDataReady = false;
    private boolean uiReady = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        Wallet wallet = new Wallet("com.waterpipe.plumber",getApplicationContext(),200);
        Intent intent = getIntent() ;
        boolean isFromBefore = intent.getBooleanExtra("com.waterpipe.plumber.isfromnotification", false) ;
        Log.i("Notification : " , "isFromBefore = " + isFromBefore ) ;
        // Opened from the reminder notification: grant bonus coins at most once per day
        if(isFromBefore) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);


            // Defaults to 0, so the first notification launch always counts as more than a day
            // since the last reward.
            long LastRewardTime = prefs.getLong("com.waterpipe.plumber.lastrewardtime", 0);
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - LastRewardTime ;

            // Whole elapsed days, truncated by integer division over 86,400,000 ms: 30 hours gives
            // 1 and grants the bonus, while 23 hours gives 0 and only logs.
            long deltaTimeDays = deltaTime / (1000 * 60 * 60 * 24);

            if(deltaTimeDays >= 1 ){
                BonusCoinsDialog bonusCoinsDialog = new BonusCoinsDialog();
                bonusCoinsDialog.setRewardText(getString(R.string.youhavegot) + " 40 " + getString(R.string.coins));
                bonusCoinsDialog.show(getFragmentManager(), "Bonus Coins");

                // Drops the flag so later reads of this activity's intent no longer see a
                // notification launch; the next log line confirms it is gone.
                intent.removeExtra("com.waterpipe.plumber.isfromnotification") ;
                Log.i("Notification : " , "isFromAfter = " + intent.getBooleanExtra("com.waterpipe.plumber.isfromnotification", false) ) ;

                // Coins are loaded before adding, so the 40 are added to the saved balance.
                wallet.loadCoins() ;
                wallet.addCoins(40);
                // Cancels any shown notification with this id once its reward is claimed.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;
                manager.cancel(11101001);


                // The grant time is stored as the new baseline for the next 24-hour check.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("com.waterpipe.plumber.lastrewardtime", currentTime);
                editor.apply();
            }
            else{
                Log.i("Notification : " , "Double Reward " + deltaTime / 1000);
            }
        }
        callbackManager = CallbackManager.Factory.create() ;
        playButton = (Button)findViewById(R.id.playButton);
        dailyPuzzlesButton = (Button)findViewById(R.id.dailyPuzzlesButton);
        helpButton = (Button)findViewById(R.id.helpButton);
        moreGamesButton = (Button)findViewById(R.id.moreGamesButton);
        rateButton = (Button)findViewById(R.id.rateButton);
        playServicesButton = (Button)findViewById(R.id.playServicesButton);
        logoImageView = (ImageView)findViewById(R.id.logoImageView);
        fbButton = (Button)findViewById(R.id.fbButton);
        newGameLayout = (RelativeLayout) findViewById(R.id.newGameLayout);
        newGameIconImage = (ImageView) findViewById(R.id.newGameIconImage);
        // The logo gets an animation drawable here, but it is started in onWindowFocusChanged.
        logoImageView.setImageResource(R.drawable.logo_anim);

        AppBrain.init(this);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Chooses between the splash and the house-ad dialog and counts this launch.
        showStartupDialog();


        dailyPuzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Each tracked button sends SELECT_CONTENT with an ITEM_NAME that tells which
                // button was pressed.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked: dailyPuzzlesButton");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                startActivity(new Intent(MainMenu.this, DailyPuzzlesActivity.class));
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked: playButton");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                startActivity(new Intent(MainMenu.this, PackagesMenuActivity.class));

            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.showRateDialog(MainMenu.this);
            }
        });
        moreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, MoreGames.class);
                startActivity(intent);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, TrainingScreenGamePlay.class);
                // Opens the training screen on level 1 of the "simple" group and marks that it
                // came from the main menu.
                intent.putExtra("com.waterpipe.plumber.levelgroup", "simple");
                intent.putExtra("com.waterpipe.plumber.levelnum", 1);
                intent.putExtra("is_from_main_menu", true);
                startActivity(intent);

            }
        });

        playServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GamesDialog gamesDialog = new GamesDialog();
                gamesDialog.show(getFragmentManager(), "play_services");

            }
        });


        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteDialog invitationDialog = new InviteDialog();
                // The dialog shares this activity's callback manager, so results delivered to
                // onActivityResult reach it.
                invitationDialog.setCallbackManager(callbackManager);
                invitationDialog.show(getFragmentManager(), "invite");
            }
        });


        // Runs after all views are bound above, since it rewrites their layout params.
        adjustLayout();

        // Started last, once the wallet, views and listeners all exist.
        DailyRewardManager dailyRewardManager = new DailyRewardManager(this,wallet);
        dailyRewardManager.checkDailyReward();
    }



    @SuppressLint("WrongViewCast")
    private void adjustLayout() {

        // The screen size is refreshed first, so the ScreenUtil percent calls below work from this
        // display's current pixels.
        updateScreenMetrics();

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)logoImageView.getLayoutParams();
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams)playButton.getLayoutParams();
        RelativeLayout.LayoutParams dailyPuzzlesParams = (RelativeLayout.LayoutParams)dailyPuzzlesButton.getLayoutParams();

        LinearLayout.LayoutParams moreGamesParams = (LinearLayout.LayoutParams)moreGamesButton.getLayoutParams();
        LinearLayout.LayoutParams helpParams = (LinearLayout.LayoutParams)helpButton.getLayoutParams();
        LinearLayout.LayoutParams playServicesParams = (LinearLayout.LayoutParams)playServicesButton.getLayoutParams();
        LinearLayout.LayoutParams rateParams = (LinearLayout.LayoutParams)rateButton.getLayoutParams();

        RelativeLayout.LayoutParams fbParams = (RelativeLayout.LayoutParams)fbButton.getLayoutParams();



        logoParams.height = ScreenUtil.heightPercent(25);
        logoParams.width = ScreenUtil.widthPercent(83);
        logoParams.topMargin = ScreenUtil.heightPercent(20);

        playParams.height = ScreenUtil.heightPercent(20);
        playParams.width = ScreenUtil.widthPercent(43);
        // Puts the play button's bottom edge at the screen's vertical middle: its top margin is
        // half the height minus its own height.
        playParams.topMargin = ScreenUtil.getScreenHeight() / 2 - playParams.height;


        dailyPuzzlesParams.height = ScreenUtil.heightPercent(20);
        dailyPuzzlesParams.width = ScreenUtil.widthPercent(43);

        // The four bottom buttons are square, with this width taken as a share of the screen
        // diagonal.
        int buttonWidth = ScreenUtil.diagonalPercent(10);


        // Centre each of the four bottom buttons within a quarter of the screen width
        int margin = (ScreenUtil.getScreenWidth()/4 - buttonWidth )/2 ;


        // Example: with a 1080-pixel width and a 200-pixel button, a quarter is 270 and the margin
        // is (270 − 200) / 2 = 35, so each button fills 35 + 200 + 35 = 270 and the four fill the
        // row. A button wider than a quarter gives a negative margin.
        moreGamesParams.leftMargin = margin ;
        helpParams.leftMargin = margin;
        playServicesParams.leftMargin = margin ;
        rateParams.leftMargin = margin ;

        moreGamesParams.rightMargin = margin;
        helpParams.rightMargin = margin;
        playServicesParams.rightMargin = margin ;
        rateParams.rightMargin = margin ;

        moreGamesParams.width =  buttonWidth ;
        helpParams.width =  buttonWidth ;
        playServicesParams.width =  buttonWidth ;
        rateParams.width =  buttonWidth ;

        moreGamesParams.height = buttonWidth ;
        helpParams.height = buttonWidth ;
        playServicesParams.height = buttonWidth ;
        rateParams.height = buttonWidth ;

        // The share button is a square half the size of a bottom button, inset by half the side
        // margin from the top and right.
        fbParams.height = fbParams.width = buttonWidth / 2  ;
        fbParams.topMargin = margin / 2 ;
        fbParams.rightMargin = margin / 2;

        View buttonsLayout = findViewById(R.id.buttonsLayout);
        ViewGroup.LayoutParams buttonsLayoutParams =  buttonsLayout.getLayoutParams();
        // The bottom row's height matches the square buttons, so it holds exactly one row.
        buttonsLayoutParams.height = buttonWidth;

        // A new Typeface is built from the asset on each call; only the new-game label uses it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");


        int iconSize = ScreenUtil.heightPercent(20);
        RelativeLayout.LayoutParams newGameLayoutParams = (RelativeLayout.LayoutParams) newGameLayout.getLayoutParams();
        newGameLayoutParams.rightMargin = ScreenUtil.diagonalPercent(3);


        RelativeLayout.LayoutParams newGameIconLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.newGameIconImage).getLayoutParams();
        // Float math truncated to int: an iconSize of 384 gives an icon of 230 by 230 pixels.
        newGameIconLayoutParams.width = (int) (iconSize * 0.6f);
        newGameIconLayoutParams.height = (int) (iconSize * 0.6f);
        TextView newGameText = (TextView) findViewById(R.id.newGameText);
        // Text size is scaled from a base of 18 through the window manager's display metrics.
        newGameText.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 18));
        newGameText.setTypeface(typeface);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the Facebook SDK so invite flows started from this screen can
        // finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Checked after super, so the interstitial is shown only when back actually closes the
        // menu and not when something else used the press.
        if(isFinishing()){
            AppBrain.getAds().showInterstitial(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Screen metrics are refreshed here too, so ScreenUtil matches this display after
        // returning from other screens.
        updateScreenMetrics();

        // The flag is cleared before the retry, so a dialog that failed to show is retried at most
        // once per resume.
        if(rewardPending){
            rewardPending = false;
            showRewardDialog();
        }

        adView.resume();
    }

    /**
     * Reads the default display's pixel size and passes width and height to ScreenUtil's
     * percentage helpers.
     */
    private void updateScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenUtil.initScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The cast only holds because onCreate set an animation drawable; it starts looping on
        // every focus change, both when focus is gained and when it is lost.
        final AnimationDrawable logoAnimation = (AnimationDrawable) logoImageView.getDrawable();
        logoAnimation.setOneShot(false);
        logoAnimation.start();
    }


    private void showStartupDialog() {

        SharedPreferences prefs = getSharedPreferences("housing_ad_pref_name", Context.MODE_PRIVATE);
        // Launch counter for the splash or house-ad choice; a missing value counts as the first
        // launch.
        int countOfLaunches = prefs.getInt("count_of_launches", 1);

        String deviceLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        else{
            deviceLocale = getResources().getConfiguration().locale.getLanguage();
        }

        HousingAdDialog housingAdDialog = new HousingAdDialog();
        // The games are loaded with the device language before the branch, whichever dialog is
        // shown.
        housingAdDialog.loadGames(deviceLocale, this);

        // Splash on most launches; the housing ad every fourth launch, or already on the second until it was shown once
        if(countOfLaunches < 4 && (countOfLaunches != 2 || prefs.getBoolean("com.waterpipe.plumber.CHANGE_HOUSING_RATE", false))){

            // Trace: before the house ad has ever been shown, count 1 gives the splash and stores
            // 2, and count 2 goes to the else branch. After it has been shown, counts 1, 2 and 3
            // give the splash and 4 goes to the else branch.
            int newCount = countOfLaunches + 1;
            prefs.edit().putInt("count_of_launches", newCount).apply();

            // Showing a fragment after the activity state is saved throws IllegalStateException;
            // the splash is then skipped.
            try {
                SplashDialog splashDialog = new SplashDialog();
                splashDialog.show(getFragmentManager(), "splash");
            }
            catch (IllegalStateException ignored){

            }
        }
        else{
            // The counter restarts at 1 in every case, so without a network the house ad waits for
            // the next cycle and the flag stays unset.
            int newCount = 1;
            prefs.edit().putInt("count_of_launches", newCount).apply();

            // The house ad needs a connection; the flag is set as it is shown, which switches the
            // rule to every fourth launch.
            if(isNetworkAvailable(getApplicationContext())){
                prefs.edit().putBoolean("com.waterpipe.plumber.CHANGE_HOUSING_RATE", true).apply();

                housingAdDialog.show(getFragmentManager(), "housing");
            }
            else{
                try {
                    SplashDialog splashDialog = new SplashDialog();
                    splashDialog.show(getFragmentManager(), "splash");
                }
                catch (IllegalStateException ignored){

                }
            }
        }
    }

    /**
     * Returns false when there is no active network or when it is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    @Override
    protected void onStart() {
        super.onStart();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("com.waterpipe.plumber.notification");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each start
        // replaces the earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Two days ahead at hour 19, keeping the current minutes and seconds: a start at 10:25 on
        // day one fires at 19:25 on day three.
        calendar.add(Calendar.DATE, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 19);

        Log.i("CALENDAR" , calendar.getTime().toString());

        // From KitKat on, set() may be delivered inexactly, so setExact keeps the chosen time
        // there.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.i("CALENDAR OLD" , calendar.getTime().toString());
        }

    }

    private void startNewGameAnimation() {
        Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.new_game_icon_scale_anim);
        newGameLayout.startAnimation(scaleAnim);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * Cannot be cancelled by the user; receives the stored currentDay as its "currentDay"
     * argument.
     */
    private void showRewardDialog() {
        DailyRewardDialog rewardDialog = new DailyRewardDialog();
        rewardDialog.setCancelable(false);

        rewardDialog.show(getFragmentManager(), "rewardDialog");
        Bundle args = new Bundle();
        args.putInt("currentDay", currentDay);
        rewardDialog.setArguments(args);
    }


    /**
     * May be called from any thread; the work is posted to the UI thread. Nothing is shown when
     * the entry has no icon.
     */
    public void showHousingAd(final GameEntry entry){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(entry.icon != null){
                    newGameIconImage.setImageBitmap(entry.icon);
                    newGameIconImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.newGameText).setVisibility(View.VISIBLE);

                    startNewGameAnimation();

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Shown: " + entry.name);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


                    newGameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The package id is everything after the link's first '=', trimmed:
                            // for a link ending in "?id=some.game" it is "some.game". With no '=',
                            // indexOf returns -1 and the whole link is used.
                            final String gamePackageName = entry.link.substring(entry.link.indexOf('=') + 1).trim();

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked: " + entry.name);
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gamePackageName)));
                            } catch (ActivityNotFoundException e) {
                                // No store app to open the listing.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reveals the daily puzzles button on the UI thread and stores the day in the static
     * GameFlags.dailyPuzzleDay.
     */
    public void showDailyPuzzlesButton(final int day) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dailyPuzzlesButton.setVisibility(View.VISIBLE);
                GameFlags.dailyPuzzleDay = day;
            }
        });
    }

    /**
     * Runs on the UI thread: it records the day, logs a "daily_event" with it, and shows the
     * reward dialog now if onUiReady has already run.
     */
    public void setCurrentDay(final int currentDay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dailyDataReady = true;
                MainMenu.this.currentDay = currentDay;

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "current_day_" + MainMenu.this.currentDay);
                analytics.logEvent("daily_event", bundle);

                if (uiReady) {
                    try {
                        showRewardDialog();
                    } catch (Exception e) {
                        // If the dialog cannot be shown now, it is marked pending and onResume
                        // shows it.
                        rewardPending = true;
                    }
                }
            }
        });
    }

    /**
     * The other half of the handshake: it shows the dialog at once if the day data has already
     * arrived; otherwise setCurrentDay will show it later.
     */
    public void onUiReady() {
        uiReady = true;
        if (dailyDataReady) {
            showRewardDialog();
        }
    }
}
