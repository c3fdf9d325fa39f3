// Stand-in for the Facebook SDK's share dialog: starts the share activity for a result, which the
// CallbackManager hands to the registered callback. No Facebook app or server is reached.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE_LINK";
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra("link", String.valueOf(content.getContentUrl()))
                .putExtra("hashtag", content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag())
                .putExtra("mode", mode.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result(data.getStringExtra("postId")));
    }

    public enum Mode {
        FEED
    }
}
