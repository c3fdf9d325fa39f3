// Stand-in for the Facebook SDK's game request dialog: starts the request activity for a result
// from its fragment. No Facebook app or server is reached.
package com.facebook.share.widget;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final int REQUEST_CODE = 64213;
    private final Fragment fragment;

    public GameRequestDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Unlike the SDK's Facebook dialog, this only starts an activity for ACTION_GAME_REQUEST
     * carrying the message; registerCallback then reads the request id and recipients from its
     * result's extras.
     */
    public void show(GameRequestContent content) {
        fragment.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            ArrayList<String> recipients = data.getStringArrayListExtra("to");
            return new Result(data.getStringExtra("request"), recipients == null ? new ArrayList<String>() : recipients);
        });
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
