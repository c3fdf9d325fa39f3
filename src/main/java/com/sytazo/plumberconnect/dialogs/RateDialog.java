/*
 * Builds and shows a rating prompt from a static method, so callers need no fragment instance.
 * showRateDialog passes the display size to ScreenUtil, inflates the layout and sizes each part
 * from screen percentages. It then wires three buttons: "not now" and close only dismiss, while
 * rate stores the rated flag through markAppRated before checking the network. When online, rate
 * opens the app's store page and then dismisses the dialog. markAppRated and isNetworkAvailable
 * are static helpers that also work on their own.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;

public class RateDialog extends DialogFragment {

	/**
	 * The display size is passed to ScreenUtil before any of its percentage helpers are called
	 * below.
	 */
	public static void showRateDialog(final Activity activity) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ScreenUtil.initScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);

        LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.rate_dialog_layout, null);
        // The layout background is made fully transparent, and the window gets a transparent
        // drawable too, so only the layout's child views are drawn.
        layout.getBackground().setAlpha(0);
		
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setAlpha(255);
		dialog.getWindow().setBackgroundDrawable(drawable);

        Rect displayRectangle = new Rect();

        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        int width = ScreenUtil.widthPercent(90);
        // Height is also a share of screen width; for example, a 1000 px wide screen gives a 900 x
        // 700 px window.
        int height = ScreenUtil.widthPercent(70);

        dialog.getWindow().setLayout(width, height);

        layout.findViewById(R.id.not_now_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

        layout.findViewById(R.id.rateButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before the network check, so an offline tap still marks the
				// app as rated.
				markAppRated(activity.getApplicationContext());
				
				if(isNetworkAvailable(activity.getApplicationContext())) {
					String packageName = activity.getApplicationContext().getPackageName();
			        Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
			        // Without a store app nothing can open the listing; the dialog closes all the same.
			        try {
			            activity.startActivity(rateApp);
			        } catch (ActivityNotFoundException e) {
			            e.printStackTrace();
			        }

					if(dialog.isShowing()) {
						dialog.dismiss();
					}


				} else {
					// When offline the dialog stays open after the toast, so the user can tap rate
					// again.
					Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		});


        // For a 900 x 700 window the stars image is 360 px wide and 82 px tall (700 / 8.5 = 82.35,
        // truncated by the int cast).
        int starsWidth = (int)(width * 0.4);
        int starsHeight = (int)(height / 8.5f);

        Button closeButton = (Button)layout.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        /**
         * Set sizes of main parts
         */

        int buttonHeight = ScreenUtil.heightPercent(10);
        int buttonWidth = ScreenUtil.widthPercent(20);
        int margin = ScreenUtil.diagonalPercent(3);

        RelativeLayout.LayoutParams mainTextParams = (RelativeLayout.LayoutParams)layout.findViewById(R.id.starsAndMessageLayout).getLayoutParams();
        // The message area takes half the window height and its full width; the sub-message below
        // is then limited to 80% of that width.
        mainTextParams.height = (height / 2);
        mainTextParams.width = width;
        mainTextParams.setMargins(margin / 3,0, margin / 3, 0);

        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams)layout.findViewById(R.id.buttonsLayout).getLayoutParams();
        buttonsParams.height = height / 4;
        buttonsParams.setMargins(margin / 3,0, margin / 3, 0);

        RelativeLayout.LayoutParams rateAppParams = (RelativeLayout.LayoutParams)layout.findViewById(R.id.rateAppLayout).getLayoutParams();
        rateAppParams.height = height / 5;
        rateAppParams.setMargins(margin / 3,0, margin / 3, 0);

        /**
         * Set close button size
         */

        int closeButtonSize = ScreenUtil.heightPercent(10);

        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();

        closeButtonParams.width = closeButtonSize;
        closeButtonParams.height = closeButtonSize;

        /**
         * Set sizes for texts and views
         */

        TextView rateAppText = (TextView)layout.findViewById(R.id.rateAppTextView);
        rateAppText.setTextSize(ScreenUtil.getPhysicalScale(activity.getWindowManager(), 16));
        rateAppText.setPadding(ScreenUtil.diagonalPercent(3), 0,0,0);

        TextView subMessageText = (TextView)layout.findViewById(R.id.subMessageText);
        subMessageText.setTextSize(ScreenUtil.getPhysicalScale(activity.getWindowManager(), 18));

        subMessageText.setWidth((int)(mainTextParams.width * 0.8f));
        subMessageText.setText(R.string.rate_invitation);
        subMessageText.setMovementMethod(new ScrollingMovementMethod());


        ImageView starsImageView = (ImageView)layout.findViewById(R.id.starsImageView);
        RelativeLayout.LayoutParams imagePrms = (RelativeLayout.LayoutParams)starsImageView.getLayoutParams();

        imagePrms.width = starsWidth;
        imagePrms.height = starsHeight;
        /**
         * Set buttons sizes
         */

        LinearLayout.LayoutParams notNow = (LinearLayout.LayoutParams)layout.findViewById(R.id.not_now_button).getLayoutParams();
        LinearLayout.LayoutParams rateButton = (LinearLayout.LayoutParams)layout.findViewById(R.id.rateButton).getLayoutParams();

        notNow.width = buttonWidth;
        notNow.height = buttonHeight;
        // "Not now" gets a right margin and rate gets a left margin of the same size, so the gap
        // between the two buttons is twice the margin.
        notNow.setMargins(0,0, margin, margin / 4);

        rateButton.width = buttonWidth;
        rateButton.height = buttonHeight;
        rateButton.setMargins(margin, 0, 0, margin / 4);


        starsImageView.setLayoutParams(imagePrms);
		// With cancel turned off, only the three buttons can close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Marks application as rated
	 */
	public static void markAppRated(Context context) {
		// The preference file and key are fixed strings, so any code that reads the rated flag
		// must use the same two names; apply() writes to disk in the background.
		SharedPreferences sharedPrefs = context.getSharedPreferences("com.waterpipe.plumber.RATE_NAME", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("com.waterpipe.plumber.APP_RATED", true);
		editor.apply();
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();

		return isConnected;
	}
}
