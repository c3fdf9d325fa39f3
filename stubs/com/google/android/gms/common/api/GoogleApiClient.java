// Stand-in for Google Play services' GoogleApiClient. Nothing is reached over a network: the
// client connects only while an account is signed in through the stand-in Auth, and, as the
// real one, only later on the main thread, where it tells its connection callbacks; it stays
// connected until it is disconnected or Games.signOut signs out, and otherwise reports
// SIGN_IN_REQUIRED to its auto-manage listener.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    private final Set<String> apis;
    private OnConnectionFailedListener failedListener;
    private boolean connected;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    private GoogleApiClient(Set<String> apis, OnConnectionFailedListener failedListener) {
        this.apis = apis;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (Auth.GoogleSignInApi.getSignedInAccount() != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!connected && Auth.GoogleSignInApi.getSignedInAccount() != null) {
                    connected = true;
                    for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                        callback.onConnected(null);
                    }
                }
            });
        } else if (failedListener != null) {
            // Without a signed-in account, the failure reaches the listener at once inside
            // connect, while the real client reports it later.
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(String api) {
        return connected && apis.contains(api);
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    public void stopAutoManage(FragmentActivity activity) {
        // This only drops the failure listener and leaves the client connected, while the real
        // client is also disconnected here.
        failedListener = null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Set<String> apis = new HashSet<>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity is ignored, so nothing connects or disconnects with its lifecycle as it
            // does for the real auto-managed client.
            failedListener = listener;
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            apis.add(api);
            return this;
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            apis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, failedListener);
        }
    }
}
