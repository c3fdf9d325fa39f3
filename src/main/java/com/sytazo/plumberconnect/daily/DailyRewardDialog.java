/*
 * Builds a full-screen dialog of five reward days from the "currentDay" argument, a zero-based
 * index. Days before that index get the passed image, the day at it gets the active image, and
 * later days get the plain image. Tapping the close button or any day plays the reward sound and
 * dismisses. onCreateDialog finds the views and loads the font into fields, then calls
 * adjustLayout, which reads those fields to size every view from ScreenUtil.widthPercent values.
 * The popup is square, with its height equal to its width.
 */
package com.sytazo.plumberconnect.daily;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.SoundPlayer;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

/**
 * This is the full screen dialog that shows the daily reward days
 */
public class DailyRewardDialog extends DialogFragment {

    /**
     * Parallel tables indexed by day, 0 to 4, so all five must keep the same length and order.
     */
    private static final int dayViewIds[] = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5},
        dayTextIds[] = {R.id.day1Text, R.id.day2Text, R.id.day3Text, R.id.day4Text, R.id.day5Text},
        passedDayDrawables[] = {R.drawable.day_1_passed, R.drawable.day_2_passed, R.drawable.day_3_passed,
        R.drawable.day_4_passed, R.drawable.day_5_active},
        dayDrawables[] = {R.drawable.day_1, R.drawable.day_2, R.drawable.day_3, R.drawable.day_4, R.drawable.day_5},
        activeDayDrawables[] = {R.drawable.day_1_active, R.drawable.day_2_active, R.drawable.day_3_active,
        R.drawable.day_4_active, R.drawable.day_5_active};
    /**
     * Filled in onCreateDialog before adjustLayout reads them.
     */
    private ImageView dayImages[];
    private TextView dayTexts[];
    private int currentDay;
    private Typeface dimboTypeface;
    private Button closeButton;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The theme gives no title bar and a clear backdrop, and adjustLayout sets the visible
        // size.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.daily_rewards_dialog_layout);
        // getArguments() must be set before the dialog is built, or this throws. A missing key
        // yields 0, which makes day one active.
        currentDay = getArguments().getInt("currentDay");
        dayImages = new ImageView[dayViewIds.length];
        dayTexts = new TextView[dayViewIds.length];
        final SoundPlayer soundPlayer = SoundPlayer.getInstance(getActivity().getApplicationContext());

        // Kept in a field because adjustLayout resizes it later.
        closeButton = (Button)dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playReward();
                dismiss();
            }
        });

        // Loaded before adjustLayout, which also applies this font to rewardText.
        dimboTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DimboRegular.ttf");

        for (int i = 0; i < dayViewIds.length; i++){
            dayImages[i] = (ImageView)dialog.findViewById(dayViewIds[i]);
            dayTexts[i] = (TextView)dialog.findViewById(dayTextIds[i]);
            // This sets sp units, and adjustLayout later replaces the size in dip units.
            dayTexts[i].setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 18));

            // The format gets the one-based day number, so index 4 prints day 5.
            String dayText = String.format(getString(R.string.dailyDayText), i + 1);
            /* special version for day five */
            if (i == dayViewIds.length - 1) {
                // The last day gets two lines, with "+100" on the second.
                dayText += "+\n+100";
                dayTexts[i].setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 22));
            }

            dayTexts[i].setText(dayText);
            dayTexts[i].setTypeface(dimboTypeface);

            // For example, currentDay 2 marks indices 0 and 1 as passed, 2 as active, and 3 and 4
            // as plain.
            if (i < currentDay){
                dayImages[i].setBackgroundResource(passedDayDrawables[i]);
            } else if (i == currentDay){
                dayImages[i].setBackgroundResource(activeDayDrawables[i]);
            } else {
                dayImages[i].setBackgroundResource(dayDrawables[i]);
            }

            // A tap on a day does the same as the close button and grants nothing here.
            dayImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundPlayer.playReward();
                    dismiss();
                }
            });
        }

        // Must run after the loop, since it sizes dayImages by index.
        adjustLayout(dialog);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current display size in pixels to ScreenUtil, which is shared with other
        // code.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenUtil.initScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Changes each LayoutParams object in place without setLayoutParams. This works because the
     * dialog has not been laid out yet when onCreateDialog calls it.
     */
    private void adjustLayout(Dialog dialog){
        TextView rewardText = (TextView)dialog.findViewById(R.id.rewardText),
                day1Text = (TextView)dialog.findViewById(R.id.day1Text),
                day2Text = (TextView)dialog.findViewById(R.id.day2Text),
                day3Text = (TextView)dialog.findViewById(R.id.day3Text),
                day4Text = (TextView)dialog.findViewById(R.id.day4Text),
                day5Text = (TextView)dialog.findViewById(R.id.day5Text);

        // These casts assume each view's parent is a RelativeLayout, so moving a view to another
        // parent type in the XML throws ClassCastException.
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams)dialog.findViewById(R.id.rootLayout).getLayoutParams(),
                closeButtonParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams(),
                rewardTextParams = (RelativeLayout.LayoutParams)rewardText.getLayoutParams(),
                fourDaysParams = (RelativeLayout.LayoutParams)dialog.findViewById(R.id.fourDaysLayout).getLayoutParams(),
                dayFiveLayoutParams = (RelativeLayout.LayoutParams)dialog.findViewById(R.id.dayFive).getLayoutParams(),
                day1TextParams = (RelativeLayout.LayoutParams)day1Text.getLayoutParams(),
                day2TextParams = (RelativeLayout.LayoutParams)day2Text.getLayoutParams(),
                day3TextParams = (RelativeLayout.LayoutParams)day3Text.getLayoutParams(),
                day4TextParams = (RelativeLayout.LayoutParams)day4Text.getLayoutParams(),
                day5TextParams = (RelativeLayout.LayoutParams)day5Text.getLayoutParams();

        // The top and middle sections sit in a LinearLayout parent, so their params use that type.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)dialog.findViewById(R.id.topLayout).getLayoutParams(),
                middleParams = (LinearLayout.LayoutParams)dialog.findViewById(R.id.middleLayout).getLayoutParams();

        // Heights come from widths by fixed ratios and are cut to whole pixels. For example, a 900
        // px popup gives top 900/3.429 = 262 and middle 900/1.412 = 637, filling 899 of the
        // square's 900 px height.
        final int popupWidth = ScreenUtil.widthPercent(90), // full popup
            popupHeight = popupWidth,

            closeButtonWidth = ScreenUtil.widthPercent(19.512f),
            closeButtonHeight = (int)(closeButtonWidth / 1.074f),

            rewardTextWidth = ScreenUtil.widthPercent(70.732f),
            rewardTextHeight = (int)(rewardTextWidth / 4.461f),

            topLayoutHeight = (int)(popupWidth / 3.429f),

            middleLayoutHeight = (int)(popupWidth / 1.412f),

            fourDaysWidth = ScreenUtil.widthPercent(80.488f),
            fourDaysHeight = (int)(fourDaysWidth / 2.2f),

            dayFiveHeight = (int)(fourDaysWidth / 3.474f),

            otherDaysTextWidth = ScreenUtil.widthPercent(17.073f),
            otherDaysImageHeight = (int)(otherDaysTextWidth * 1.3f),

            dayFiveImageWidth = ScreenUtil.widthPercent(48.78f),
            dayFiveImageHeight = (int)(dayFiveImageWidth / 2.778f),

            dayFiveTextWidth = ScreenUtil.widthPercent(39.024f);
        // Shared by days one to four. Day five uses size 22 instead.
        final float dayTextSize = ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 17);

        /* assign values to root layout */
        rootParams.height = popupHeight;
        rootParams.width = popupWidth;

        /* assign values to close button */
        closeButtonParams.width = closeButtonWidth;
        closeButtonParams.height = closeButtonHeight;

        // Matches the popup width so the top band spans the full popup.
        topParams.width = popupWidth;
        topParams.height = topLayoutHeight;

        rewardTextParams.width = rewardTextWidth;
        rewardTextParams.height = rewardTextHeight;
        rewardText.setTypeface(dimboTypeface);
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 18));

        middleParams.width = popupWidth;
        middleParams.height = middleLayoutHeight;

        fourDaysParams.width = fourDaysWidth;
        fourDaysParams.height = fourDaysHeight;

        // The day-five row shares the four-day row's width so the two rows line up.
        dayFiveLayoutParams.width = fourDaysWidth;
        dayFiveLayoutParams.height = dayFiveHeight;

        day1TextParams.width = otherDaysTextWidth;
        day2TextParams.width = otherDaysTextWidth;
        day3TextParams.width = otherDaysTextWidth;
        day4TextParams.width = otherDaysTextWidth;
        day5TextParams.width = dayFiveTextWidth;
        // Day five's text is as tall as its image, which has a different shape from the other
        // days.
        day5TextParams.height = dayFiveImageHeight; // images as height for day five

        day1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
        day2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
        day3Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
        day4Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
        // In dip units these override the sizes set in onCreateDialog.
        day5Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 22));

        // Stops before the last index, so day five keeps its own wider size below.
        for (int i = 0; i < dayImages.length - 1; i++){
            dayImages[i].getLayoutParams().width = otherDaysTextWidth;
            dayImages[i].getLayoutParams().height = otherDaysImageHeight;
        }

        dayImages[dayViewIds.length - 1].getLayoutParams().width = dayFiveImageWidth;
        dayImages[dayViewIds.length - 1].getLayoutParams().height = dayFiveImageHeight;
    }
}
