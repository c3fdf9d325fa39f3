/*
 * Shows a full-screen splash that cannot be cancelled. Three frame images and a company-name image
 * are sized as percentages of the screen, then scaled and faded in on staggered start times. When
 * the animation that closes the sequence ends, the dialog dismisses itself and tells the hosting
 * MainMenu that the UI is ready. The host activity must therefore be a MainMenu, or the cast
 * fails.
 */
package com.sytazo.plumberconnect;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

public class SplashDialog extends DialogFragment implements Animation.AnimationListener {
	private View splashView;

	private View frameOne;
	private View frameTwo;
	private View frameThree;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		splashView = layoutInflater.inflate(R.layout.splash_screen_layout, null);
		this.frameOne = splashView.findViewById(R.id.splash_frame_1);
		this.frameTwo = splashView.findViewById(R.id.splash_frame_2);
		this.frameThree = splashView.findViewById(R.id.splash_frame_3);

		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(splashView);

		// Must run after setContentView. Inflating with a null root leaves splashView without
		// layout params, and adding it to the dialog supplies them.
		layoutSplash();
		animateFrames();

		return dialog;
	}

	@SuppressWarnings("deprecation")
	private void layoutSplash() {
		// Forces the root to the full screen size before its children are sized.
		splashView.getLayoutParams().width = ScreenUtil.getScreenWidth();
		splashView.getLayoutParams().height = ScreenUtil.getScreenHeight();
		System.out.println("SPLASH__ w and h = " + splashView.getLayoutParams().width
				+ " " + splashView.getLayoutParams().height);
		System.out.println("SPLASH__ screen height = " + ScreenUtil.getScreenHeight());

		RelativeLayout.LayoutParams one = (RelativeLayout.LayoutParams) splashView
				.findViewById(R.id.splash_frame_1).getLayoutParams();
		RelativeLayout.LayoutParams two = (RelativeLayout.LayoutParams) splashView
				.findViewById(R.id.splash_frame_2).getLayoutParams();
		RelativeLayout.LayoutParams three = (RelativeLayout.LayoutParams) splashView
				.findViewById(R.id.splash_frame_3).getLayoutParams();
		RelativeLayout.LayoutParams[] array = { one, two, three };

		// Frames are 70% of screen width at a 4:3 ratio and start 20% down the screen. On a
		// 1000-pixel-wide screen each frame is 700 by 525.
		int width = ScreenUtil.widthPercent(70.0f);
		int height = (int) (0.75f * width);
		int topMargin = ScreenUtil.heightPercent(20.0f);

		// All three frames get the same size and top margin.
		for (RelativeLayout.LayoutParams params : array) {
			params.width = width;
			params.height = height;
			params.topMargin = topMargin;
		}

		RelativeLayout.LayoutParams companyName = (RelativeLayout.LayoutParams) splashView
				.findViewById(R.id.companyNameimage).getLayoutParams();
		companyName.width = ScreenUtil.widthPercent(80.0f);
		companyName.height = ScreenUtil.heightPercent(15.0f);
		companyName.bottomMargin = ScreenUtil.heightPercent(40.0f);
	}

	/**
	 * Staggers the frames. Frame two starts at once, frame one after 300 ms and frame three after
	 * 600 ms. Each grows from nothing about its centre while fading in over 1500 ms, so they
	 * finish at 1500, 1800 and 2100 ms. The name grows from half size and fades in over the same
	 * 2100 ms.
	 */
	private void animateFrames() {
		// frame one
		ScaleAnimation frameOneAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet common_one = new AnimationSet(true);
		// Fill-before keeps the frame at scale 0 and invisible during its start offset; fill-after
		// holds it at full size once the animation is done.
		frameOneAnim.setFillBefore(true);
		frameOneAnim.setFillAfter(true);
		frameOneAnim.setStartOffset(300);
		frameOneAnim.setDuration(1500);

		AlphaAnimation alphaOneAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaOneAnim.setFillAfter(true);
		alphaOneAnim.setFillBefore(true);
		alphaOneAnim.setDuration(1500);
		alphaOneAnim.setStartOffset(300);

		common_one.addAnimation(frameOneAnim);
		common_one.addAnimation(alphaOneAnim);

		frameOne.startAnimation(common_one);

		// frame two
		ScaleAnimation frameTwoAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet common_two = new AnimationSet(true);
		frameTwoAnim.setStartOffset(0);
		frameTwoAnim.setFillBefore(true);
		frameTwoAnim.setFillAfter(true);
		frameTwoAnim.setDuration(1500);

		AlphaAnimation alphaTwoAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaTwoAnim.setFillAfter(true);
		alphaTwoAnim.setFillBefore(true);
		alphaTwoAnim.setDuration(1500);
		alphaTwoAnim.setStartOffset(0);

		// near-identity scale that only serves to signal the end of the splash
		Animation scalePauseAnim = new ScaleAnimation(0.9999f, 1, 0.9999f, 1);
		scalePauseAnim.setDuration(1000);
		// It starts at 2100 ms, when the last frame and the name finish, and runs 1000 ms, so the
		// splash ends at about 3100 ms.
		scalePauseAnim.setStartOffset(2100);
		// The dialog itself is the listener, so its onAnimationEnd closes the splash.
		scalePauseAnim.setAnimationListener(this);

		common_two.addAnimation(scalePauseAnim);
		common_two.addAnimation(frameTwoAnim);
		common_two.addAnimation(alphaTwoAnim);

		frameTwo.startAnimation(common_two);

		// frame three
		ScaleAnimation frameThreeAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet common_three = new AnimationSet(true);
		frameThreeAnim.setStartOffset(600);
		frameThreeAnim.setDuration(1500);
		frameThreeAnim.setFillBefore(true);
		frameThreeAnim.setFillAfter(true);

		AlphaAnimation alphaThreeAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaThreeAnim.setFillAfter(true);
		alphaThreeAnim.setFillBefore(true);
		alphaThreeAnim.setDuration(1500);
		alphaThreeAnim.setStartOffset(600);

		common_three.addAnimation(frameThreeAnim);
		common_three.addAnimation(alphaThreeAnim);

		frameThree.startAnimation(common_three);

		// companyName
		AnimationSet common_name = new AnimationSet(true);
		AlphaAnimation alphaNameAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaNameAnim.setDuration(2100);
		alphaNameAnim.setFillAfter(true);
		alphaNameAnim.setFillBefore(true);
		common_name.addAnimation(alphaNameAnim);

		ScaleAnimation scaleNameAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleNameAnim.setDuration(2100);
		scaleNameAnim.setFillAfter(true);
		scaleNameAnim.setFillBefore(true);
		common_name.addAnimation(scaleNameAnim);

		splashView.findViewById(R.id.companyNameimage).startAnimation(common_name);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hands control back to the menu once the timed sequence completes.
		dismiss();
		((MainMenu) getActivity()).onUiReady();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The empty override saves nothing for this fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dismiss();
		((MainMenu) getActivity()).onUiReady();
	}
}
