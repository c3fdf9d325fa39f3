/*
 * Runs a pipe-rotation puzzle one level at a time. loadLevel reads a level file into a PipeBoard,
 * and layoutBoard and buildBoard turn it into a grid of tappable tiles sized to the screen.
 * onClick passes each tap to board.rotate until it reports a full path, which is then animated
 * node by node on a Timer. After that the result is saved and the result dialog opens, and
 * advanceToNextLevel reloads the next level in place. A one-second clock lowers timeBonus from 3
 * to 1, which sets points and coin rewards. Coins buy hints, and rewarded videos or a Facebook
 * share refill them.
 */
package com.sytazo.plumberconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.b.PathNode;
import com.sytazo.plumberconnect.b.PieceShape;
import com.sytazo.plumberconnect.b.PieceType;
import com.sytazo.plumberconnect.b.RotateResult;
import com.sytazo.plumberconnect.dialogs.BonusCoinsDialog;
import com.sytazo.plumberconnect.dialogs.LevelResultDialog;
import com.sytazo.plumberconnect.dialogs.RateDialog;
import com.sytazo.plumberconnect.dialogs.WatchVideoDialog;
import com.sytazo.plumberconnect.housing_ad.GameEntry;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.properties.SdkProperties;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlumberGamePlay extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Image under the valve tile that shows the time-bonus stage; buildBoard creates it, and the
     * clock swaps its drawable at the limit and at twice the limit.
     */
    protected ImageView valveBackground;
    protected MediaPlayer backgroundMusic;
    protected TableLayout boardTable;
    protected PipeBoard board;
    protected LevelData levelData;
    /**
     * State this level had in the store when it was loaded; isLevelPassed compares it with the
     * store's current state to tell whether the level was solved during this visit.
     */
    protected ProgressManager.LevelState levelState;
    protected ProgressManager levelStore;
    /**
     * Indexed by a tile's piece code minus one in buildBoard, so codes 1 to 6 pick these drawables
     * in order.
     */
    protected int[] pipeDrawables = {R.drawable.pipe1, R.drawable.pipe90_1, R.drawable.cross1,
            R.drawable.pipe290_1, R.drawable.valve1, R.drawable.finish_1_down};
    /**
     * One view per cell, rebuilt by buildBoard; cells holding an empty tube get a view with no art
     * and no click listener, so the grid keeps its spacing.
     */
    protected ImageView[][] tileViews;
    /**
     * Quarter turns 0 to 3 shown by each tile's view; taps advance it modulo 4, and
     * setPipeRotations reads it to choose the final orientation of path tiles.
     */
    protected Integer[][] rotations;
    protected Button coinsButton;
    protected Button removeHintButton;
    protected Button constructHintButton;
    protected Button pointsButton;
    /**
     * Side in pixels of every square tile, chosen in layoutBoard so the whole grid fits the board
     * area.
     */
    protected int tileSize = 0;
    protected int rowCount = 0;
    protected int columnCount = 0;
    protected AdView adView;
    /**
     * True once a path is found: taps then open the result instead of rotating, and progress is no
     * longer saved on pause or back.
     */
    protected boolean levelFinished = false;
    final VunglePub vungleAds = VunglePub.getInstance();
    /**
     * Set when onPause cuts off the solution animation, so onResume shows the result dialog; a
     * rewarded video after a pass clears it.
     */
    protected boolean resultPending = false;
    /**
     * Stars for this level, 3 down to 1 as elapsed time passes the limit and twice the limit; it
     * becomes the level's points and coins, and ten times it in coins after a rewarded video.
     */
    protected int timeBonus = 3;
    /**
     * Set as the solution animation starts; the hint and coin buttons do nothing while it is true.
     */
    protected boolean levelComplete = false;
    protected PipeAnimationFactory animationFactory;
    /**
     * Guards showResultDialog so the dialog opens once per level; advanceToNextLevel resets it.
     */
    protected boolean resultShown = false;
    protected int topPanelHeight = 0;
    protected Timer elapsedTimer;
    protected Wallet coinWallet;
    /**
     * One-based level number; the progress store is indexed by levelNumber - 1.
     */
    protected int levelNumber = 1;
    protected String levelGroup;
    protected FirebaseAnalytics analytics;

    private Button soundButton;
    private boolean soundOn = true;
    /**
     * Seconds spent on this level, bumped by the timer thread and replaced by the saved value in
     * restoreBoardState.
     */
    private int elapsedSeconds = 0;
    private Timer solutionTimer;
    /**
     * Index of the next path node to animate; advanced on the UI thread and read on the solution
     * timer's thread.
     */
    private int animationIndex;
    private TileAnimator[] tileAnimators;
    private int boardWidth, boardHeight;
    /**
     * Keeps showVideoDialog from opening a second copy; ad start, finish and error callbacks clear
     * it.
     */
    private boolean videoDialogOpen = false;
    private InterstitialAd interstitialAd;
    /**
     * AdMob video unit used as the third rewarded source, after Unity and Vungle.
     */
    private InterstitialAd rewardedAd;
    /**
     * Created for each share and kept only until the share callback runs, so onActivityResult can
     * forward the share dialog's result.
     */
    private CallbackManager shareManager;
    private AchievementsManager achievements;
    private Tracker analyticsTracker;
    private View.OnClickListener watchVideoListener;
    private View.OnClickListener shareListener;
    private SoundPlayer soundManager;
    private WatchVideoDialog videoAdDialog;
    /**
     * True from the moment a video is requested until the ad starts or closes; tile taps are
     * ignored meanwhile.
     */
    private boolean adPending = false;


    /**
     * Brings each view to its tile's stored rotation by replaying it through rotateTile, so the
     * views and the rotations array start in step with the board; tiles at rotation 0 only get
     * their array entry cleared.
     */
    protected void initRotations() {
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                rotations[row][column] = 0;
                int initialRotation = board.getTile(row, column).getRotation();
                if (initialRotation != 0) {
                    rotateTile(row, column, initialRotation);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();

        // An interrupted solution animation is not resumed; the result dialog is shown on return
        // instead.
        if (solutionTimer != null) {
            solutionTimer.cancel();
            resultPending = true;
        }

        if (backgroundMusic != null) {
            if (backgroundMusic.isPlaying()) {
                backgroundMusic.stop();
            }
        }
        // The clock stops while paused; onResume starts a fresh one that continues from
        // elapsedSeconds.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        // A solved level is not saved here because saveLevelResult has already recorded it.
        if (!levelFinished) {
            saveLevelProgress();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner is looked up and requested on every start; layoutBoard later subtracts its
        // measured height from the board area.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);
        // Brings the hint button art in line with the current coins and board.
        updateHintButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();

        // Screen size is read again on each resume and stored in ScreenUtil, whose percentage
        // helpers size the panels and buttons.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenUtil.initScreenSize(displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        // Coins for games installed while the activity was away are paid here, before the hint
        // buttons are refreshed with the new balance.
        grantInstallRewards();

        updateHintButtons();
        // A solved level's clock stays stopped, so its bonus is kept while the result is open.
        if (!levelFinished) {
            startElapsedTimer();
        }

        if (resultPending) {
            showResultDialog();
        }
    }

    /**
     * Treats a package as installed when PackageManager can return its info; NameNotFoundException
     * leaves the result false.
     */
    private boolean isPackageInstalled(String packageName) {

        boolean isInstalled = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    /**
     * Pays coins for promoted games that have become installed. The stored JSON array of GameEntry
     * is read, and each entry's package name is taken as the link text after its first '='.
     * Entries not yet marked installed but now present are flagged and their coins summed. The
     * updated array is written back, so each entry pays once.
     */
    private void grantInstallRewards() {
        SharedPreferences sharedpreferences = getSharedPreferences("housing_ad_pref_name", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("games_links_for_install")) {
            ArrayList<GameEntry> installedGames = new ArrayList<>();
            String dataFromPref = sharedpreferences.getString("games_links_for_install", "");
            Gson gson = new Gson();
            GameEntry[] entries = gson.fromJson(dataFromPref, GameEntry[].class);

            System.out.println("dataFromPref =  " + dataFromPref);
            for (GameEntry gameEntry : entries) {
                if (gameEntry != null && gameEntry.link != null && !gameEntry.link.isEmpty()) {
                    // With no '=' indexOf gives -1 and the whole link is used; a link ending in
                    // 'id=a.b.c' yields 'a.b.c'.
                    int startIndex = gameEntry.link.indexOf('=');
                    String packageName = gameEntry.link.substring(startIndex + 1).trim();
                    if (!gameEntry.installed && isPackageInstalled(packageName)) {
                        Log.d(ProfilePictureView.TAG, gameEntry.name);
                        gameEntry.installed = true;
                        installedGames.add(gameEntry);
                    }
                }
            }
            if (!installedGames.isEmpty()) {
                // Example: two new installs worth 20 and 30 coins add 50 in one wallet update and
                // one dialog.
                int totalBonus = 0;
                for (GameEntry g : installedGames) {
                    totalBonus += g.coins;
                }
                coinWallet.addCoins(totalBonus);
                updateCoinsLabel();
                BonusCoinsDialog bonusCoinsDialog = new BonusCoinsDialog();
                bonusCoinsDialog.setRewardText(getString(R.string.youhavegot) + " " + totalBonus + " " + getString(R.string.coins));
                bonusCoinsDialog.show(getFragmentManager(), "installs");

                // The flags are saved only when something was paid; the whole array is serialized
                // again with its new installed values.
                String updateData = gson.toJson(entries);
                sharedpreferences.edit().putString("games_links_for_install", updateData).apply();

                if (Prefs.isSoundOn(getApplicationContext())) {
                    soundManager.playReward();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Unsolved progress is saved while elapsedSeconds still holds the shown time; both timers
        // are then cancelled and dropped before the activity finishes.
        if (!levelFinished) {
            saveLevelProgress();
        }
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        if (solutionTimer != null) {
            solutionTimer.cancel();
        }
        elapsedTimer = null;
        solutionTimer = null;
        animationFactory = null;
        finish();
        System.out.println("activity onbackpressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("activity destroyed = " + this);
        if (adView != null) {
            adView.destroy();
        }
        // The media player holds native resources, so it is released here; the other fields are
        // only dropped.
        if (backgroundMusic != null) {
            backgroundMusic.release();
            backgroundMusic = null;
        }
        elapsedTimer = null;
        solutionTimer = null;
        rewardedAd = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameplay_layout);

        // Level group and number come from the launching intent; loadLevel needs both, so they are
        // read before anything else.
        Bundle b = getIntent().getExtras();
        levelGroup = b.getString("com.waterpipe.plumber.levelgroup");
        levelNumber = b.getInt("com.waterpipe.plumber.levelnum");
        System.out.println("levelNumber = " + levelNumber);

        // On a failed load, loadLevel calls finish and board stays null, which the check below
        // catches.
        loadLevel();
        MyApplication.getGoogleApiClient(this).connect();
        achievements = new AchievementsManager(getApplicationContext());

        boardTable = (TableLayout) findViewById(R.id.wordsTblLayout);
        coinWallet = new Wallet("com.waterpipe.plumber", getApplicationContext());
        soundManager = SoundPlayer.getInstance(getApplicationContext());
        analyticsTracker = ((MyApplication) getApplication()).getTracker();


        if (board == null || board.getSegments() == null) {  // level could not be loaded
            finish();
        } else {
            animationFactory = new PipeAnimationFactory(getApplicationContext(),
                    board.getSegments().size());
            // layoutBoard reads measured sizes such as the banner height, so the board is built on
            // the first global layout; the listener removes itself so this runs once.
            boardTable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    boardTable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    layoutBoard();
                    // restoreBoardState must follow layoutBoard because it rotates and hides views
                    // that buildBoard creates.
                    restoreBoardState();
                    promptRating();
                    // A restored clock may already be past the limits, so the bonus is set
                    // directly: with a limit of 60, 75 saved seconds give bonus 2 and 130 give
                    // bonus 1.
                    if (elapsedSeconds >= levelData.getLimit() &&
                            elapsedSeconds < levelData.getLimit() * 2) {
                        valveBackground.setBackgroundResource(R.drawable.valvebg_7);
                        timeBonus = 2;
                    } else if (elapsedSeconds >= levelData.getLimit() * 2) {
                        valveBackground.setBackgroundResource(R.drawable.valvebg_12);
                        timeBonus = 1;
                    }

                }
            });

            constructHintButton = (Button) findViewById(R.id.constructHintButton);
            // Costs 25 coins per use while unsolved segments remain; with too few coins the video
            // dialog opens instead. Each returned HintStep turns a tile to its solved rotation and
            // marks it with the correct art.
            constructHintButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View src) {

                    achievements.unlock("CgkIzYfX5ckUEAIQAA");
                    if (!levelComplete && board.hasPendingSegments()) {
                        if (!coinWallet.canSpend(25)) {
                            showVideoDialog();
                        } else {
                            ArrayList<HintStep> steps = board.applyNextSegments();
                            for(HintStep s: steps) {
                                rotateTile(s.getRow(), s.getColumn(), s.getRotation());
                                setCorrectTileBackground(s.getRow(),s.getColumn());
                            }
                            logAdEvent("Hint", "" + levelNumber, "constructHint", 1);
                            logHintSpend("constructHint", 25);
                            coinWallet.spendCoins(25);
                            updateCoinsLabel();
                            updateHintButtons();
                            if (soundOn) {
                                soundManager.playHint();
                            }
                            // After the last segment is placed the button stays disabled even if
                            // coins remain.
                            if (!board.hasPendingSegments()) {
                                constructHintButton.setBackgroundResource(R.drawable.hint_construct_disabled);
                            }
                        }
                    }
                }
            });

            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            pointsButton = (Button)findViewById(R.id.points);

            removeHintButton = (Button) findViewById(R.id.removeHintButton);
            // Costs 50 coins and can be used once per level, which the board tracks; it clears the
            // empty tiles from view.
            removeHintButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View src) {

                    achievements.unlock("CgkIzYfX5ckUEAIQAA");

                    if (!levelComplete && !board.isEmptyHintUsed()) {
                        if (!coinWallet.canSpend(50)) {
                            showVideoDialog();
                        } else {
                            logAdEvent("Hint", "" + levelNumber, "removeHint", 1);
                            logHintSpend("removeHint", 50);
                            board.giveHint();
                            hideEmptyTiles();
                            removeHintButton.setBackgroundResource(R.drawable.hint_remove_disabled);
                            coinWallet.spendCoins(50);
                            updateCoinsLabel();
                            updateHintButtons();
                            if (soundOn) {
                                soundManager.playHint();
                            }
                        }
                    }
                }
            });

            coinsButton = (Button) findViewById(R.id.coinsButton);
            coinsButton.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 18));
            // Tapping the coin count offers a video for coins, except once the level is solved.
            coinsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View src) {
                    if (!levelComplete) {
                        showVideoDialog();
                    }
                }
            });

            soundButton = (Button) findViewById(R.id.sound_btn);

            // The stored sound setting decides both the button art and soundOn, which gates every
            // effect and the water sound.
            if (Prefs.isSoundOn(getApplicationContext())) {
                soundButton.setBackgroundResource(R.drawable.sound_on);
                soundOn = true;
            } else {
                soundButton.setBackgroundResource(R.drawable.sound_off);
                soundOn = false;
            }

            // Turning sound off stops the water sound at once; turning it on does not restart it,
            // since it only starts with the next solution animation.
            soundButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View src) {

                    if (soundOn) {
                        soundOn = false;
                        soundButton.setBackgroundResource(R.drawable.sound_off);
                        Prefs.setSoundOn(getApplicationContext(),false);
                        if (backgroundMusic != null && backgroundMusic.isPlaying()) {
                            backgroundMusic.stop();
                        }
                    } else {
                        soundOn = true;
                        soundButton.setBackgroundResource(R.drawable.sound_on);
                        Prefs.setSoundOn(getApplicationContext(),true);
                    }
                }
            });

            // Water sound played during the solution animation; advanceToNextLevel releases it and
            // creates a new one for each level.
            backgroundMusic = MediaPlayer.create(this, R.raw.water);

            // Interstitial shown between levels by maybeShowInterstitial; the first request starts
            // now.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.my_ad_unit_id));
            loadInterstitial();
            initAds();

            // Starts a video only when some network has one ready; adPending then blocks tile taps
            // until an ad callback clears it. The dialog is closed in every case.
            watchVideoListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hasAdAvailable()) {
                        adPending = true;
                        showAd();
                    }
                    if(videoAdDialog != null && videoAdDialog.isAdded()) {
                        videoAdDialog.dismiss();
                    }
                }
            };

            // Shares the store link through the Facebook feed dialog when online; a successful
            // share pays 50 coins through FacebookShareCallback.
            shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MainMenu.isNetworkAvailable(getApplicationContext())) {
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.waterpipe.plumber"))
                                .setShareHashtag(new ShareHashtag.Builder().setHashtag("Plumber Connect Pipe").build()).build();
                        ShareDialog shareDialog = new ShareDialog(PlumberGamePlay.this);
                        // A new callback manager for each share, kept in shareManager so
                        // onActivityResult can hand it the dialog's result.
                        shareManager = CallbackManager.Factory.create();
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            shareDialog.show(content, ShareDialog.Mode.FEED);
                            shareDialog.registerCallback(shareManager, new PlumberGamePlay.FacebookShareCallback());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // levelState is read once here and kept as the state before play, which isLevelPassed
            // relies on.
            levelStore = ProgressManager.getInstance(getApplicationContext());
            levelState = levelStore.getLevelState(levelNumber - 1);
            System.out.println("coins__ levelState = " + levelState.toString());
            updateCoinsLabel();
        }
    }


    /**
     * Requests the next AdMob video; called when one has just opened, so another can load for a
     * later dialog.
     */
    private void addTestDevice() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        rewardedAd.loadAd(request);
        System.out.println("-------------devtester-log: Đây là gi? -------- ");

    }

    /**
     * Requests an interstitial; called once at creation and again by maybeShowInterstitial when
     * none is loaded or loading.
     */
    private void loadInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(request);
        Log.i("My Ad:", "Request...");
        System.out.println("-------------devtester-log: Request Interstitial ------------ ");
    }

    /**
     * Prepares the three rewarded sources that hasAdAvailable and showAd use: the AdMob video
     * unit, Vungle with its event listener, and Unity Ads.
     */
    protected void initAds() {
        rewardedAd = new InterstitialAd(this);
        rewardedAd.setAdUnitId(getString(R.string.video_ad_unit_id));
        vungleAds.init(this, getString(R.string.vungle_app_id));
        vungleAds.setEventListeners(new VungleEventListener());

        // The AdMob video listener. onAdOpened grants the reward and loads the next ad. onAdClosed
        // clears the dialog and pending flags.
        rewardedAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                logAdEvent("Hand_Mediation", "AdMob", "rewarded", 1);
                grantLevelReward();
                addTestDevice();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                setVideoDialogOpen(false);
                adPending = false;

            }
        });
        UnityAdsListener listener = new UnityAdsListener();
        // An already initialized Unity SDK only gets this instance's listener, so its callbacks
        // reach this activity; otherwise the SDK is initialized with that listener.
        if (SdkProperties.isInitialized()) {
            UnityAds.setListener(listener);
        } else {
            UnityAds.initialize(this, getString(R.string.unity_ad_id), listener);
        }

    }

    /**
     * Maps Vungle callbacks onto the shared reward flow; only onAdStart and onAdEnd change state,
     * and the rest only log.
     */
    private class VungleEventListener implements EventListener {

        @Override
        public void onAdEnd(final boolean wasSuccessfulView, boolean wasClicked) {
            Log.i("VUNGLE", "onAdEnd");
            // A full view pays like any rewarded video. A skipped view pays nothing, but a level
            // solved during this visit still moves on; that step is posted to the UI thread
            // because it rebuilds views.
            if (wasSuccessfulView) {
                logAdEvent("Hand_Mediation", "Vungle", "rewarded", 1);
                rewardCoinsAndRefresh();

            } else {    // video skipped
                System.out.println("activity recreate");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLevelPassed()) {
                            advanceToNextLevel();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdStart() {
            Log.i("VUNGLE", "onAdStart");
            setVideoDialogOpen(false);
            adPending = false;
        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.i("VUNGLE", "onAdUnavailable");
        }

        @Override
        public void onAdPlayableChanged(boolean playable) {
            Log.i("VUNGLE", "onAdPlayableChanged " + playable);
        }

        @Override
        public void onVideoView(boolean completedView, int watchedTime, int totalTime) {
            Log.i("VUNGLE", "onVideoView " + completedView);
        }
    }



    /**
     * Keeps a single clock running by cancelling any previous one; the first tick fires at once
     * and then every 1000 ms.
     */
    protected void startElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        elapsedTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The increment runs on the timer thread, while the bonus check is posted to the
                // UI thread with the count of this tick, so a late check still sees its own tick.
                final int seconds = ++elapsedSeconds;
                System.out.println("TIMER = " + elapsedSeconds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Equality tests mean each threshold lowers the bonus once: with a limit
                        // of 30, tick 30 takes it from 3 to 2 and tick 60 from 2 to 1.
                        if (seconds == levelData.getLimit()) {
                            valveBackground.setBackgroundResource(R.drawable.valvebg_7);
                            timeBonus--;
                        } else if (seconds == levelData.getLimit() * 2) {
                            valveBackground.setBackgroundResource(R.drawable.valvebg_12);
                            timeBonus--;
                        }
                        // A tick that would leave the bonus at 0 sets it back to 1.
                        if (timeBonus == 0) {
                            timeBonus = 1;
                        }
                    }
                });

            }
        };
        elapsedTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Creates the watch-video dialog once and reuses it; its mode is set on each show from whether
     * any network has an ad ready.
     */
    public void showVideoDialog() {
        if (!videoDialogOpen) {
            if (videoAdDialog == null) {
                videoAdDialog = new WatchVideoDialog();
                videoAdDialog.setWatchVideoListener(watchVideoListener);
                videoAdDialog.setShareListener(shareListener);
            }
            System.out.println("watchVideoBug is added" + videoAdDialog.isAdded());

            videoAdDialog.setWatchVideoMode(hasAdAvailable());
            // show throws IllegalStateException once the activity has saved its state; the
            // exception is ignored, and videoDialogOpen is set either way.
            try {
                videoAdDialog.show(getFragmentManager(), "watchVideoDialog");
            } catch (IllegalStateException e) {
            }
            videoDialogOpen = true;
        }
    }



    /**
     * Only the art changes here, and the click handlers repeat the coin and board checks.
     * Construct needs 25 coins and pending segments; remove needs 50 coins and an unused hint.
     */
    public void updateHintButtons() {
        if (coinWallet.canSpend(25) && board.hasPendingSegments()) {
            constructHintButton.setBackgroundResource(R.drawable.hint_construct);
        } else {
            constructHintButton.setBackgroundResource(R.drawable.hint_construct_disabled);
        }
        if (coinWallet.canSpend(50) && !board.isEmptyHintUsed()) {
            removeHintButton.setBackgroundResource(R.drawable.hint_remove);
        } else {
            removeHintButton.setBackgroundResource(R.drawable.hint_remove_disabled);
        }

    }


    /**
     * Pays for a rewarded video from AdMob or Unity. If the level was solved during this visit,
     * the reward is timeBonus times ten, for example 30 coins at bonus 3, and play moves to the
     * next level; otherwise the reward is a flat 10 coins.
     */
    public void grantLevelReward() {
        setVideoDialogOpen(false);
        if (soundOn) {
            soundManager.playReward();
        }
        if (isLevelPassed()) {
            achievements.unlock("CgkIzYfX5ckUEAIQCA");
            // Clearing resultPending keeps onResume from reopening the result of the level being
            // left.
            resultPending = false;
            System.out.println("coins__ = " + timeBonus);
            coinWallet.addCoins(timeBonus * 10);
            Toast.makeText(this, getString(R.string.youhavegot) + " " + timeBonus * 10 + " " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();

            advanceToNextLevel();
        } else {
            achievements.unlock("CgkIzYfX5ckUEAIQCg");
            coinWallet.addCoins(10);
            Toast.makeText(this, getString(R.string.youhavegot) + " 10 " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
        }
        updateCoinsLabel();
    }

    /**
     * Vungle's version of grantLevelReward, posted to the UI thread because it touches views and
     * toasts; the amounts match: timeBonus times ten after a pass, otherwise 10.
     */
    private void rewardCoinsAndRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVideoDialogOpen(false);
                if (soundOn) {
                    soundManager.playReward();
                }
                if (isLevelPassed()) {
                    coinWallet.addCoins(timeBonus * 10);
                    achievements.unlock("CgkIzYfX5ckUEAIQCg");
                    resultPending = false;
                    Toast.makeText(PlumberGamePlay.this, getString(R.string.youhavegot) + " " + timeBonus * 10 + " " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
                    advanceToNextLevel();
                } else {
                    coinWallet.addCoins(10);
                    achievements.unlock("CgkIzYfX5ckUEAIQCg");
                    Toast.makeText(PlumberGamePlay.this, getString(R.string.youhavegot) + " 10 " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
                }
                updateCoinsLabel();
            }
        });

    }

    /**
     * True only when this level was UNLOCKED at load time and the store now holds another state,
     * meaning it was solved during this visit. A replay of a level that already had points never
     * counts.
     */
    protected boolean isLevelPassed() {
        System.out.println("level_passed mLevelState = " + levelState);
        System.out.println("level_passed LSM.getLevelState = " + levelStore.getLevelState(levelNumber - 1));
        return (levelState == ProgressManager.LevelState.UNLOCKED &&
                levelStore.getLevelState(levelNumber - 1) != ProgressManager.LevelState.UNLOCKED);
    }

    public void setVideoDialogOpen(boolean open) {
        videoDialogOpen = open;
    }

    /**
     * Board layout and seconds are saved only while the store still shows the level as unsolved.
     */
    protected void saveLevelProgress() {
        if (levelStore.getLevelState(levelNumber - 1) == ProgressManager.LevelState.UNLOCKED) {
            board.saveState(getApplicationContext(), elapsedSeconds);
        }
    }

    /**
     * Marks a tile placed by the construct hint; the valve uses its image and the other shapes
     * their background. Shapes not listed keep their art.
     */
    private void setCorrectTileBackground(int i, int j) {
        switch (board.getTile(i, j).getShape()) {
            case TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_tube);
                break;
            case ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_angle);
                break;
            case DOUBLE_TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_double_tube);
                break;
            case DOUBLE_ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_double_angle);
                break;
            case VALVE:
                tileViews[i][j].setImageResource(R.drawable.correct_valve);
                break;

        }
    }

    /**
     * Moves to the next level inside the same activity; beyond level 560 the game-over screen
     * opens instead. Otherwise the level is loaded and laid out, any saved progress for it is
     * restored, and the flags and clock are reset.
     */
    public void advanceToNextLevel() {
        levelNumber++;
        if (levelNumber > 560) {
            startActivity(new Intent(this, GameOverActivity.class));
            finish();
        } else {
            if (backgroundMusic != null) {
                backgroundMusic.release();
            }
            backgroundMusic = MediaPlayer.create(this, R.raw.water);
            levelFinished = false;
            loadLevel();
            layoutBoard();
            updateCoinsLabel();
            animationFactory = new PipeAnimationFactory(getApplicationContext(), board.getSegments().size());
            levelState = levelStore.getLevelState(levelNumber - 1);
            // Seconds are reset before restoreBoardState, which replaces them with the saved value
            // for a partly played level.
            elapsedSeconds = 0;
            restoreBoardState();
            promptRating();
            // buildBoard set the bonus back to 3; a restored clock past a limit lowers it here, as
            // in onCreate.
            if (elapsedSeconds >= levelData.getLimit() &&
                    elapsedSeconds < levelData.getLimit() * 2) {
                valveBackground.setBackgroundResource(R.drawable.valvebg_7);
                timeBonus = 2;
            } else if (elapsedSeconds >= levelData.getLimit() * 2) {
                valveBackground.setBackgroundResource(R.drawable.valvebg_12);
                timeBonus = 1;
            }
            levelComplete = false;
            resultShown = false;
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }
            elapsedTimer = null;
            startElapsedTimer();
        }
    }
    /**
     * Before the win animation, every frozen tile is unfrozen and given its plain art back, which
     * replaces the hint marking.
     */
    private void unfreezeTiles() {
        Log.i("Freezed:", "Unfreeze " + boardHeight + " " + boardWidth);
        for (int i = 0; i < rowCount; i++)
            for (int j = 0; j < columnCount; j++) {
                if (board.isFrozen(i, j)) {
                    resetTileBackground(i, j);
                }
            }
    }

    /**
     * Mirror of setCorrectTileBackground that uses the normal drawables; it also unfreezes the
     * tile on the board.
     */
    private void resetTileBackground(int i, int j) {
        board.unfreeze(i, j);
        switch (board.getTile(i, j).getShape()) {
            case TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe1);
                break;
            case ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe90_1);
                break;
            case DOUBLE_TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.cross1);
                break;
            case DOUBLE_ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe290_1);
                break;
            case VALVE:
                tileViews[i][j].setImageResource(R.drawable.valve1);
                break;
        }
    }

    /**
     * Counts level starts past level 16 in preferences and offers the rating dialog on every fifth
     * count, unless the app is marked rated. A stored 0 counts as 1, so the first call saves 2; a
     * stored 5 shows the dialog and saves 6.
     */
    protected void promptRating() {
        if (levelNumber > 16) {
            SharedPreferences sharedPref = getSharedPreferences("com.waterpipe.plumber.RATE_NAME", Context.MODE_PRIVATE);
            int rateLikeCounter = sharedPref.getInt("com.waterpipe.plumber.FREC_PREF", 0);
            if (rateLikeCounter == 0) {
                rateLikeCounter = 1;
            }
            System.out.println("FREQUENCY = rate_like_counter " + rateLikeCounter);
            if (rateLikeCounter % 5 == 0) {
                // The liked and invited flags are only read and logged; only rated affects the
                // dialog.
                boolean liked = sharedPref.getBoolean("com.waterpipe.plumber.APP_LIKED", false);
                boolean rated = sharedPref.getBoolean("com.waterpipe.plumber.APP_RATED", false);
                boolean invited = sharedPref.getBoolean("com.waterpipe.plumber.APP_INVITED", false);
                System.out.println("FREQUENCY = liked " + liked);
                System.out.println("FREQUENCY = rate " + rated);
                System.out.println("FREQUENCY = invite " + invited);

                if (!rated) {
                    if (rateLikeCounter % 5 == 0) {
                        if (!isFinishing()) {
                            RateDialog.showRateDialog(this);
                        }
                    }
                }
            }
            rateLikeCounter = rateLikeCounter + 1;
            sharedPref.edit().putInt("com.waterpipe.plumber.FREC_PREF", rateLikeCounter).apply();
        }
    }

    /**
     * GameFlags.levelsWithoutAd is shared between screens and grows by one per solved level. From
     * 2 upward, a loaded interstitial is shown and the count resets. Without one, the count keeps
     * growing so the next solve tries again, and a load starts unless one is already running.
     */
    private void maybeShowInterstitial() {
        System.out.println("FREQUENCY = mLevelsWithoutAd " + GameFlags.levelsWithoutAd);
        GameFlags.levelsWithoutAd++;
        if (GameFlags.levelsWithoutAd >= 2) {
            if (interstitialAd.isLoaded()) {
                Log.i("My\u00A0Ad:", "Next Question: Loaded");
                interstitialAd.show();
                GameFlags.levelsWithoutAd = 0;
            } else {
                Log.i("My\u00A0Ad:", "Next Question: Failed");
                if (!interstitialAd.isLoading()) {
                    loadInterstitial();
                } else {
                    Log.i("My\u00A0Ad:", "Next Question: Is Already Loading");
                }
            }
        }
    }


    @SuppressLint("WrongViewCast")
    protected void layoutBoard() {

        // The panels take fixed shares of the screen, 15% at the top and 16% at the bottom; the
        // board gets the rest minus the banner's measured height.
        refreshScreenMetrics();
        topPanelHeight = ScreenUtil.heightPercent(15.f);
        int bottomPanelHeight = ScreenUtil.heightPercent(16);
        boardHeight = ScreenUtil.getScreenHeight() - topPanelHeight - bottomPanelHeight - adView.getHeight();
        boardWidth = ScreenUtil.getScreenWidth();

        //Top panel
        View topPanel = findViewById(R.id.topPanel);
        ViewGroup.LayoutParams topPanelParams = topPanel.getLayoutParams();
        topPanelParams.height = topPanelHeight;

        //bottomPanel
        View bottomPanel = findViewById(R.id.hintButtonsLayout);
        ViewGroup.LayoutParams bottomPanelParams = bottomPanel.getLayoutParams();
        bottomPanelParams.height = bottomPanelHeight;

        //Board
        ViewGroup.LayoutParams boardParams = boardTable.getLayoutParams();
        boardParams.height = boardHeight;

        // Picks the largest square tile that fits. For a 1000 by 720 px board with 7 rows and 5
        // columns, rows allow 142 and columns 144; 144×7 = 1008 exceeds 1000, so the tile is 142,
        // and 142×5 = 710 fits the width. With 5 rows, 200×5 = 1000 is wider than 720, so 144 is
        // used.
        int heightPerRow = boardHeight / rowCount;
        int widthPerColumn = boardWidth / columnCount;
        if (widthPerColumn * rowCount <= boardHeight && heightPerRow * columnCount <= boardWidth) {
            tileSize = Math.max(heightPerRow, widthPerColumn);
        } else if (widthPerColumn * rowCount <= boardHeight) {
            tileSize = widthPerColumn;
        } else {
            tileSize = heightPerRow;
        }
        // buildBoard needs tileSize, so it runs only after the size is chosen.
        buildBoard();

        RelativeLayout.LayoutParams pointsButtonParams = (RelativeLayout.LayoutParams) pointsButton.getLayoutParams();
        RelativeLayout.LayoutParams coinsButtonParams = (RelativeLayout.LayoutParams) coinsButton.getLayoutParams();
        pointsButtonParams.height= ScreenUtil.heightPercent(14.f);
        pointsButtonParams.width= ScreenUtil.widthPercent(25.f);
        Typeface numbersTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DimboRegular.ttf");
        // The points badge shows the total points from the progress store.
        int point = levelStore.getPoints();
        pointsButton.setText(String.valueOf(point));
        pointsButton.setTypeface(numbersTypeface);
        coinsButton.setTypeface(numbersTypeface);
        coinsButton.setPadding(0, ScreenUtil.heightPercent(2),0,0);
        pointsButton.setPadding(0, ScreenUtil.heightPercent(1), ScreenUtil.widthPercent(1),0);
        pointsButton.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 18));
        coinsButtonParams.height= ScreenUtil.heightPercent(9.f);
        coinsButtonParams.width= ScreenUtil.widthPercent(25.f);
        pointsButtonParams.leftMargin= ScreenUtil.widthPercent(5.f);
        coinsButtonParams.rightMargin= ScreenUtil.widthPercent(8.f);
        coinsButtonParams.bottomMargin= ScreenUtil.heightPercent(4.f);


            LinearLayout.LayoutParams soundButtonParams = (LinearLayout.LayoutParams)soundButton.getLayoutParams();
            LinearLayout.LayoutParams hintButton1Params = (LinearLayout.LayoutParams)removeHintButton.getLayoutParams();
            LinearLayout.LayoutParams hintButton2Params = (LinearLayout.LayoutParams)constructHintButton.getLayoutParams();
            soundButtonParams.height = soundButtonParams.width = ScreenUtil.heightPercent(13.0f);

            int heightHintButton = ScreenUtil.heightPercent(15.0f);
            int widthHintButton = ScreenUtil.widthPercent(28.0f);
            // The sound button, its 4% left margin and this right margin together fill one third
            // of the screen width.
            int rightMargin = (ScreenUtil.getScreenWidth() / 3- ScreenUtil.heightPercent(13.0f)-ScreenUtil.widthPercent(4.0f));
            // Each hint button is centred in its own third: at 720 px the third is 240 and the
            // button about 201, so side is 19 and the right margin 38.
            int side = (ScreenUtil.getScreenWidth() /3 - widthHintButton)/2;
            hintButton1Params.height = hintButton2Params.height = heightHintButton;
            hintButton1Params.width = hintButton2Params.width = widthHintButton;
            soundButtonParams.rightMargin = rightMargin;
            soundButtonParams.leftMargin = ScreenUtil.widthPercent(4.0f);
            soundButtonParams.topMargin =ScreenUtil.heightPercent(2.0f);
            hintButton1Params.rightMargin =side * 2;
            hintButton2Params.rightMargin = side * 2;
    }

    /**
     * Same measurement as onResume, repeated so layoutBoard works from the current display size.
     */
    private void refreshScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenUtil.initScreenSize(displayMetrics.widthPixels,
                displayMetrics.heightPixels);
    }

    /**
     * Reads the file at levels/<group>/<number>.txt and builds a new PipeBoard and rotations array
     * sized to its rows and columns. The level label is set first, whether or not loading
     * succeeds. On failure the activity finishes, and the previous board and counts stay in place.
     */
    protected void loadLevel() {
        String fileName = "levels/"+ levelGroup + "/" + levelNumber + ".txt";
        LevelLoader levelLoader = new LevelLoader(this,fileName);
        Log.i("FILENAME= ", "\\levels\\"+ levelGroup + "\\" + levelNumber + ".txt");

        Typeface numbersTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DimboRegular.ttf");
        TextView levelText = (TextView) findViewById(R.id.level_number);
        levelText.setTypeface(numbersTypeface);
        levelText.setText(String.format(getString(R.string.level_word), levelNumber));
        levelText.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 26));
        if (levelLoader.load()) {
            levelData = levelLoader.createLevel();
            board = new PipeBoard(levelData.getGrid(), levelData.getSegments(),
                    levelData.getRows(),levelData.getCols());
            columnCount = levelData.getCols();
            rowCount = levelData.getRows();
            Log.i("gameWidth = ", "" + columnCount);
            Log.i("gameHeight = ", "" + rowCount);
            rotations = new Integer[rowCount][columnCount];
        } else {
            finish();
        }
    }

    protected void updateCoinsLabel() {
        coinWallet.loadCoins();
        coinsButton.setText(String.valueOf(coinWallet.getCoins()));
    }

    /**
     * For a level not yet solved, restores the saved board and seconds, then replays the hints
     * already bought without charging: the empty-tile hint hides those tiles again, and the
     * construct hint re-places its leading segments. The hint art is refreshed either way.
     */
    protected void restoreBoardState() {
        if (levelStore.getLevelState(levelNumber  - 1) == ProgressManager.LevelState.UNLOCKED) {
            board.loadState(getApplicationContext());
            elapsedSeconds = board.getSeconds();
            if (board.isEmptyHintUsed()) {
                board.giveHint();
                hideEmptyTiles();
            }
            if (board.isConstructPathHintUsed()) {
                ArrayList<HintStep> steps = board.applyLeadingSegments();
                for(HintStep s: steps) {
                    rotateTile(s.getRow(), s.getColumn(), s.getRotation());
                    setCorrectTileBackground(s.getRow(),s.getColumn());
                }
            }
        }
        updateHintButtons();
    }



    /**
     * Records a finished level; index levelNumber - 1 is this level and levelNumber the next. A
     * replay overwrites existing points with the new bonus, and a locked next level is unlocked
     * and saved as current. A first solve logs analytics, adds timeBonus coins and stores the
     * points. Example: a first solve of level 5 at bonus 2 writes 2 points at index 4, unlocks
     * index 5, saves current level 6 and adds 2 coins.
     */
    protected void saveLevelResult() {
        ProgressManager.LevelState nextLevState = levelStore.getLevelState(levelNumber);
        ProgressManager.LevelState prevLevelState = levelStore.getLevelState(levelNumber - 1);
        if (prevLevelState == ProgressManager.LevelState.POINTS1 ||
                prevLevelState == ProgressManager.LevelState.POINTS2  ||
                prevLevelState == ProgressManager.LevelState.POINTS3) {
            levelStore.setLevelPoints(levelNumber - 1, timeBonus);
        }

        if (nextLevState == ProgressManager.LevelState.LOCKED) {
            Prefs.saveCurrentLevel(getApplicationContext(),levelNumber + 1);
            levelStore.setLevelState(levelNumber, ProgressManager.LevelState.UNLOCKED);
        }
        if (prevLevelState == ProgressManager.LevelState.UNLOCKED) {

            logLevelTime();
            logLevelUp();
            System.out.println("coinsCount = " + timeBonus);
            coinWallet.addCoins(timeBonus);
            levelStore.setLevelPoints(levelNumber - 1, timeBonus);
            board.saveDefaults(getApplicationContext());
        }
    }



    /**
     * Ends a level. It stops the clock so timeBonus is fixed, and saves the result before
     * animating so progress survives leaving mid-animation. It then lights the path one node per
     * animation period, starting at index n.
     */
    protected void animateSolution(final ArrayList<PathNode> path, int n) {

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }

        logPackCompleted(levelNumber);
        levelComplete = true;
        saveLevelResult();

        // The else-if order means only the highest point tier reached unlocks in this call.
        if(levelStore.getPoints() >= 1000) {
            achievements.unlock("CgkIzYfX5ckUEAIQBQ");
        } else if(levelStore.getPoints() >= 500) {
            achievements.unlock("CgkIzYfX5ckUEAIQBA");
        } else if(levelStore.getPoints() >= 100) {
            achievements.unlock("CgkIzYfX5ckUEAIQAw");
        } else if(levelStore.getPoints() >= 50) {
            achievements.unlock("CgkI4-z17dwYEAIQAQ");
        } else if(levelStore.getPoints() >= 20) {
            achievements.unlock("CgkIzYfX5ckUEAIQAQ");
        }

        final int pathSize = path.size();
        // Path tiles are snapped to fixed orientations before TileAnimator runs on them.
        setPipeRotations(path);
        if (path.size() >= 40) {
            achievements.unlock("CgkIzYfX5ckUEAIQAg");
        }
        tileAnimators = new TileAnimator[pathSize];
        if (backgroundMusic != null && soundOn) {
            backgroundMusic.start();
        }
        animationFactory = new PipeAnimationFactory(getApplicationContext(), board.getSegments().size());
        // n lets the animation start part-way along the path; the shown caller passes 0.
        animationIndex = n;
        solutionTimer = new Timer();
        // The timer thread stops its own timer; the UI thread may have cleared the field by then.
        final Timer animationTimer = solutionTimer;
        TimerTask animationTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks past the end of the path only advance the index, which leaves a
                        // tail of five periods after the last tile before the result.
                        if (animationIndex < tileAnimators.length) {

                            //Animate
                            new TileAnimator(
                                    animationFactory,
                                    path.get(animationIndex),
                                    rotations, tileViews,timeBonus, valveBackground).start();
                        }
                        animationIndex++;
                    }
                });

                // Once every path node has been started, the water sound stops.
                if (animationIndex >= pathSize) {
                    if (backgroundMusic != null && backgroundMusic.isPlaying()) {
                        backgroundMusic.stop();
                    }
                }

                // Example: a 12-node path stops its timer once the index reaches 17; the UI thread
                // then pauses 200 ms, may show the interstitial and opens the result dialog.
                if (animationIndex >= pathSize + 5) {
                    animationTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            maybeShowInterstitial();
                            showResultDialog();

                            solutionTimer = null;
                        }
                    });
                }
            }
        };
        solutionTimer.schedule(animationTask, 0, animationFactory.getAnimationDuration());
    }

    /**
     * Rebuilds the TableLayout row by row with tileSize squares. Cells that are not empty tubes
     * get art from pipeDrawables by piece code and listen for taps. The valve cell is wrapped in a
     * RelativeLayout that stacks valveBackground under the valve view and resets timeBonus to 3;
     * other cells go straight into the row.
     */
    protected void buildBoard() {
        tileViews = new ImageView[rowCount][columnCount];
        boardTable.removeAllViews();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < columnCount; j++) {
                tileViews[i][j] = new ImageView(this);
                if (board.getTile(i, j).getShape() != PieceShape.EMPTY_TUBE) {
                    tileViews[i][j].setBackgroundResource(
                            pipeDrawables[board.getTile(i, j).getPieceCode() - 1]);
                    if (board.getTile(i, j).getShape() == PieceShape.VALVE) {
                        RelativeLayout valveProgressView = new RelativeLayout(this);
                        valveBackground = new ImageView(this);
                        valveBackground.setBackgroundResource(R.drawable.valvebg_1);
                        timeBonus = 3;

                        tileViews[i][j].setBackgroundResource(R.drawable.valve1);
                        valveProgressView.addView(valveBackground, tileSize, tileSize);
                        valveProgressView.addView(tileViews[i][j], tileSize, tileSize);
                        row.addView(valveProgressView, tileSize, tileSize);
                    }
                    tileViews[i][j].setOnClickListener(this);
                }
                // Valve views were already added through their wrapper, and adding them again
                // would give a view two parents.
                if (board.getTile(i, j).getShape() != PieceShape.VALVE) {
                    row.addView(tileViews[i][j], tileSize, tileSize);
                }
            }
            boardTable.addView(row);
        }
        initRotations();
    }

    /**
     * Hides every EMPTY-type tile and plays the fade-out; the work is posted to the UI thread, so
     * callers on any thread can use it.
     */
    public void hideEmptyTiles() {
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.hide);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (board.getTile(i, j).getType() == PieceType.EMPTY) {
                            Log.i("Hint", i + " " + j + " " + tileViews[i][j].getVisibility());
                            tileViews[i][j].clearAnimation();
                            tileViews[i][j].setVisibility(View.INVISIBLE);
                            tileViews[i][j].startAnimation(fadeOut);
                        }
                    }
                }
            }
        });
    }

    /**
     * Animates the view to a rotation and records it in rotations, keeping the two in step.
     */
    protected void rotateTile(int i, int j, int rotation) {
        animateRotation(tileViews[i][j], rotation);
        rotations[i][j] = rotation;
    }

    /**
     * Values 0 to 3 animate one quarter turn over 500 ms into that position; for example, 2 turns
     * from 90° to 180°, and 0 animates 270° to 360° as the wrap from 3. fillAfter keeps the end
     * angle. Any other value is taken as degrees and applied instantly.
     */
    protected void animateRotation(View tileView, int rotation) {
        tileView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RotateAnimation rotateAnimation;
        switch (rotation) {
            case 0:
                rotateAnimation = new RotateAnimation(270.f, 360.f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                break;
            case 1:
                rotateAnimation = new RotateAnimation(0.f, 90.f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                break;
            case 2:
                rotateAnimation = new RotateAnimation(90.f, 180.f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                break;
            case 3:
                rotateAnimation = new RotateAnimation(180.f, 270.f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                break;
            default:
                // set the final angle at once, keeping the background drawable
                ImageView imageView = ((ImageView) tileView);
                imageView.setImageResource(android.R.color.transparent);
                Drawable drawable = tileView.getBackground();
                tileView.setBackgroundResource(0);
                // 360 becomes 0, so setPipeRotations' call clears any earlier animated angle and
                // leaves the view's own rotation property in charge.
                int degree = rotation == 360 ? 0 : rotation;
                RotateAnimation ra = new RotateAnimation(0, degree,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                ra.setDuration(0);
                ra.setRepeatCount(0);
                ra.setFillAfter(true);               // keep rotation after animation

                tileView.startAnimation(ra);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tileView.setBackground(drawable);
                } else {
                    tileView.setBackgroundDrawable(drawable);
                }
                return;
        }
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        tileView.startAnimation(rotateAnimation);
    }


    /**
     * Handles taps on tiles and does nothing while an ad is pending. Before a win, it finds the
     * tapped cell, advances its quarter count and asks the board to rotate. After a win, a tap
     * skips the rest of the animation and opens the result.
     */
    @Override
    public void onClick(View view) {
        if (!adPending) {
            if (!levelFinished) {
                int i = 0;
                int j = 0;
                boolean found = false;
                for (i = 0; i < rowCount; i++) {
                    for (j = 0; j < columnCount; j++) {
                        if (view.equals(tileViews[i][j])) {
                            found = true;
                            // Tiles frozen by the construct hint do not turn, except the valve.
                            if (board.isFrozen(i, j) &&
                                    board.getTile(i, j).getShape() != PieceShape.VALVE) {
                                return;
                            } else {
                                Log.i("ij", i + " " + board.getTile(i, j));
                                rotations[i][j] = (rotations[i][j] + 1) % 4;
                                break;
                            }

                        }
                    }
                    if (found) {
                        break;
                    }
                }
                // A view not found in the grid falls back to cell (0,0).
                if (!found) {
                    i = 0;
                    j = 0;
                }
                // The array was advanced before rotate, so ROTATED animates to the new quarter; on
                // PATH_FOUND, setPipeRotations sets the orientation instead.
                RotateResult result = board.rotate(i, j);
                if (result == RotateResult.ROTATED) {
                    animateRotation(view, rotations[i][j]);
                }
                if (result == RotateResult.PATH_FOUND) {
                    Log.i("You win is ", "true");
                    unfreezeTiles();
                    ArrayList<PathNode> path = board.getPath();
                    for (PathNode node : path) {
                        Log.i("PATH : ", node.shape + " " + node.direction + "  rotation: " + board.getTile(node.row, node.column).getRotation() + " " + rotations[node.row][node.column]);
                    }
                    // levelFinished is set before animating, so further taps open the result
                    // rather than rotate tiles.
                    levelFinished = true;
                    animateSolution(path, 0);
                }
                if (result == RotateResult.NO_PATH_FOUND) {
                    Log.i("You win is ", "false");
                }
            } else {
                if (solutionTimer != null) {
                    solutionTimer.cancel();
                }
                solutionTimer = null;
                showResultDialog();
            }
        }
    }

    /**
     * Stops the water sound on every call but opens the dialog only once per level.
     */
    protected void showResultDialog() {
        if (backgroundMusic != null && backgroundMusic.isPlaying()) {
            backgroundMusic.stop();
        }
        if (!resultShown) {
            resultShown = true;
            LevelResultDialog.show(this, levelNumber, levelState, timeBonus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        // Forwarding lets the Facebook share dialog report its outcome to FacebookShareCallback.
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Snaps each path tile to its final orientation, handling every node but the last because
     * double angles read the next node's direction. Non-valve views first get a 360 call that
     * clears their animated angle. Then, for connected nodes, the node's direction and shape set
     * the view's rotation; for example, a TUBE with direction LEFT is turned 90°. Double tubes
     * also switch between cross1 and cross1_back depending on whether their quarter count is even.
     */
    public void setPipeRotations(ArrayList<PathNode> path) {
        System.out.println("SETIMAGEROTATIONS__");
        for (int i = 0; i < path.size() - 1; i++) {

            PathNode currentNode = path.get(i);
            PathNode nextNode = path.get(i + 1);
            int x = currentNode.row;
            int y = currentNode.column;
            if (currentNode.shape != PieceShape.VALVE) {
                animateRotation(tileViews[x][y], 360);
            }

            if (currentNode.connected) {
                switch (currentNode.direction) {
                    case LEFT:
                        switch (currentNode.shape) {
                            case TUBE:
                                tileViews[x][y].setRotation(90.f);

                                break;
                            case ANGLE:
                                // Only some quarter counts set an angle here; others keep the
                                // view's current rotation property.
                                if (rotations[x][y] == 2) {
                                    tileViews[x][y].setRotation(180.f);
                                } else if (rotations[x][y] == 3) {
                                    tileViews[x][y].setRotation(270.f);
                                }
                                break;
                            case DOUBLE_TUBE:
                                if (rotations[x][y] == 0 || rotations[x][y] == 2) {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1);
                                } else {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1_back);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                // A double angle's orientation depends on where the flow goes
                                // next, which the following node's direction gives.
                                switch (nextNode.direction) {
                                    case UP:
                                        tileViews[x][y].setRotation(0.f);
                                        break;
                                    case DOWN:
                                        tileViews[x][y].setRotation(90.f);
                                }
                                break;
                        }
                        break;
                    case RIGHT:
                        switch (currentNode.shape) {
                            case TUBE:
                                tileViews[x][y].setRotation(-90.f);
                                break;
                            case ANGLE:
                                if (rotations[x][y] == 1) {
                                    tileViews[x][y].setRotation(90.f);
                                }
                                break;
                            case DOUBLE_TUBE:
                                tileViews[x][y].setRotation(180.f);
                                if (rotations[x][y] == 0 || rotations[x][y] == 2) {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1);
                                } else {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1_back);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextNode.direction) {
                                    case UP:
                                        tileViews[x][y].setRotation(270.f);
                                        break;
                                    case DOWN:
                                        tileViews[x][y].setRotation(180.f);
                                }
                                break;
                        }
                        break;
                    case UP:
                        switch (currentNode.shape) {
                            case TUBE:
                                tileViews[x][y].setRotation(180.f);
                                break;
                            case ANGLE:
                                if (rotations[x][y] == 3) {
                                    tileViews[x][y].setRotation(270.f);
                                }
                                break;
                            case DOUBLE_TUBE:
                                tileViews[x][y].setRotation(90.f);
                                if (rotations[x][y] == 0 || rotations[x][y] == 2) {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1_back);
                                } else {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextNode.direction) {
                                    case LEFT:
                                        tileViews[x][y].setRotation(180.f);
                                        break;
                                    case RIGHT:
                                        tileViews[x][y].setRotation(90.f);
                                }
                                break;
                        }
                        break;
                    case DOWN:
                        switch (currentNode.shape) {
                            case TUBE:
                                tileViews[x][y].setRotation(0.f);
                                break;
                            case ANGLE:
                                if (rotations[x][y] == 1) {
                                    tileViews[x][y].setRotation(90.f);
                                } else if (rotations[x][y] == 2) {
                                    tileViews[x][y].setRotation(180.f);
                                }
                                break;
                            case DOUBLE_TUBE:
                                tileViews[x][y].setRotation(270.f);
                                if (rotations[x][y] == 0 || rotations[x][y] == 2) {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1_back);
                                } else {
                                    tileViews[x][y].setBackgroundResource(R.drawable.cross1);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextNode.direction) {
                                    case LEFT:
                                        tileViews[x][y].setRotation(270.f);
                                        break;
                                    case RIGHT:
                                        tileViews[x][y].setRotation(0.f);
                                }
                                break;
                        }
                        break;
                }
            }
            System.out.println("Rotations = _____________________");
        }
    }

    /**
     * True when at least one of Unity, Vungle or the AdMob video has an ad ready; logs an
     * analytics event when none has.
     */
    public boolean hasAdAvailable() {
        boolean result = true;
        if (!UnityAds.isReady() && !vungleAds.isAdPlayable() && !rewardedAd.isLoaded()) {
            logAdEvent("Hand_Mediation", "Failed to load", null, 1);
            result = false;
        }
        return result;
    }

    /**
     * Tries the networks in a fixed order, Unity, then Vungle, then AdMob, and shows the first
     * that is ready; returns false when none can play.
     */
    public boolean showAd() {
        boolean result = true;
        if(UnityAds.isReady()) {
            logAdEvent("Hand_Mediation", "Unity", "started", 1);
            UnityAds.show(PlumberGamePlay.this);
        } else if(vungleAds.isAdPlayable()) {
            logAdEvent("Hand_Mediation", "Vungle", "started", 1);
            vungleAds.playAd();
        } else if (rewardedAd.isLoaded()){
            logAdEvent("Hand_Mediation", "AdMob", "started", 1);
            rewardedAd.show();
        } else {
            logAdEvent("Hand_Mediation", "Failed to play", null, 1);
            result = false;
        }
        return result;
    }

    /**
     * Unity callbacks: a start clears the dialog and pending flags, and a completed view pays
     * through grantLevelReward. A skipped or failed finish still moves on if the level was just
     * solved, and an error clears only the dialog flag.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d("UnityAd","ready");
        }
        @Override
        public void onUnityAdsStart(String placementId) {
            setVideoDialogOpen(false);
            adPending = false;
        }
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Log.d("UnityAd","finishState " + finishState.toString());
            if(finishState == UnityAds.FinishState.COMPLETED) {
                grantLevelReward();

            } else {
                if (isLevelPassed()) {
                    advanceToNextLevel();
                }
            }
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            setVideoDialogOpen(false);
        }
    }
    /**
     * Share outcome handler; every outcome drops shareManager so later activity results are not
     * forwarded. Success pays 50 coins and stores a shared flag in preferences.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("FACEBOOK__", "success " + result.getPostId());
            shareManager = null;
            if (soundOn) {
                soundManager.playReward();
            }
            coinWallet.addCoins(50);

            Toast.makeText(getApplicationContext(), getString(R.string.youhavegot) + " 50 " + getString(R.string.coins) + " !", Toast.LENGTH_SHORT).show();
            logAdEvent("Share for coins", "success", null, 1);
            logFacebookEvent("share", "success");
            updateCoinsLabel();
            getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit().putBoolean("com.waterpipe.plumber.APP_FB_SHARED", true).apply();
        }

        @Override
        public void onCancel() {
            shareManager = null;
            logFacebookEvent("share", "cancel");
        }

        @Override
        public void onError(FacebookException error) {
            shareManager = null;
            logFacebookEvent("share", "error");
        }
    }

    /**
     * Sends a Google Analytics event, leaving any null category, action or label unset.
     */
    private void logAdEvent(String category, String action, String label, int value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();

        if (category != null)
            event.setCategory(category);
        if (action != null)
            event.setAction(action);
        if (label != null)
            event.setLabel(label);

        event.setValue(value);
        analyticsTracker.send(event.build());
    }

    /**
     * Logs levelNumber - 1, the zero-based index the progress store uses; saveLevelResult calls it
     * on a first solve, before the level number advances.
     */
    protected void logLevelTime() {
        Bundle params = new Bundle();
        params.putInt("level_number", levelNumber - 1);
        params.putLong("time", elapsedSeconds);
        analytics.logEvent("level_time_event", params);
    }

    protected void logLevelUp() {
        Bundle params = new Bundle();
        params.putInt("level", levelNumber - 1);
        analytics.logEvent("level_up", params);
    }

    private void logFacebookEvent(String action, String result) {
        Bundle params = new Bundle();
        params.putString("action_type", action);
        params.putString("action_result", result);
        analytics.logEvent("facebook_event", params);
    }

    /**
     * Logs two Firebase events from one Bundle, which is cleared between them so the second
     * carries only the level and the hint name.
     */
    private void logHintSpend(String name, int count) {
        Bundle params = new Bundle();
        params.putString("item_name", name);
        params.putInt("value", count);
        analytics.logEvent("spend_virtual_currency", params);
        params.clear();
        params.putString("level_number", "" + levelNumber);
        params.putString("item_name", name);
        analytics.logEvent("hint_event", params);
    }

    /**
     * Only the listed level numbers log an event, and each equals its pack number times 16; for
     * example, level 80 logs Pack_5_completed, while 560 logs its own name. Any other level
     * returns without logging.
     */
    private void logPackCompleted(int levelNumber) {
        String eventName = null;
        switch(levelNumber) {

            case 16: eventName = String.format("Pack_%d_completed", 1); break;
            case 32: eventName = String.format("Pack_%d_completed", 2); break;
            case 48: eventName = String.format("Pack_%d_completed", 3); break;
            case 80: eventName = String.format("Pack_%d_completed", 5); break;
            case 160: eventName = String.format("Pack_%d_completed", 10); break;
            case 256: eventName = String.format("Pack_%d_completed", 16); break;
            case 320: eventName = String.format("Pack_%d_completed", 20); break;
            case 400: eventName = String.format("Pack_%d_completed", 25); break;
            case 416: eventName = String.format("Pack_%d_completed", 26); break;
            case 448: eventName = String.format("Pack_%d_completed", 28); break;
            case 480: eventName = String.format("Pack_%d_completed", 30); break;
            case 512: eventName = String.format("Pack_%d_completed", 32); break;
            case 544: eventName = String.format("Pack_%d_completed", 34); break;
            case 560: eventName = "all_levels_complete_35"; break;
            default:return;
        }
        analytics.logEvent(eventName, null);

    }
}
