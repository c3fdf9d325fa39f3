// Stand-in for Vungle's event listener interface.
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView, boolean wasClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean playable);

    void onVideoView(boolean completedView, int watchedTime, int totalTime);
}
