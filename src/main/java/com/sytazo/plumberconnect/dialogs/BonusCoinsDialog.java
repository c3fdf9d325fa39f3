/*
 * Shows a full-screen translucent dialog with a coin image, a reward message and OK and close
 * buttons, either of which dismisses it. The caller passes the message through setRewardText, and
 * onCreateDialog copies that field into the text view once, so the text must be set before the
 * dialog is created. onCreateDialog builds the dialog and then hands the inflated view to
 * layoutViews, which sets every part's size in code from ScreenUtil values.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

public class BonusCoinsDialog extends DialogFragment {

    /**
     * Stays null until setRewardText runs; TextView.setText treats null as empty text, so the
     * dialog then shows no message.
     */
    private String rewardText;

    public BonusCoinsDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rewardsDialogLayout = getActivity().getLayoutInflater().inflate(R.layout.install_rewards_dialog, null);

        rewardsDialogLayout.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rewardsDialogLayout.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView rewardTextView = (TextView)rewardsDialogLayout.findViewById(R.id.rewardText);
        rewardTextView.setText(rewardText);

        // An alpha byte of 0xCC is 204 of 255, about 80% opacity, so the screen behind shows
        // faintly through the dark gray backdrop.
        ColorDrawable colorDrawable = new ColorDrawable(0xCC222222);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(rewardsDialogLayout);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        // This runs after setContentView and before the dialog is shown, so the changed layout
        // params apply on the first layout pass.
        layoutViews(rewardsDialogLayout);
        return dialog;
    }

    private void layoutViews(View rewardsDialogLayout) {
        // Both dialog sizes come from widthPercent. The rows below take fixed fractions of dlgH: a
        // fifth for the close-button row, a half for the center and a quarter for the bottom. With
        // dlgH at 600 they get 120, 300 and 150, which leaves 30 unassigned.
        int dlgW = ScreenUtil.widthPercent(90.0f);
        int dlgH = ScreenUtil.widthPercent(60.0f);

        int buttonH = ScreenUtil.heightPercent(10.0f);
        int buttonW = ScreenUtil.widthPercent(20.0f);

        // A third of dp is the side margin of the close-button, center and bottom rows. With dp at
        // 31, integer division gives each side 10.
        int dp = ScreenUtil.diagonalPercent(3.0f);

        RelativeLayout.LayoutParams lp;

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.closeButtonLayout).getLayoutParams();
        lp.height = dlgH / 5;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        int closeButtonSize = ScreenUtil.heightPercent(10.0f);

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.closeButton).getLayoutParams();
        lp.width = closeButtonSize;
        lp.height = closeButtonSize;

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.okButton).getLayoutParams();
        lp.width = buttonW;
        lp.height = buttonH;

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.coinsImage).getLayoutParams();
        // The chained assignment makes the coin image square.
        lp.width = lp.height = ScreenUtil.heightPercent(15.0f);
        lp.leftMargin = ScreenUtil.diagonalPercent(5.0f);

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.rewardText).getLayoutParams();
        lp.height = ScreenUtil.heightPercent(20.0f);
        lp.leftMargin = ScreenUtil.widthPercent(3.0f);
        lp.rightMargin = ScreenUtil.widthPercent(5.0f);
        lp.bottomMargin = ScreenUtil.heightPercent(3.0f);

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.centerLayout).getLayoutParams();
        lp.height = dlgH / 2;
        lp.width = dlgW;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.bottomLayout).getLayoutParams();
        lp.height = dlgH / 4;
        lp.setMargins(dp / 3, 0, dp / 3, 0);

        lp = (RelativeLayout.LayoutParams)rewardsDialogLayout.findViewById(R.id.dialogLayout).getLayoutParams();
        lp.width = dlgW;
        lp.height = dlgH;

        // TextView.setTextSize(float) reads its argument as scaled pixels, so the value from
        // getPhysicalScale is applied in sp.
        float textSize = ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 20);
        ((TextView)rewardsDialogLayout.findViewById(R.id.rewardText)).setTextSize(textSize);
    }

    /**
     * This only affects a dialog created after the call, because the text is read once in
     * onCreateDialog.
     */
    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }
}
