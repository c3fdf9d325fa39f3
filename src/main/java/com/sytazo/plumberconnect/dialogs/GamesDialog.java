/*
 * Shows a Google Play Games panel with a sign-in/sign-out button and two buttons that open the
 * leaderboard and achievements screens. onCreateDialog builds and sizes the views and connects the
 * shared client from MyApplication. It then sets the button image and greeting from the static
 * GameFlags.playGamesSignedIn flag. onConnected, handleSignInResult and the sign-out click each
 * change that flag together with the button image and title. The leaderboard and achievements
 * clicks check the network first, then either start interactive sign-in (request 9001) or open the
 * Games screen, and onActivityResult handles the 9001 and 9002 results. onStart and onResume
 * connect the client again, and onDestroy unregisters the callbacks and disconnects it.
 */
package com.sytazo.plumberconnect.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.AchievementsManager;
import com.sytazo.plumberconnect.GameFlags;
import com.sytazo.plumberconnect.MainMenu;
import com.sytazo.plumberconnect.MyApplication;
import com.sytazo.plumberconnect.R;
import com.sytazo.plumberconnect.ProgressManager;
import com.sytazo.plumberconnect.housing_ad.ScreenUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Dialog for Google Play Games sign-in, leaderboard and achievements.
 */
public class GamesDialog extends DialogFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Client taken from MyApplication.getGoogleApiClient and reassigned in onCreateDialog and
	 * onStart; sign-in, sign-out and the leaderboard and achievements intents all use this field.
	 */
	private GoogleApiClient apiClient;
	private Button signInButton;
	private TextView titleText;
	/**
	 * Stays empty until a successful sign-in result supplies the account's display name, so any
	 * greeting formatted before that inserts an empty name.
	 */
	private String playerName = "";

	/**
	 * Builds the dialog, sizes it, starts the client connection and wires the sign-in,
	 * leaderboard, achievements and close buttons; the button image and title set here are only a
	 * first guess, since the connection finishes later.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.playservices_dialog, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setAlpha(255);

        dialog.getWindow().setBackgroundDrawable(drawable);

        // Both sizes come from ScreenUtil.widthPercent, so the window height follows screen width
        // rather than screen height.
        int width = ScreenUtil.widthPercent(90);
        int height = ScreenUtil.widthPercent(60);

        dialog.getWindow().setLayout(width, height);


        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		// Back presses and outside taps do not close the dialog, so the close button's dismiss is
		// the only way out that is wired here.
		dialog.setCancelable(false);
        titleText = (TextView)view.findViewById(R.id.titleTextView);
        // layoutViews sets titleText's size and color, so titleText must be assigned first;
        // swapping these two lines would throw a NullPointerException.
        layoutViews(view);
        //get api client and connect
        apiClient = MyApplication.getGoogleApiClient(getActivity());
        // connect() returns before the connection is made, so on a first open the isConnected()
        // checks below usually see false and show the sign-in state.
        apiClient.connect();
        //set text for google play services signin button
        signInButton = (Button)view.findViewById(R.id.signInButton);
        // GameFlags.playGamesSignedIn is static and shared across screens, so this overwrites
        // whatever another screen left there with the current connection state.
        GameFlags.playGamesSignedIn = apiClient.isConnected();
        // Once the flag has just been set from isConnected(), the second operand can only matter if
        // isConnected() returns a different value on its second call.
        if(GameFlags.playGamesSignedIn || (apiClient.isConnected() && apiClient.hasConnectedApi(Games.API))) {
            signInButton.setBackgroundResource(R.drawable.sign_out_button);
            titleText.setText(String.format(getString(R.string.playservices_hello_text), playerName));
        } else {
            signInButton.setBackgroundResource(R.drawable.sign_in_button);
            titleText.setText(getString(R.string.playservices_singin_text));
        }
        // The connection is made in the background; onConnected shows the player signed in then.
        apiClient.registerConnectionCallbacks(this);
        // With no network the click only shows a toast, and the flag and button stay as they were.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Signing out clears the flag before calling Games.signOut, so the UI shows signed
                // out even if that call does not take effect.
                if (GameFlags.playGamesSignedIn) {
                    titleText.setText(getString(R.string.playservices_singin_text));
                    GameFlags.playGamesSignedIn = false;
                    Games.signOut(apiClient);
	                signInButton.setBackgroundResource(R.drawable.sign_in_button);
                } else {
                    signIn();
                }
            }
        });
        View leaderboardButton = view.findViewById(R.id.leaderboardButton);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!GameFlags.playGamesSignedIn) {
                    signIn();

                } else {
                    // The current point total is posted before the leaderboard opens, so the
                    // screen can include the latest score.
                    submitScore();
                    // Request code 9002 is matched in onActivityResult to handle a leaderboard
                    // result of RESULT_RECONNECT_REQUIRED.
                    startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, getString(R.string.points_leaderboard)), 9002);
                }
            }
        });

        new AchievementsManager(getActivity());
        View achievementsButton = view.findViewById(R.id.achievementsButton);
        achievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainMenu.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!GameFlags.playGamesSignedIn) {
                    signIn();
                } else {
                    // onActivityResult has no branch for 9003, so whatever the achievements screen
                    // returns is ignored.
                    startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 9003);
                }
            }
        });
		return dialog;
	}

    /**
     * Sizes the title, buttons and bottom bands as fractions of a reference height of
     * widthPercent(70). For example, if that is 700 px, the title band is 175 px and the other two
     * are 233 px each after integer division. Each side margin is a third of 3% of the diagonal.
     */
    private void layoutViews(View view) {
        int width = ScreenUtil.widthPercent(90);
        int height = ScreenUtil.widthPercent(70);
        int margin = ScreenUtil.diagonalPercent(3); //margin of 3% of the diagonal
        /**
         * Set sizes
         */

        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)view.findViewById(R.id.titleLayout).getLayoutParams();
        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams)view.findViewById(R.id.buttonsLayout).getLayoutParams();
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)view.findViewById(R.id.bottomLayout).getLayoutParams();

        /**
         * Set size of main parts
         */

        mainParams.height = height / 4;
        mainParams.setMargins(margin / 3,0, margin / 3, 0);

        buttonsParams.height = height / 3;
        buttonsParams.setMargins(margin / 3,0, margin / 3, 0);

        bottomParams.height = height / 3;
        bottomParams.setMargins(margin / 3,0, margin / 3, 0);

        /**
         * Set size for close button
         */

        int closeButtonSize = ScreenUtil.heightPercent(10);

        RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams)view.findViewById(R.id.closeButton).getLayoutParams();

        closeButtonParams.width = closeButtonSize;
        closeButtonParams.height = closeButtonSize;
        /**
         * Set size of achievements button and leaderboard button
         */

        //Make them square
        int imageButtonSize = ScreenUtil.heightPercent(18);
        // The two square buttons each take this gap on both sides, so four gaps plus two buttons
        // fill the width; for example, width 900 and button 180 give (900 - 360) / 4 = 135.
        int distanceBetweenButtons = (width - (imageButtonSize * 2)) / 4;
        LinearLayout.LayoutParams achievementsParams = (LinearLayout.LayoutParams)view.findViewById(R.id.achievementsButton).getLayoutParams();
        LinearLayout.LayoutParams leadParams = (LinearLayout.LayoutParams)view.findViewById(R.id.leaderboardButton).getLayoutParams();

        achievementsParams.width = imageButtonSize;
        achievementsParams.height = imageButtonSize;
        leadParams.width = imageButtonSize;
        leadParams.height = imageButtonSize;

        achievementsParams.leftMargin = distanceBetweenButtons;
        achievementsParams.rightMargin = distanceBetweenButtons;

        leadParams.leftMargin = distanceBetweenButtons;
        leadParams.rightMargin = distanceBetweenButtons;

        /**
         * Set size for Sign in button
         */

        RelativeLayout.LayoutParams signInparameters = (RelativeLayout.LayoutParams)view.findViewById(R.id.signInButton).getLayoutParams();
        signInparameters.height = ScreenUtil.heightPercent(12);
        signInparameters.width = ScreenUtil.widthPercent(30);
        /**
         * Set texts sizes
         */

        titleText.setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 20));
        titleText.setTextColor(Color.BLACK);
    }

	/**
	 * Each request code has its own check: 9001 is parsed into a GoogleSignInResult for
	 * handleSignInResult, and 9002 is checked on its own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("playservices dialog onactivityresult");
        if(requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result);
        }

		// Only the leaderboard result RESULT_RECONNECT_REQUIRED drops the client connection; any
		// other result leaves it connected.
		if(requestCode == 9002 && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            apiClient.disconnect();
		    Log.i("APIS", "LEADERBOARD resul code " + resultCode);
		}

	}

    /**
     * On success the flag and sign-out image are set, but the greeting changes only when an
     * account is present; otherwise the earlier title stays. On failure the method only logs,
     * leaving the flag and button unchanged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GameFlags.playGamesSignedIn = true;
            signInButton.setBackgroundResource(R.drawable.sign_out_button);
            if(result.getSignInAccount() != null) {
                playerName = result.getSignInAccount().getDisplayName();
                titleText.setText(String.format(getString(R.string.playservices_hello_text), playerName));
            }

            Log.i("APIS", "Successed sign in");
        } else {
            Log.i("APIS", "Failed sign in");
        }
    }


    /**
     * Uses the client from MyApplication rather than the field and posts ProgressManager's point
     * total to the points leaderboard; it is called only from the leaderboard click while the flag
     * is set.
     */
    public void submitScore() {
		Games.Leaderboards.submitScore(MyApplication.getGoogleApiClient(getActivity()), getString(R.string.points_leaderboard), ProgressManager.getInstance(getActivity().getApplicationContext()).getPoints());
	}
	
	/**
	 * Runs each time the fragment becomes visible, after onCreateDialog the first time, and points
	 * the field at the current client from MyApplication before connecting.
	 */
	@Override
	public void onStart() {
		super.onStart();
        apiClient = MyApplication.getGoogleApiClient(getActivity());
        apiClient.connect();
		System.out.println("LEADER BOARD not connected");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connects the client from MyApplication without updating the apiClient field.
		MyApplication.getGoogleApiClient(getActivity()).connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Unregistering first stops onConnected from touching views after destroy. stopAutoManage
        // needs the host cast to FragmentActivity, so any other host type throws a
        // ClassCastException here.
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.stopAutoManage((FragmentActivity)getActivity());
        apiClient.disconnect();
	}

    /**
     * The result comes back through onActivityResult with request code 9001 and is then passed to
     * handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, 9001);
    }



    /**
     * Sets the signed-in flag along with the sign-out image and greeting, so the button and the
     * flag agree.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        System.out.println("LEADER BOARD connected");
        GameFlags.playGamesSignedIn = true;
        signInButton.setBackgroundResource(R.drawable.sign_out_button);
        titleText.setText(String.format(getString(R.string.playservices_hello_text), playerName));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        System.out.println("LEADER BOARD suspended");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("LEADER BOARD connection failed");
        // SIGN_IN_FAILED starts interactive sign-in; any other failure marks games as disabled.
        if(connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_FAILED) {
            signIn();
        } else {
            // Only the flag changes here; the button image and title are not refreshed.
            GameFlags.playGamesSignedIn = false;

        }
    }
}
