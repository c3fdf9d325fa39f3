/*
 * Play screen for one daily puzzle, built on PlumberGamePlay with board restore, progress saving
 * and the elapsed timer switched off. levelNumber runs from 1 to 8, and the daily states are
 * indexed by levelNumber - 1. levelState keeps the state read when the level was loaded, which
 * isLevelPassed compares with the stored state. saveLevelResult records first completions and pays
 * coins, and advanceToNextLevel reloads the board in place until level 8 is done.
 */
package com.sytazo.plumberconnect.daily;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.sytazo.plumberconnect.GameFlags;
import com.sytazo.plumberconnect.LevelLoader;
import com.sytazo.plumberconnect.PipeAnimationFactory;
import com.sytazo.plumberconnect.PipeBoard;
import com.sytazo.plumberconnect.PlumberGamePlay;
import com.sytazo.plumberconnect.ProgressManager;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.dialogs.LevelResultDialog;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;


public class DailyPuzzlesGamePlay extends PlumberGamePlay {

	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a board there is nothing to play, so the screen closes before any state is read.
		if (board == null) {
			finish();
		} else {
			levelStore = ProgressManager.getInstance(getApplicationContext());
			// Restricting levelNumber to 1..8 keeps levelNumber - 1 within 0..7.
			if (levelNumber < 1 || levelNumber > 8 ) {
				finish();
			} else {
				levelState = levelStore.getDailyLevelState(levelNumber - 1);
				preferences = getSharedPreferences("com.waterpipe.plumber.preferences", MODE_PRIVATE);
			}
		}
	}

	@Override
	protected void restoreBoardState() {
		//do nothing in daily puzzles mode
	}

	@Override
	protected void saveLevelProgress() {
		//do nothing in daily puzzles mode
	}

	@Override
	protected void startElapsedTimer() {
		//do nothing in daily puzzles mode
	}

	@Override
	protected boolean isLevelPassed() {
		// True only for a first completion: the level was UNLOCKED when loaded, but the store no
		// longer says so. Replaying a level that was already finished gives false.
		return levelState == ProgressManager.LevelState.UNLOCKED && levelStore.getDailyLevelState(levelNumber - 1) != ProgressManager.LevelState.UNLOCKED;
	}

	@Override
	protected void saveLevelResult() {
		// Read before this level is marked complete. Because the flag is saved once the set is
		// finished, the all-done bonus below is paid a single time.
		boolean dailyPuzzlesComplete = preferences.getBoolean("com.waterpipe.plumber.DAILY_PUZZLES_COMPLETE", false);
		// Only the first completion of this level logs the event and adds timeBonus coins.
		if (levelStore.getDailyLevelState(levelNumber - 1) == ProgressManager.LevelState.UNLOCKED) {
			Bundle params = new Bundle();
			params.putString("item_name", "completedLevel_" + (levelNumber - 1));
			analytics.logEvent("daily_event", params);
			levelStore.completeDailyLevel(levelNumber - 1);
			System.out.println("coinsCount = " + timeBonus);
			coinWallet.addCoins(this.timeBonus);
		}

		ProgressManager.LevelState[] states = levelStore.getDailyLevelStates();
		boolean allCompleted = true;
		for (ProgressManager.LevelState state : states) {
			if (state == ProgressManager.LevelState.UNLOCKED) {
				allCompleted = false;
			}
		}
		// Example: completing the last unlocked level makes allCompleted true. With the flag still
		// false, the player gets 100 coins and the flag is saved, so later replays skip this
		// block.
		if (!dailyPuzzlesComplete && allCompleted) {
			Bundle params = new Bundle();
			params.putString("item_name", "all_Levels_completed");
			analytics.logEvent("daily_event", params);
			coinWallet.showReward();
			coinWallet.addCoins(100);
			preferences.edit().putBoolean("com.waterpipe.plumber.DAILY_PUZZLES_COMPLETE", true).apply();
		}
	}

	@Override
	public void advanceToNextLevel() {
		levelNumber++;
		System.out.println("levelNumber = " + levelNumber);
		// There is no daily level after 8, so the screen closes.
		if (levelNumber > 8) {
			finish();
		} else {
			// As in PlumberGamePlay, the finished level's player is released before the next one.
			if (backgroundMusic != null) {
				backgroundMusic.release();
			}
			backgroundMusic = MediaPlayer.create(this, R.raw.water);
			levelFinished = false;
			loadLevel();
			layoutBoard();
			updateCoinsLabel();
			updateHintButtons();
			animationFactory = new PipeAnimationFactory(getApplicationContext(), board.getSegments().size());
			// Read fresh for the new level, so isLevelPassed compares against this level's
			// starting state.
			levelState = levelStore.getDailyLevelState(levelNumber - 1);
			promptRating();
			levelComplete = false;
			resultShown = false;
			// Any running timer is cancelled. startElapsedTimer does nothing in this class, so no
			// new timer is started.
			if (elapsedTimer != null)
				elapsedTimer.cancel();
			elapsedTimer = null;
			startElapsedTimer();
		}
	}

	@Override
	protected void showResultDialog() {
		if (backgroundMusic != null && backgroundMusic.isPlaying()) backgroundMusic.stop();
		// resultShown limits the dialog to one showing per level; advanceToNextLevel clears it.
		if (!resultShown) {
			resultShown = true;
			LevelResultDialog.show(this, levelNumber, levelState, timeBonus);
		}
	}

	@Override
	protected void loadLevel() {
		// The path also depends on GameFlags.dailyPuzzleDay, so the same level number can load
		// different files.
		final String challengeLevelPath = "levels/" +
				levelGroup + "/" + levelNumber + "/" + GameFlags.dailyPuzzleDay + ".txt";
		// For example, group daily, level 3 and day value 5 give levels/daily/3/5.txt.
		LevelLoader loader = new LevelLoader(this, challengeLevelPath);
		System.out.println("daysBetween__ = " + GameFlags.dailyPuzzleDay);

		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");
		TextView label = (TextView) findViewById(R.id.level_number);
		label.setTypeface(customFont);
		label.setText(String.format(getString(R.string.level_word), levelNumber));
		label.setTextSize(ScreenUtil.getPhysicalScale(getWindowManager(), 26));

		// If the load fails, the screen finishes and board, the sizes and rotations keep their
		// previous values.
		if (loader.load()) {
			levelData = loader.createLevel();
			board = new PipeBoard(levelData.getGrid(), levelData.getSegments(), levelData.getRows(), levelData.getCols());

			columnCount = levelData.getCols();
			rowCount = levelData.getRows();

			Log.i("gameWidth = ", "" + columnCount);
			Log.i("gameHeight = ", "" + rowCount);

			// One entry per cell, indexed by row then column, sized to the new level.
			rotations = new Integer[rowCount][columnCount];
		} else {
			finish();
		}
	}
}
