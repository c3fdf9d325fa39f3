package com.sytazo.plumberconnect;

import android.content.Context;

/**
 * The training level: plays like any level, and solving it also marks the tutorial as passed.
 */
public class TrainingScreenGamePlay extends PlumberGamePlay {

	@Override
	protected void saveLevelResult() {
		super.saveLevelResult();
		// This flag also stops the daily puzzles screen sending the player to training.
		getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("com.waterpipe.plumber.TUTORIAL_ALREADY_PASSED", true).apply();
	}
}
