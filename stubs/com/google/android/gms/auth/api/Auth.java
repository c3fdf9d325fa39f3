// Stand-in for Google Play services' sign-in API (Auth and Auth.GoogleSignInApi). There is no
// Google account service here: the sign-in intent goes to whatever activity the host starts for it,
// and a sign-in succeeds only when the data it returns names an account. That account stays
// signed in for the process until Games.signOut signs it out.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final Auth GoogleSignInApi = new Auth();

    private GoogleSignInAccount signedInAccount;

    private Auth() {
    }

    /** The sign-in intent for the host to start for a result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Success rests only on an account-name extra, whereas Play services reads its own sign-in
        // result.
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName == null || accountName.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        signedInAccount = new GoogleSignInAccount(accountName);
        return new GoogleSignInResult(signedInAccount);
    }

    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public void signOut() {
        signedInAccount = null;
    }
}
