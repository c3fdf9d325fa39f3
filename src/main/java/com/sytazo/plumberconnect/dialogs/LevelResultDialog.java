/*
 * Builds and shows the end-of-level dialog from a static method, using a plain Dialog on the given
 * activity. It uses the level state and coin count to choose between a coins-and-points view and a
 * plain passed message. It then decides whether the ten-times button appears and wires the buttons
 * to the activity: next level, ad, or leaving the screen. Each branch not taken for training casts
 * the activity to PlumberGamePlay, so the caller must be a TrainingScreenGamePlay or a
 * PlumberGamePlay. All sizes come from ScreenUtil after it receives the current display metrics.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytazo.plumberconnect.PlumberGamePlay;
import com.sytazo.plumberconnect.ProgressManager;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.TrainingScreenGamePlay;
import com.sytazo.plumberconnect.daily.DailyPuzzlesGamePlay;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

public class LevelResultDialog extends DialogFragment {


    public static void show(final Activity activity, final int levelNum, ProgressManager.LevelState levelState, int coinsCount) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // ScreenUtil gets the current display's pixel size here, before any of the percentage
        // calls below.
        ScreenUtil.initScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        LayoutInflater li = activity.getLayoutInflater();

        final boolean isTraining = activity instanceof TrainingScreenGamePlay;
        final boolean isDaily = activity instanceof DailyPuzzlesGamePlay;

        final View resultsDialogLayout = li.inflate(R.layout.level_passed_dialog, null);
        // Zero alpha hides the layout's own background drawable; this call needs the layout to
        // define one.
        resultsDialogLayout.getBackground().setAlpha(0);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resultsDialogLayout);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        colorDrawable.setAlpha(255);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        int w = ScreenUtil.widthPercent(90.0f);
        // h is taken from the width. The three rows set below are h / 2, h / 4 and h / 4, so with
        // h at 600 they get 300, 150 and 150 and fill it exactly.
        int h = ScreenUtil.widthPercent(60.0f);
        dialog.getWindow().setLayout(w, h);

        final Button tenTimesButton = (Button)resultsDialogLayout.findViewById(R.id.tenTimesButton);
        // Looking these views up through the dialog works only because setContentView has already
        // run.
        ImageView coinsImage = (ImageView)dialog.findViewById(R.id.coinsImageView);
        TextView pointsText = (TextView)dialog.findViewById(R.id.pointsText);
        ImageView pointsImage = (ImageView)dialog.findViewById(R.id.pointsImageView);

        if (levelState == ProgressManager.LevelState.UNLOCKED) {
            pointsText.setVisibility(View.GONE);

            // A count outside 1 to 3 changes neither image, so both keep whatever the layout
            // defines.
            switch (coinsCount) {
                case 1: {
                    coinsImage.setImageResource(R.drawable.coin1);
                    pointsImage.setBackgroundResource(R.drawable.points10);
                }
                break;
                case 2: {
                    coinsImage.setImageResource(R.drawable.coin2);
                    pointsImage.setBackgroundResource(R.drawable.points20);
                }
                break;
                case 3: {
                    coinsImage.setImageResource(R.drawable.coin3);
                    pointsImage.setBackgroundResource(R.drawable.points30);
                }
                break;
            }
        } else {
            tenTimesButton.setVisibility(View.GONE);
            dialog.findViewById(R.id.coinsImageView).setVisibility(View.GONE);
            pointsText.setVisibility(View.VISIBLE);

            pointsText.setText(activity.getResources().getString(R.string.passed_text));
        }

        // disable ten times button for training screen
        if (isTraining) {
            tenTimesButton.setVisibility(View.GONE);
        }

        // After these checks the ten-times button stays visible only when the level is UNLOCKED,
        // the screen is not training and an ad is available.
        if (!isTraining && !((PlumberGamePlay) activity).hasAdAvailable()) {
            tenTimesButton.setVisibility(View.GONE);
        }

        tenTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a second quick tap do nothing. Ad availability is
                // checked again because it can change while the dialog is open.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (((PlumberGamePlay) activity).hasAdAvailable()) {
                        ((PlumberGamePlay) activity).showAd();
                    }
                }
            }
        });

        View nextButton = resultsDialogLayout.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();

                // In training, the activity is finished and a fresh PlumberGamePlay starts at
                // levelNum + 1 in the "simple" group; otherwise the current game activity moves on
                // in place.
                if (isTraining) {
                    activity.finish();
                    Intent intent = new Intent(activity, PlumberGamePlay.class);
                    intent.putExtra("com.waterpipe.plumber.levelnum", levelNum + 1);
                    intent.putExtra("com.waterpipe.plumber.levelgroup", "simple");
                    activity.startActivity(intent);
                } else {
                    ((PlumberGamePlay) activity).advanceToNextLevel();
                }
            }
        });


        int imageWidth = ScreenUtil.widthPercent(20.0f);
        int imageHeight = ScreenUtil.heightPercent(10.0f);

        Button closeButton = (Button)resultsDialogLayout.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the dialog also finishes the activity, so the close button leaves the
                // game screen rather than the dialog alone.
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    activity.finish();
                }
            }
        });

        RelativeLayout.LayoutParams lp;

        int buttonH = ScreenUtil.heightPercent(10.0f);
        int buttonW = ScreenUtil.widthPercent(25.0f);

        int dp = ScreenUtil.diagonalPercent(3.0f);

        lp = (RelativeLayout.LayoutParams)resultsDialogLayout.findViewById(R.id.coinsAndPointsLayout).getLayoutParams();
        lp.height = h / 2;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        lp = (RelativeLayout.LayoutParams)resultsDialogLayout.findViewById(R.id.buttonsLayout).getLayoutParams();
        lp.height = h / 4;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        lp = (RelativeLayout.LayoutParams)resultsDialogLayout.findViewById(R.id.levelPassedLayout).getLayoutParams();
        lp.height = h / 4;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        int closeButtonSize = ScreenUtil.heightPercent(10.0f);

        lp = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
        lp.width = closeButtonSize;
        lp.height = closeButtonSize;

        TextView levelPassedTextView = (TextView)resultsDialogLayout.findViewById(R.id.levelPassedTextView);
        float textSize = ScreenUtil.getPhysicalScale(activity.getWindowManager(), 24);
        levelPassedTextView.setTextSize(textSize);

        // the level-passed layout height was set to h / 4 above
        ((RelativeLayout.LayoutParams)levelPassedTextView.getLayoutParams()).topMargin = (int)((h / 4) * 0.4f);

        TextView pointsTextView = (TextView)resultsDialogLayout.findViewById(R.id.pointsText);
        // ScrollingMovementMethod lets a message longer than the fixed-height text view scroll
        // inside it.
        pointsTextView.setMovementMethod(new ScrollingMovementMethod());
        pointsTextView.setTextSize(ScreenUtil.getPhysicalScale(activity.getWindowManager(), 24));

        ImageView coinsImageView = (ImageView)resultsDialogLayout.findViewById(R.id.coinsImageView);
        lp = (RelativeLayout.LayoutParams)coinsImageView.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;

        ImageView pointsImageView = (ImageView)resultsDialogLayout.findViewById(R.id.pointsImageView);
        lp = (RelativeLayout.LayoutParams)pointsImageView.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;

        // This splits the width left over by the two images into four parts, one on each outer
        // side. With w at 900 and imageWidth at 200 each margin is 125.
        int margin = (w - imageWidth * 2) / 4;

        ((RelativeLayout.LayoutParams) coinsImageView.getLayoutParams()).setMargins(margin, 0, 0, 0);
        ((RelativeLayout.LayoutParams) pointsImageView.getLayoutParams()).setMargins(0, 0, margin, 0);

        LinearLayout.LayoutParams tenTimesParams = (LinearLayout.LayoutParams)resultsDialogLayout.findViewById(R.id.tenTimesButton).getLayoutParams();
        LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams)resultsDialogLayout.findViewById(R.id.nextButton).getLayoutParams();
        tenTimesParams.width = buttonW;
        tenTimesParams.height = buttonH;
        // Each button's dp margin is on its side toward the other button, which keeps a 2 * dp gap
        // between them.
        tenTimesParams.setMargins(0, 0, dp, dp / 3);

        nextParams.width = buttonW;
        nextParams.height = buttonH;
        nextParams.setMargins(dp, 0, 0, dp / 3);

        // Setting the same params object again makes the view request a new layout, so the changed
        // values are applied.
        coinsImageView.setLayoutParams(coinsImageView.getLayoutParams());

        // Without cancel, the dialog closes only through the ten-times, next or close buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

}
