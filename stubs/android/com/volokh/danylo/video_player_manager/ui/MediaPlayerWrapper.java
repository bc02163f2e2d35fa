// Stand-in for VideoPlayerManager's MediaPlayerWrapper: only the player states a VideoPlayerView reports.
package com.volokh.danylo.video_player_manager.ui;

public final class MediaPlayerWrapper {

    public enum State {
        PREPARING, STARTED, PLAYBACK_COMPLETED, STOPPED, ERROR
    }

    private MediaPlayerWrapper() {
    }
}
