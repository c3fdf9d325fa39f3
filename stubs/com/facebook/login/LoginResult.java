// Stand-in for the Facebook SDK's login result: the id of the user who logged in.
package com.facebook.login;

public class LoginResult {
    private final String userId;

    public LoginResult(String userId) {
        this.userId = userId;
    }
}
