// Stand-in for the Facebook SDK's link share content: the link and its hashtag.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Uri contentUrl;
    private final String hashtag;

    private ShareLinkContent(Uri contentUrl, String hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {
        private Uri contentUrl;
        private String hashtag;

        /** Sets the link. */
        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Sets the hashtag. */
        public Builder a(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** Builds the content. */
        public ShareLinkContent a() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
