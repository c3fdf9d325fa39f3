/*
 * Shows a full-screen translucent dialog offering coin rewards. Depending on mode it shows either
 * a watch-video button or an install-games button, plus a share button that is hidden once a
 * stored shared flag is true. The host sets listeners and mode through the setters; bindListeners
 * attaches the listeners only in onCreateDialog, while onResume re-applies the mode to the button
 * visibility. The close, share and install clicks dismiss the dialog and call resumeGame, which
 * tells the PlumberGamePlay host the video dialog is closed. The watch-video button runs the
 * host's listener as given, with no dismiss or resumeGame here.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.MainMenu;
import com.sytazo.plumberconnect.PlumberGamePlay;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.housing_ad.GameListDialog;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

public class WatchVideoDialog extends DialogFragment implements OnClickListener {

    private Button watchVideoButton;
    private Button installForCoinsButton;
    private Button shareForCoinsButton;

	/**
	 * Attached directly to the watch-video button at creation; if null, that button gets no
	 * handler.
	 */
	public OnClickListener watchVideoListener;

	public OnClickListener shareListener;

	/**
	 * Starts false, so the install button shows unless the host calls setWatchVideoMode(true).
	 */
	private boolean watchVideoMode;
	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.watch_video_dialog_layout, null);

        view.findViewById(R.id.closeButton).setOnClickListener(this);

        watchVideoButton = (Button)view.findViewById(R.id.watchVideoButton);
        installForCoinsButton = (Button)view.findViewById(R.id.installForCoinsButton);
        shareForCoinsButton = (Button)view.findViewById(R.id.shareForCoinsButton);
        // Sets the first visibility; updateButtons repeats the same choice on every onResume.
        if(watchVideoMode) {
            watchVideoButton.setVisibility(View.VISIBLE);
            installForCoinsButton.setVisibility(View.GONE);
        }
        else {
            watchVideoButton.setVisibility(View.GONE);
            installForCoinsButton.setVisibility(View.VISIBLE);
        }
        //hide shareButton if it has been shared already
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
        // Both the share layout and its button are hidden, so no empty row is left for the share
        // option.
        if(sharedPreferences.getBoolean("com.waterpipe.plumber.APP_FB_SHARED", false)) {
            View shareForCoinsLayout = view.findViewById(R.id.shareForCoinsLayout);
            shareForCoinsLayout.setVisibility(View.GONE);
            shareForCoinsButton.setVisibility(View.GONE);
        }
        ColorDrawable drawable = new ColorDrawable(0xCC222222);



        // The translucent full-screen theme covers the whole screen; layoutViews sizes mainLayout
        // to form the visible panel.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


        dialog.setContentView(view);

        // The background is set only when a window exists, which avoids a NullPointerException.
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(drawable);
        layoutViews(view);
        bindListeners();
        return dialog;
    }


    private void bindListeners() {
        if(watchVideoListener != null) {
            watchVideoButton.setOnClickListener(watchVideoListener);

        }

        if(shareListener != null) {
            shareForCoinsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes and the host's flag is cleared before the host's share
                    // action runs.
                    dismiss();
                    resumeGame();
                    shareListener.onClick(v);
                }
            });

        }

        installForCoinsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                resumeGame();
                // The network check happens after dismissing, so when offline the user gets a
                // toast instead of the game list.
                if(MainMenu.isNetworkAvailable(getActivity())) {
                    GameListDialog dialog = new GameListDialog();
                    dialog.show(getActivity().getFragmentManager(), "install_list");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
	
	
	/**
	 * Passes the display size to ScreenUtil itself, then sizes the panel to widthPercent(90) by
	 * widthPercent(60); for example, a 1000 px wide screen gives a 900 x 600 px panel with a 120
	 * px close-button band.
	 */
	private void layoutViews(View view) {
		/**
		 * Define screen sizes
		 */
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ScreenUtil.initScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
		
		int width = ScreenUtil.widthPercent(90);
		int height = ScreenUtil.widthPercent(60);
		
		int margin = ScreenUtil.diagonalPercent(3);
		
		int versionsAndWatchVideoHeight = ScreenUtil.heightPercent(15);
		int versionButtonsWidth = ScreenUtil.widthPercent(30);
		
		/**
		 * Set main layout size
		 */
		
		view.findViewById(R.id.mainLayout).getLayoutParams().width = width;
		view.findViewById(R.id.mainLayout).getLayoutParams().height = height;



        /**
         * Compute layout properties
         *
         */

        //close button layout
        view.findViewById(R.id.closeButtonLayout).getLayoutParams().height = height / 5;
        ((RelativeLayout.LayoutParams)view.findViewById(R.id.closeButtonLayout).getLayoutParams()).setMargins(margin / 3,0, margin / 3, 0);


        //close button
        int closeButtonSize = ScreenUtil.heightPercent(10);
        view.findViewById(R.id.closeButton).getLayoutParams().width = closeButtonSize;
        view.findViewById(R.id.closeButton).getLayoutParams().height = closeButtonSize;
        //center layout of dialog
        view.findViewById(R.id.centerLayout).getLayoutParams().height = ScreenUtil.heightPercent(20);

        ((RelativeLayout.LayoutParams)view.findViewById(R.id.centerLayout).getLayoutParams()).setMargins(margin / 3,0, margin / 3, 0);


        LinearLayout.LayoutParams installForCoins = (LinearLayout.LayoutParams)installForCoinsButton.getLayoutParams();
        LinearLayout.LayoutParams watchForCoins = (LinearLayout.LayoutParams)watchVideoButton.getLayoutParams();
        LinearLayout.LayoutParams shareForCoins = (LinearLayout.LayoutParams)shareForCoinsButton.getLayoutParams();

        // The three reward buttons share one size, 30% of width by 15% of height, whichever of
        // them are visible.
        watchForCoins.width = versionButtonsWidth;
        installForCoins.width = versionButtonsWidth;
        shareForCoins.width = versionButtonsWidth;

        watchForCoins.height = versionsAndWatchVideoHeight;
        installForCoins.height = versionsAndWatchVideoHeight;
        shareForCoins.height = versionsAndWatchVideoHeight;
        //bottom layout of dialog
        view.findViewById(R.id.bottomLayout).getLayoutParams().height =  ScreenUtil.heightPercent(15);
        ((RelativeLayout.LayoutParams)view.findViewById(R.id.bottomLayout).getLayoutParams()).setMargins(margin / 3,0, margin / 3, 0);

        //texts
        float textSize = ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 16);
        ((TextView)view.findViewById(R.id.titleText)).setTextSize(textSize);
    }
    

	
	@Override
	public void onClick(View v) {
		
		// Only the close button uses this class as its listener, so other ids do nothing.
		switch(v.getId()) {
		case R.id.closeButton:
			dismiss();
            resumeGame();
			break;
		}
		
	}

    /**
     * Set new listener for "watch video" button
     * @param listener
     */
	public void setWatchVideoListener(OnClickListener listener) {
		// Must be called before onCreateDialog, because bindListeners reads this field only when
		// the dialog is built.
		this.watchVideoListener = listener;
	}

    /**
     * Set new listener for "share" button
     * @param listener
     */
	public void setShareListener(OnClickListener listener) {
		// Same timing as the watch-video listener: it is read only in bindListeners during
		// creation.
		this.shareListener = listener;
	}
	
	/**
	 * Change mode of dialog - either for watching video or for installing games
	 * 
	 * @param watchVideo true - for watching video, false for installing games
	 */
	public void setWatchVideoMode(boolean watchVideo) {
		// Can change after creation, because onResume calls updateButtons and applies the new mode
		// then.
		this.watchVideoMode = watchVideo;
	}
	
	
	/**
	 * Change visibility of buttons based on mode
	 */
	private void updateButtons() {
        // Uses the button fields, so it only works after onCreateDialog has assigned them, as it
        // has by onResume.
        if(watchVideoMode) {
            watchVideoButton.setVisibility(View.VISIBLE);
            installForCoinsButton.setVisibility(View.GONE);
        }
        else {
            watchVideoButton.setVisibility(View.GONE);
            installForCoinsButton.setVisibility(View.VISIBLE);
        }
	}

    /**
     * The host must be a PlumberGamePlay; any other activity causes a ClassCastException here.
     */
    private void resumeGame() {
        ((PlumberGamePlay)getActivity()).setVideoDialogOpen(false);
    }

	@Override
	public void onResume() {
		super.onResume();
		//update buttons for current mode
		updateButtons();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // ScreenUtil gets the current display size again, but layoutViews is not rerun, so the
        // views keep their earlier sizes.
        ScreenUtil.initScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);


	}
}
