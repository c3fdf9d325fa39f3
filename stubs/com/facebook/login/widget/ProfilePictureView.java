// Stand-in for the Facebook SDK's profile picture view: only its log tag.
package com.facebook.login.widget;

public final class ProfilePictureView {
    public static final String TAG = ProfilePictureView.class.getSimpleName();

    private ProfilePictureView() {
    }
}
