// Stand-in for the Facebook SDK's shrunk hashtag builder "a_2": builds the hashtag text.
package com.facebook.share.b.c;

public class a_2 {
    private String hashtag;

    /** Sets the hashtag. */
    public a_2 a(String hashtag) {
        this.hashtag = hashtag;
        return this;
    }

    /** Builds the hashtag. */
    public String a() {
        return hashtag;
    }
}
