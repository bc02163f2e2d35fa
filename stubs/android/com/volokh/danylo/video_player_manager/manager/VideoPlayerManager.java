// Stand-in for VideoPlayerManager's VideoPlayerManager: plays videos in VideoPlayerViews.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface VideoPlayerManager<T extends MetaData> {

    /**
     * Plays url from its start in the view, stopping whatever this manager played before.
     */
    void playNewVideo(T metaData, VideoPlayerView videoPlayerView, String videoUrl);

    void stopAnyPlayback();

    /**
     * Stops and lets go of the current player; the manager then holds no video.
     */
    void resetMediaPlayer();
}
