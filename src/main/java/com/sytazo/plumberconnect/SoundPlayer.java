/*
 * Creates one SoundPlayer on first request; it loads two short sounds into a SoundPool and plays
 * them only after both have finished loading. Loading completes asynchronously through the
 * listener, so play calls made before then are dropped without any sound.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
	private static SoundPlayer instance;
	private static SoundPool soundPool;

	private int hintSampleId;
	private int rewardSampleId;
	/**
	 * Must equal the number of load calls in the constructor.
	 */
	private final int maxLoaded = 2;
	private int hintResId = R.raw.hint_used;
	private int rewardResId = R.raw.coins_reward;

	private int loadedCount = 0;
	private boolean ready = false;

	private SoundPlayer(Context context) {
		super();
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Status 0 means the load succeeded. A failed load is never counted, so ready
				// stays false.
				if (status == 0)
					onSoundLoaded();
			}
		});

		hintSampleId = soundPool.load(context, hintResId, 1);
		rewardSampleId = soundPool.load(context, rewardResId, 1);
	}

	/**
	 * With a null context, returns the existing instance, or null if none has been created yet.
	 */
	public static SoundPlayer getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new SoundPlayer(context);
		}

		return instance;
	}

	private void onSoundLoaded() {
		loadedCount++;

		if (loadedCount == maxLoaded) {
			ready = true;
		}
	}

	public void playHint() {
		if (soundPool != null && ready)
			soundPool.play(hintSampleId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void playReward() {
		if (soundPool != null && ready)
			soundPool.play(rewardSampleId, 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
