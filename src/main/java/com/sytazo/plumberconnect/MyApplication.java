package com.sytazo.plumberconnect;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.ref.WeakReference;

/**
 * Application class that holds a lazily built Google API client and analytics tracker, and
 * installs MultiDex.
 */
public class MyApplication extends Application {

    private static GoogleApiClient apiClient = null;
    /** The activity the client is auto-managed by, held weakly so a closed one is not kept. */
    private static WeakReference<FragmentActivity> apiClientActivity = new WeakReference<>(null);

    private Tracker analyticsTracker;


    /**
     * The client is cached statically, bound through enableAutoManage to the activity that first
     * asked for it, and made again for the next activity that asks once that one is destroyed.
     * Whoever makes it must be a FragmentActivity, or the cast throws.
     */
    public static GoogleApiClient getGoogleApiClient(Context context) {
        FragmentActivity owner = apiClientActivity.get();
        if(apiClient == null || (context instanceof FragmentActivity && (owner == null || owner.isDestroyed()))){
            apiClientActivity = new WeakReference<>((FragmentActivity) context);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();

            apiClient = new GoogleApiClient.Builder(context)
                    .enableAutoManage((FragmentActivity) context, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES).build();

        }

        return apiClient;
    }


    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);

            analyticsTracker = analytics.newTracker("UA-00000000-0");
            analyticsTracker.enableExceptionReporting(true);
            analyticsTracker.enableAdvertisingIdCollection(true);
        }
        return analyticsTracker;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any secondary dex classes load, so it goes here, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
