// Stand-in for VideoPlayerManager's SimpleMainThreadMediaPlayerListener: playback events of a
// VideoPlayerView, called on the main thread; override the ones needed.
package com.volokh.danylo.video_player_manager.ui;

public class SimpleMainThreadMediaPlayerListener {

    public void onVideoPreparedMainThread() {
    }

    public void onVideoCompletionMainThread() {
    }

    public void onVideoStoppedMainThread() {
    }

    public void onErrorMainThread(int what, int extra) {
    }
}
