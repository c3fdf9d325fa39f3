/*
 * Shows a dialog with Facebook login, page-like and friend-invite controls, and reports each
 * outcome to Google Analytics through the application's Tracker and to Firebase Analytics.
 * onCreateDialog builds the view and registers the SDK callbacks on one CallbackManager. It leaves
 * sizing to a one-shot global layout listener, because the invite button is sized from the
 * measured login and like buttons. Results from the SDK screens arrive in onActivityResult, which
 * forwards them to the CallbackManager so the registered callbacks run. The waitingForResult flag
 * ties the invite tap, onPause and onActivityResult together, so the dialog stays open while the
 * request screen is up.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.sytazo.plumberconnect.MyApplication;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InviteDialog extends DialogFragment {
    private View dialogView;
    private Button inviteButton;
    private TextView titleText;
    private TextView infoText;
    private LoginButton loginButton;
    private LikeView likeView;

    private FirebaseAnalytics firebaseAnalytics;
    private Tracker tracker;

    private CallbackManager callbackManager;
    /**
     * It is constructed with this fragment as its host, so the request screen it opens reports
     * back through this fragment's onActivityResult.
     */
    GameRequestDialog requestDialog;
    /** Set while the request screen is open, so pausing for it keeps the dialog for its result. */
    private boolean waitingForResult;

    public InviteDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fb_dialog_layout, null);


        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(dialogView);
        // Back presses and outside touches do not close the dialog; it closes only through the
        // close button or the dismiss in onPause.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialogView.getRootView().setBackgroundColor(Color.TRANSPARENT);

        dialogView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The window gets the full screen height; layoutViews later gives the main content only
        // heightPercent(50) of it.
        dialog.getWindow().setLayout(ScreenUtil.widthPercent(90.0f), ScreenUtil.heightPercent(100.0f));

        tracker = ((MyApplication)getActivity().getApplication()).getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        titleText = (TextView) dialogView.findViewById(R.id.titleText);
        infoText = (TextView) dialogView.findViewById(R.id.infoText);


        // The request dialog and the login button both register on this one manager, so the single
        // forwarding call in onActivityResult reaches whichever flow produced the result.
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(InviteDialog.this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i("Invite", "success " + result.getRequestId());
                logFacebookEvent("invite", "success");
            }

            @Override
            public void onCancel() {
                Log.i("Invite", "cancel");
                logFacebookEvent("invite", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("Invite", "error " + error.toString());
                logFacebookEvent("invite", "error");
            }
        });

        likeView = (LikeView)dialogView.findViewById(R.id.likeButton);
        likeView.setObjectIdAndType("https://www.facebook.com/ExampleStudioPage/", LikeView.ObjectType.PAGE);
        loginButton = (LoginButton) dialogView.findViewById(R.id.login_button);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                logAdEvent("Facebook", "login", "success", 1);
                logFacebookEvent("login", "success");
            }

            @Override
            public void onCancel() {
                logAdEvent("Facebook", "login", "cancel", 1);
                logFacebookEvent("login", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                logAdEvent("Facebook", "login", "error", 1);
                logFacebookEvent("login", "error");
            }
        });

        inviteButton = (Button) dialogView.findViewById(R.id.inviteButton);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAdEvent("Facebook", "invite", "from dialog", 1);

                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage("Play this great game")
                        .build();

                // The callback is registered after show() on every tap, and each registration
                // replaces the one set up in onCreateDialog, so this one logs to Firebase as well.
                waitingForResult = true;
                requestDialog.show(content);
                requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // The label carries the recipient count as text, so three invited friends
                        // log the label "3".
                        logAdEvent("Facebook", "invite succeed from dialog", "" + result.getRequestRecipients().size(), 1);
                        logFacebookEvent("invite", "success");
                    }

                    @Override
                    public void onCancel() {
                        // A null label is skipped by logAdEvent, so these events have only a
                        // category, an action and a value.
                        logAdEvent("Facebook", "invite cancel from dialog", null, 1);
                        logFacebookEvent("invite", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        logAdEvent("Facebook", "invite error from dialog", null, 1);
                        logFacebookEvent("invite", "error");
                    }
                });
            }
        });

        // The invite button's size depends on the login and like buttons' real heights, which are
        // known only after a layout pass, so sizing waits for this callback.
        inviteButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutViews();

                // The removeOnGlobalLayoutListener name exists only from API 16 (JELLY_BEAN);
                // older releases offer only removeGlobalOnLayoutListener. Removing the listener
                // after the first call keeps layoutViews from running again on the layout passes
                // its own size changes cause.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    inviteButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    inviteButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isAdded keeps dismiss from running on a fragment no longer attached. Any pause other
        // than the one for the request screen, such as leaving the app, closes the dialog.
        if (isAdded() && !waitingForResult) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared before forwarding, so the next pause dismisses as usual. The
        // forwarding call is what makes the login and invite callbacks run; without it none of
        // them fire.
        waitingForResult = false;
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This swaps the manager that onActivityResult forwards to. onCreateDialog assigns its own new
     * manager whenever it runs.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * The rows are fractions of h. With h at 800, the top row gets 160 and centerH is 640; the
     * center layout gets 320, the text and button rows 160 each, and the invite layout the full
     * 640.
     */
    private void layoutViews() {
        int w = ScreenUtil.widthPercent(90.0f);
        int h = ScreenUtil.heightPercent(50.0f);

        dialogView.findViewById(R.id.mainLayout).getLayoutParams().width = w;
        dialogView.findViewById(R.id.mainLayout).getLayoutParams().height = h;

        int dp = ScreenUtil.diagonalPercent(3.0f);

        dialogView.findViewById(R.id.topLayout).getLayoutParams().height = h / 5;
        ((RelativeLayout.LayoutParams)dialogView.findViewById(R.id.topLayout).getLayoutParams()).setMargins(dp / 3, 0, dp / 3, 0);

        int closeButtonSize = ScreenUtil.heightPercent(10.0f);
        dialogView.findViewById(R.id.closeButton).getLayoutParams().width = closeButtonSize;
        dialogView.findViewById(R.id.closeButton).getLayoutParams().height = closeButtonSize;

        // Multiplying before dividing keeps the exact integer: h at 801 gives 3204 / 5 = 640.
        int centerH = h * 4 / 5;

        dialogView.findViewById(R.id.centerLayout).getLayoutParams().height = centerH / 2;
        ((RelativeLayout.LayoutParams)dialogView.findViewById(R.id.centerLayout).getLayoutParams()).setMargins(dp / 3, 0, dp / 3, 0);

        dialogView.findViewById(R.id.centerTextLayout).getLayoutParams().height = centerH / 4;

        dialogView.findViewById(R.id.centerButtonLayout).getLayoutParams().height = centerH / 4;

        ((RelativeLayout.LayoutParams)dialogView.findViewById(R.id.centerButtonLayout).getLayoutParams()).setMargins(dp * 2, 0, dp / 3, 0);

        dialogView.findViewById(R.id.centerInviteLayout).getLayoutParams().height = centerH;
        ((RelativeLayout.LayoutParams)dialogView.findViewById(R.id.centerInviteLayout).getLayoutParams()).setMargins(dp / 3, 0, dp / 3, 0);

        // This is the mean of the two measured heights, in integer arithmetic. A login button of
        // 101 and a like view of 60 give 80, so the invite button becomes 216 by 80.
        float bH = (loginButton.getHeight() + likeView.getHeight()) / 2;
        inviteButton.getLayoutParams().width = (int)(bH * 2.7f);
        inviteButton.getLayoutParams().height = (int)bH;
        titleText.setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 23));

        ((RelativeLayout.LayoutParams)titleText.getLayoutParams()).width = (int)(ScreenUtil.getScreenWidth() * 0.9f);

        infoText.setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 14));
        infoText.setWidth((int)(w * 0.8f));

        ((LinearLayout.LayoutParams)infoText.getLayoutParams()).rightMargin = dp / 4;
        ((LinearLayout.LayoutParams)infoText.getLayoutParams()).leftMargin = dp / 4;
    }

    /**
     * Each null argument leaves its field unset on the hit; the value is always set before the hit
     * is sent.
     */
    private void logAdEvent(String category, String action, String label, int value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        if (category != null) {
            builder.setCategory(category);
        }
        if (action != null) {
            builder.setAction(action);
        }
        if (label != null) {
            builder.setLabel(label);
        }

        builder.setValue(value);
        tracker.send(builder.build());
    }

    /**
     * Every call logs the same event name, "facebook_event"; the two parameters tell the flows and
     * outcomes apart.
     */
    private void logFacebookEvent(String actionType, String actionResult) {
        Bundle bundle = new Bundle();
        bundle.putString("action_type", actionType);
        bundle.putString("action_result", actionResult);
        firebaseAnalytics.logEvent("facebook_event", bundle);
    }
}
