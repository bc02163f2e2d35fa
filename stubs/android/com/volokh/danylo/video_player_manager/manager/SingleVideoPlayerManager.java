// Stand-in for VideoPlayerManager's SingleVideoPlayerManager: keeps one of its videos playing at a time.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private final PlayerItemChangeListener playerItemChangeListener;
    private VideoPlayerView currentPlayer;

    public SingleVideoPlayerManager(PlayerItemChangeListener playerItemChangeListener) {
        this.playerItemChangeListener = playerItemChangeListener;
    }

    /**
     * Runs every step at once on the caller's thread; the library's manager queues them on its own
     * background thread.
     */
    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String videoUrl) {
        if (currentPlayer != null && currentPlayer != videoPlayerView) currentPlayer.stop();
        currentPlayer = videoPlayerView;
        playerItemChangeListener.onPlayerItemChanged(metaData);
        videoPlayerView.play(videoUrl);
    }

    @Override
    public void stopAnyPlayback() {
        if (currentPlayer != null) currentPlayer.stop();
    }

    @Override
    public void resetMediaPlayer() {
        if (currentPlayer != null) {
            currentPlayer.reset();
            currentPlayer = null;
        }
    }
}
