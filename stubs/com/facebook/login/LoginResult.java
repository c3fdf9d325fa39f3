// Stand-in for the Facebook SDK's login result; the stand-in login carries no token.
package com.facebook.login;

public class LoginResult {
}
