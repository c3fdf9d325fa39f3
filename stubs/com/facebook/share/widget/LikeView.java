// Stand-in for the Facebook SDK's like view: a plain view that draws "Like"; no Facebook server is
// reached.
package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class LikeView extends TextView {
    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(66, 103, 178));
    }

    /** The page to like; there is no Facebook page to reach here. */
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }

    public enum ObjectType {
        PAGE
    }
}
