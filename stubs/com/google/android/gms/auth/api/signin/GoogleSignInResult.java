// Stand-in for Google Play services' sign-in result: a success exactly when it holds an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Is the sign-in a success. */
    public boolean c() {
        return account != null;
    }

    /** The signed-in account, or null. */
    public GoogleSignInAccount a() {
        return account;
    }
}
