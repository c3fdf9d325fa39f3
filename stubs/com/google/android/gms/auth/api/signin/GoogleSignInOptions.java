// Stand-in for Google Play services' sign-in options; the stand-in sign-in has no options to set.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** The default options for signing in to Play Games. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
