package com.sytazo.plumberconnect;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown once the last level is passed: a plain screen that says all levels are done.
 */
public class GameOverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One text view fills the whole screen, so no layout is needed.
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		// setTextSize takes sp, so the message follows the user's font scale.
		message.setTextSize(28);
		message.setTextColor(Color.WHITE);
		message.setBackgroundColor(Color.rgb(18, 60, 110));
		message.setText(R.string.all_levels_completed);
		setContentView(message);
	}
}
