/*
 * Menu screen for eight daily puzzle levels. onCreate fills the level buttons through
 * refreshLevelButtons, wires each one to openLevel, loads a banner ad and sizes the views from the
 * display. onResume redraws the icons from ProgressManager, so levels solved in
 * DailyPuzzlesGamePlay show as done when the player returns. openLevel starts DailyPuzzlesGamePlay
 * with a 1-based level number and the "daily" group, and a flag blocks a second launch until the
 * screen resumes. A player who has not passed the tutorial is sent to the training screen first.
 */
package com.sytazo.plumberconnect.daily;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytazo.plumberconnect.ProgressManager;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.TrainingScreenGamePlay;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DailyPuzzlesActivity extends FragmentActivity {

	/**
	 * Index i in this array, levelIcons, emptyLevelIcons and the daily state array all refer to
	 * the same level, so the first three must keep the same order and length.
	 */
	private static final int[] levelButtonIds = { R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5, R.id.level6, R.id.level7, R.id.level8 };

	private ImageView[] levelButtons;
	private TextView titleText;
	private ImageView rootView;

	private int[] levelIcons = {R.drawable.level1,
			R.drawable.level2, R.drawable.level3, R.drawable.level4,
			R.drawable.level5, R.drawable.level6, R.drawable.level7, R.drawable.level8};
	private int[] emptyLevelIcons = { R.drawable.level1_empty,
			R.drawable.level2_empty, R.drawable.level3_empty,
			R.drawable.level4_empty, R.drawable.level5_empty, R.drawable.level6_empty, R.drawable.level7_empty, R.drawable.level8_empty};
	/**
	 * Nine backgrounds, one for each completed-level count from 0 to 8.
	 */
	private int[] stateBackgrounds = { R.drawable.state0, R.drawable.state1, R.drawable.state2, R.drawable.state3, R.drawable.state4, R.drawable.state5, R.drawable.state6, R.drawable.state7, R.drawable.state8 };
	private AdView adView;

	/**
	 * Set when a level is launched and cleared in onResume, so repeated taps before the game
	 * screen appears start only one game.
	 */
	private boolean levelLaunched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_puzzles_layout);

		titleText = (TextView) findViewById(R.id.dailyPuzzlesText);

		rootView = (ImageView) findViewById(R.id.rootItem);

		levelButtons = new ImageView[levelButtonIds.length];
		// This must run before the listener loop. It fills levelButtons from levelButtonIds, and
		// the array entries are null until it does.
		refreshLevelButtons();
		for (int i = 0; i < levelButtonIds.length; i++) {
			// Copied into a final local because the anonymous listener can only capture final
			// locals, so each listener keeps its own index.
			final int levelIndex = i;
			levelButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLevel(levelIndex);
				}
			});
		}

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// layoutViews reads levelButtons, so it also depends on refreshLevelButtons having run
		// first.
		layoutViews();

		final SharedPreferences preferences = getSharedPreferences("com.waterpipe.plumber.preferences", MODE_PRIVATE);
		boolean tutorialPassed = preferences.getBoolean("com.waterpipe.plumber.TUTORIAL_ALREADY_PASSED", false);
		// The training level opens only when the stored flag is false and level index 0 has not
		// reached POINTS3. Either condition alone skips it.
		if (!tutorialPassed && ProgressManager.getInstance(getApplicationContext()).getLevelState(0) != ProgressManager.LevelState.POINTS3) {
			Intent intent = new Intent(DailyPuzzlesActivity.this, TrainingScreenGamePlay.class);
			intent.putExtra("com.waterpipe.plumber.levelgroup", "simple");
			intent.putExtra("com.waterpipe.plumber.levelnum", 1);
			intent.putExtra("is_from_main_menu", true);
			startActivity(intent);
		}
	}

	private void openLevel(int levelIndex) {
		if (!levelLaunched) {
			levelLaunched = true;
			// Button index 0 becomes level 1, which matches the range of 1 to 8 that
			// DailyPuzzlesGamePlay accepts.
			int levelNumber = levelIndex + 1;
			Intent intent = new Intent(DailyPuzzlesActivity.this, DailyPuzzlesGamePlay.class);
			intent.putExtra("com.waterpipe.plumber.levelnum", levelNumber);
			intent.putExtra("com.waterpipe.plumber.levelgroup", "daily");
			startActivity(intent);
		}
	}

	@SuppressLint("WrongViewCast")
	private void layoutViews() {

		// Hands ScreenUtil the current display size before the percentage-based sizes below are
		// computed.
		updateScreenMetrics();
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");
		titleText.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 22));
		titleText.setTypeface(customFont);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		params.topMargin = ScreenUtil.diagonalPercent(2.0f);

		//set root item.
		int largeSquareSize = ScreenUtil.heightPercent(33.0f);
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		rootView.getLayoutParams().width = largeSquareSize;
		layoutParams.height = largeSquareSize;

		//set small buttons
		int sizeSmall = (int) (largeSquareSize * 0.4f);
		// Example: a 600 px square gives sizeSmall 240 and sizeBig 456. Buttons 0, 1, 4 and 5
		// become 456 wide by 240 high, buttons 2 and 6 become 240 by 684, and buttons 3 and 7
		// become 240 by 456.
		int sizeBig = (int) (largeSquareSize * 0.4f * 1.9f);
		ViewGroup.LayoutParams paramsSmall1 = levelButtons[0].getLayoutParams();
		ViewGroup.LayoutParams paramsSmall2 = levelButtons[1].getLayoutParams();
		ViewGroup.LayoutParams paramsSmall3 = levelButtons[4].getLayoutParams();
		ViewGroup.LayoutParams paramsSmall4 = levelButtons[5].getLayoutParams();
		paramsSmall4.height = sizeSmall;
		paramsSmall3.height = sizeSmall;
		paramsSmall2.height = sizeSmall;
		paramsSmall1.height = sizeSmall;

		paramsSmall4.width = sizeBig;
		paramsSmall3.width = sizeBig;
		paramsSmall2.width = sizeBig;
		paramsSmall1.width = sizeBig;

		//set big buttons
		ViewGroup.LayoutParams paramsBig1 = levelButtons[2].getLayoutParams();
		ViewGroup.LayoutParams paramsBig2 = levelButtons[6].getLayoutParams();
		paramsBig1.height = (int) (sizeBig * 1.5f);
		paramsBig2.height = (int) (sizeBig * 1.5f);

		paramsBig1.width = sizeSmall;
		paramsBig2.width = sizeSmall;

		ViewGroup.LayoutParams paramsBigAlternative1 = levelButtons[3].getLayoutParams();
		ViewGroup.LayoutParams paramsBigAlternative2 = levelButtons[7].getLayoutParams();
		paramsBigAlternative1.height = sizeBig;
		paramsBigAlternative2.height = sizeBig;

		paramsBigAlternative1.width = sizeSmall;
		paramsBigAlternative2.width = sizeSmall;

		View leftColumn = this.findViewById(R.id.leftLayout);
		View rightColumn = this.findViewById(R.id.rightLayout);
		// Each column is two small-button sizes tall and one big size wide. Each row mirrors that:
		// two small sizes wide and 1.5 big sizes tall.
		int height = 2 * sizeSmall;
		leftColumn.getLayoutParams().height = height;
		rightColumn.getLayoutParams().height = height;

		leftColumn.getLayoutParams().width = sizeBig;
		rightColumn.getLayoutParams().width = sizeBig;

		View topRow = this.findViewById(R.id.topLayout);
		View bottomRow = this.findViewById(R.id.bottomLayout);
		topRow.getLayoutParams().height = (int) (sizeBig * 1.5f);
		bottomRow.getLayoutParams().height = (int) (sizeBig * 1.5f);

		topRow.getLayoutParams().width = 2 * sizeSmall;
		bottomRow.getLayoutParams().width = 2 * sizeSmall;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-reads the states so a level finished in the game screen shows its completed icon when
		// the player comes back.
		refreshLevelButtons();
		adView.resume();
		// Allows openLevel to launch again now that the game screen has been left.
		levelLaunched = false;
		updateScreenMetrics();
	}

	private void updateScreenMetrics() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ScreenUtil.initScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	private void refreshLevelButtons() {

		ProgressManager levelStore = ProgressManager.getInstance(getApplicationContext());
		boolean allCompleted = true;
		int levelPassedCount = 0;
		ProgressManager.LevelState[] states = levelStore.getDailyLevelStates();
		for (int i = 0; i < levelButtonIds.length; i++) {
			// The button views are looked up again on every refresh; on the first call, this
			// lookup is what fills the array.
			levelButtons[i] = (ImageView) findViewById(levelButtonIds[i]);
			//levels not yet completed show the empty icon, completed ones the level icon
			if (states[i] == ProgressManager.LevelState.UNLOCKED) {
				allCompleted = false;
				levelButtons[i].setImageResource(emptyLevelIcons[i]);
			} else {
				// Every state other than UNLOCKED counts as completed.
				levelPassedCount++;
				levelButtons[i].setImageResource(levelIcons[i]);
			}
		}
		if(allCompleted) {
			titleText.setText(getString(R.string.daily_congrats_text));
		}

		// levelPassedCount is between 0 and 8 here, matching the nine entries of stateBackgrounds.
		rootView.setBackgroundResource(stateBackgrounds[levelPassedCount]);
	}
}
