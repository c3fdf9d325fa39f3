// Stand-in for the Facebook SDK's shrunk login widget helper "a_2": only its log tag.
package com.facebook.login.widget;

public final class a_2 {
    /** The log tag. */
    public static final String a = "LoginButton";

    private a_2() {
    }
}
