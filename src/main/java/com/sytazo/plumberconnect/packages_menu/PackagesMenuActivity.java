/*
 * Shows a paged grid of game levels, 35 pages of 16 cells each, where each cell's look and
 * clickability come from the per-level states that ProgressManager returns, and a tap on an open
 * cell launches that level's gameplay screen. onCreate inflates every page up front and hands the
 * finished views to PackagesPagerAdapter. It also keeps currentPage in step between the pager, the
 * two arrow buttons and the page-count label. onResume reapplies level states and the coin total
 * to those same views, so progress made in a game shows on return, and clears the flag that blocks
 * repeat launches. The API client is connected in onStart and torn down in onDestroy, and a
 * SIGN_IN_FAILED connection error starts a sign-in activity whose result comes back through
 * onActivityResult.
 */
package com.sytazo.plumberconnect.packages_menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sytazo.plumberconnect.GameFlags;
import com.sytazo.plumberconnect.MyApplication;
import com.sytazo.plumberconnect.PlumberGamePlay;
import com.sytazo.plumberconnect.ProgressManager;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.TrainingScreenGamePlay;
import com.sytazo.plumberconnect.Wallet;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class PackagesMenuActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Cell ids in row-major order: slot i on a page is row i / 4, column i % 4, and its level id
     * is page * 16 + i, so slot 5 on page 2 is level id 37, shown as 38.
     */
    private static final int[] gridImageIds = {R.id.imageView00,R.id.imageView01,R.id.imageView02,R.id.imageView03,
            R.id.imageView10,R.id.imageView11,R.id.imageView12,R.id.imageView13,
            R.id.imageView20,R.id.imageView21,R.id.imageView22,R.id.imageView23,
            R.id.imageView30,R.id.imageView31,R.id.imageView32,R.id.imageView33};

    /**
     * Backgrounds picked by the state switch: index 0 for LOCKED, 1 to 3 for POINTS1 to POINTS3,
     * and 4 for UNLOCKED.
     */
    private int[] levelStateDrawables = {R.drawable.closed_level,R.drawable.finish_7_down,
            R.drawable.finish_16_down , R.drawable.finish_23_down,R.drawable.finish_1_down};
    
    /**
     * Set by the first startLevel call and cleared only in onResume, so further taps before the
     * game screen takes over launch nothing.
     */
    private boolean launching = false;

    private ViewPager viewPager;
    /**
     * Every page view, built once in onCreate and handed to the adapter as the same list;
     * refreshLevelViews edits these views in place.
     */
    private List<View> pages;
    /**
     * currentPage is 0-based and stays within 0..pageCount-1 through the arrow checks and
     * onPageSelected.
     */
    private int pageCount, currentPage;

    private Wallet coinStore;


    private AdView adView;

    private GoogleApiClient apiClient;
    /**
     * Holds the 1-based number of the cell being filled while the grid loops run.
     */
    int currentLevel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the content view.
        setContentView(R.layout.packages_layout);

        // adView is paused, resumed and destroyed along with the activity in the lifecycle methods
        // below.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Passes the display's pixel width and height to ScreenUtil before any of the ScreenUtil
        // sizing calls below run.
        refreshScreenMetrics();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackagesMenuActivity.this.finish();
            }
        });

        pages = new ArrayList<>();
        // 35 pages of 16 cells means the states array from ProgressManager must hold at least 560
        // entries, or levels[id] throws.
        pageCount = 35;
        // Must be created before layoutTopBar, which reads the coin total from it.
        coinStore = new Wallet("com.waterpipe.plumber", getApplicationContext());


        layoutTopBar();

        ProgressManager.LevelState[] levels =
                ProgressManager.getInstance(getApplicationContext()).getLevelStates();

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/DimboRegular.ttf");

        for(int page=0;page<pageCount;page++) {
            View v = LayoutInflater.from(this).
                    inflate(R.layout.packages_layout_fragment, null);

            for(int i=0;i<16;i++) {
                int id = page * 16 + i;
                currentLevel = id+1;

                TextView levelCell = (TextView) v.findViewById(gridImageIds[i]);

                levelCell.setGravity(Gravity.CENTER);
                levelCell.setText(String.valueOf(currentLevel));
                levelCell.setTextColor(Color.WHITE);
                levelCell.setTypeface(typeface);

                // The same margin goes on all four sides of a cell, so neighbouring cells sit two
                // margins apart.
                int cellMargin = ScreenUtil.diagonalPercent(1.0f);
                ((TableRow.LayoutParams)levelCell.getLayoutParams()).setMargins(cellMargin,cellMargin,cellMargin,cellMargin);

                levelCell.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(),24));


                // The level is recovered from the cell's own text, so a cell showing 38 starts
                // index 37; the text must stay a plain number for the parse to work.
                levelCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = Integer.parseInt(((TextView)view).getText().toString());
                        int index = i-1;

                        startLevel(index);

                    }
                });
                // LOCKED also hides the number by zeroing the text size and removes the listener,
                // so locked cells ignore taps; the other states only change the background.
                switch(levels[id])
                {
                    case LOCKED:
                        levelCell.setTextSize(0.0f);
                        levelCell.setBackgroundResource(levelStateDrawables[0]);
                        levelCell.setOnClickListener(null);
                        break;
                    case UNLOCKED:
                        levelCell.setBackgroundResource(levelStateDrawables[4]);
                        // Each unlocked cell moves currentPage to its own page, so after the loop
                        // the pager opens on the last page holding an unlocked level, or stays on
                        // page 0 if none is unlocked.
                        currentPage = page;
                        break;
                    case POINTS1:
                        levelCell.setBackgroundResource(levelStateDrawables[1]);
                        break;
                    case POINTS2:
                        levelCell.setBackgroundResource(levelStateDrawables[2]);
                        break;
                    case POINTS3:
                        levelCell.setBackgroundResource(levelStateDrawables[3]);
                        break;
                }
            }

            resizeGrid(v);
            pages.add(v);
        }



        // Runs after the loop so the label shows the page chosen from the unlocked levels.
        updateCountInfo();


        findViewById(R.id.leftArrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops at the first page; the pager and label only change when the page actually
                // moves.
                if(currentPage-1>=0)
                {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage);
                    updateCountInfo();
                }
            }
        });

        findViewById(R.id.rightArrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops at the last page, pageCount - 1.
                if(currentPage+1<pageCount)
                {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                    updateCountInfo();
                }
            }
        });

        PackagesPagerAdapter pagerAdapter = new PackagesPagerAdapter(pages);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        viewPager.setPageTransformer(true,new ZoomPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes also arrive here, which keeps currentPage and the label matched to the
                // visible page so the arrows step from it.
                currentPage = position;
                updateCountInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);

        if(currentPage<=pageCount)
            viewPager.setCurrentItem(currentPage);

        viewPager.setOffscreenPageLimit(0);

    }

    /**
     * Makes the page's table a square whose side is the smaller of the screen width and the height
     * left after two bars of barHeight and a margin.
     */
    private void resizeGrid(View v)
    {

        int barHeight = ScreenUtil.heightPercent(15.0f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.findViewById(R.id.tableLayout).getLayoutParams();

        float margins;
        // The margin in dp steps with screen height: 32 up to 400, 50 up to 720, and 90 above
        // that.
        if(ScreenUtil.getScreenHeight()<=400)
            margins = 32;
        else if(400<ScreenUtil.getScreenHeight()&&ScreenUtil.getScreenHeight()<=720)
            margins = 50;
        else
            margins = 90;

        // Converts dp to pixels using the display density, so 50 dp at density 2 becomes 100 px.
        margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,margins,
                this.getResources().getDisplayMetrics());

        // Example: with width 720, height 1280, barHeight 192 and a 180 px margin, the side is
        // min(720, 1280 - 384 - 180) = min(720, 716) = 716.
        int length = (int) Math.min(ScreenUtil.getScreenWidth(),(ScreenUtil.getScreenHeight() - (barHeight * 2) - margins));
        params.width = params.height = length;
    }

    private void updateCountInfo()
    {
        // Example: on the third page this reads the package_text string, then 3 / 35, padded with
        // spaces.
        String countInfo = " " + getString(R.string.package_text) +
                "  " + String.valueOf(currentPage+1) + " / " + String.valueOf
                (pageCount) + " ";
        ((TextView) findViewById(R.id.packagesCountInfoText)).setText(countInfo);
    }

    @SuppressLint("WrongViewCast")
    private void layoutTopBar() {

        int barHeight = ScreenUtil.heightPercent(15.0f);

        findViewById(R.id.topPanel).getLayoutParams().height = barHeight;
        findViewById(R.id.packagesInfo).getLayoutParams().height = barHeight;

        RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams)findViewById(R.id.back_btn).getLayoutParams();

        RelativeLayout.LayoutParams coinsButtonParams = (RelativeLayout.LayoutParams)findViewById(R.id.coinsButton).getLayoutParams();

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/DimboRegular.ttf");

        Button coins = (Button)findViewById(R.id.coinsButton);
        coins.setText(String.valueOf(coinStore.getCoins()));
        coins.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(),18));
        coins.setTypeface(typeface);
        coins.setPadding(0,ScreenUtil.heightPercent(2.0f),0,0);

        backButtonParams.height = backButtonParams.width = ScreenUtil.heightPercent(12.0f);
        coinsButtonParams.height = ScreenUtil.heightPercent(9.0f);
        coinsButtonParams.width = ScreenUtil.widthPercent(25.0f);

        backButtonParams.leftMargin = ScreenUtil.widthPercent(5.0f);
        coinsButtonParams.rightMargin = ScreenUtil.widthPercent(8.0f);
        coinsButtonParams.bottomMargin = ScreenUtil.heightPercent(4.0f);

        findViewById(R.id.leftArrow).getLayoutParams().height = ScreenUtil.heightPercent(10.0f);
        findViewById(R.id.leftArrow).getLayoutParams().width = ScreenUtil.widthPercent(5.0f);
        findViewById(R.id.rightArrow).getLayoutParams().height = ScreenUtil.heightPercent(10.0f);
        findViewById(R.id.rightArrow).getLayoutParams().width = ScreenUtil.widthPercent(5.0f);

        ((TextView)(findViewById(R.id.packagesCountInfoText))).setTextSize(ScreenUtil.getPhysicalScale
                (getWindowManager(), 28));
        ((TextView)(findViewById(R.id.packagesCountInfoText))).setTypeface(typeface);
    }

    /**
     * index is 0-based: index 0 opens TrainingScreenGamePlay and any other index opens
     * PlumberGamePlay, both with a 1-based level number under levelnum and the group simple. Only
     * the first call after launching is cleared does anything.
     */
    private void startLevel(int index) {
        if (!launching) {
            launching = true;
            Intent intent;
            if (index == 0) {
                intent = new Intent(PackagesMenuActivity.this, TrainingScreenGamePlay.class);
                intent.putExtra("com.waterpipe.plumber.levelnum", 1);
            } else {
                intent = new Intent(PackagesMenuActivity.this, PlumberGamePlay.class);
                intent.putExtra("com.waterpipe.plumber.levelnum", index+1);
            }
            intent.putExtra("com.waterpipe.plumber.levelgroup", "simple");
            startActivity(intent);
        }
    }

    /**
     * Re-reads the level states and reapplies them to the existing cells. Text size and the
     * listener are restored before the switch, so a cell that was LOCKED and is now open shows its
     * number again and takes taps. Unlike onCreate, this leaves currentPage unchanged.
     */
    private void refreshLevelViews() {
        ProgressManager.LevelState[] levels =
                ProgressManager.getInstance(getApplicationContext()).getLevelStates();

        for(int page=0;page<pageCount;page++) {

            for(int i=0;i<16;i++) {
                int id = page * 16 + i;
                currentLevel = id+1;

                TextView levelCell = (TextView) pages.get(page).findViewById(gridImageIds[i]);

                levelCell.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(),24));
                levelCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int i = Integer.parseInt(((TextView)view).getText().toString());
                        int index = i-1;

                        startLevel(index);
                    }
                });

                switch(levels[id])
                {
                    case LOCKED:
                        levelCell.setTextSize(0.0f);
                        levelCell.setBackgroundResource(levelStateDrawables[0]);
                        levelCell.setOnClickListener(null);
                        break;
                    case UNLOCKED:
                        levelCell.setBackgroundResource(levelStateDrawables[4]);
                        break;
                    case POINTS1:
                        levelCell.setBackgroundResource(levelStateDrawables[1]);
                        break;
                    case POINTS2:
                        levelCell.setBackgroundResource(levelStateDrawables[2]);
                        break;
                    case POINTS3:
                        levelCell.setBackgroundResource(levelStateDrawables[3]);
                        break;
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added, so the menu has nothing to show.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, the same as the on-screen back button.
        finish();
    }

    private void refreshCoinCount() {

        // Reloads the stored total first, so coins earned in a game appear on return.
        coinStore.loadCoins();

        ((Button)findViewById(R.id.coinsButton)).setText(String.valueOf(coinStore.getCoins()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("playservices mainmenu onactivityresult");

        // Result of the sign-in intent started by startSignIn()
        if (requestCode == 9001) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success, GameFlags.playGamesSignedIn is turned on for the rest of the app.
        if (result.isSuccess()) {
            GameFlags.playGamesSignedIn = true;
            Log.i("APIS", "Successed sign in");

        } else {
            Log.i("APIS", "Failed sign in");
        }
    }


    @Override
    protected void onDestroy()
    {
        // Undoes the connect from onStart, which is the only place the field apiClient is
        // assigned.
        apiClient.stopAutoManage(this);
        apiClient.disconnect();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The client from MyApplication is kept in the field for startSignIn and onDestroy.
        apiClient = MyApplication.getGoogleApiClient(this);
        apiClient.connect();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        adView.resume();
        // Screen size, level states and the coin total are read again each time this screen comes
        // back to the front, for example after a game.
        refreshScreenMetrics();
        refreshLevelViews();
        refreshCoinCount();
        GoogleApiClient apiClient = MyApplication.getGoogleApiClient(this);
        apiClient.connect();

        // Clearing the flag here lets taps launch a level again once the user is back from a
        // launched one.
        launching = false;

    }

    private void startSignIn() {

        Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // 9001 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 9001);

    }

    private void refreshScreenMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ScreenUtil.initScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection and suspension are only logged; nothing else depends on them.
        System.out.println("LEADER BOARD connected");

    }

    @Override
    public void onConnectionSuspended(int i) {

        System.out.println("LEADER BOARD suspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        System.out.println("LEADER BOARD connection failed");

        // Only SIGN_IN_FAILED starts the sign-in flow; any other failure turns
        // GameFlags.playGamesSignedIn off.
        if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_FAILED) {
            startSignIn();
        }
        else
            GameFlags.playGamesSignedIn = false;
    }
}
