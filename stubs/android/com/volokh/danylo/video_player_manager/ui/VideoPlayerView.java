// Stand-in for VideoPlayerManager's VideoPlayerView: a TextureView that plays a video URL through
// android.media.MediaPlayer, started by a VideoPlayerManager.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends TextureView directly, so the video is drawn to fill the view with no scaling, unlike the
 * library's view, which extends a scalable TextureView. The listeners are also called straight
 * from MediaPlayer's own callbacks, not posted to the main thread from the library's player
 * thread.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final List<SimpleMainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private MediaPlayerWrapper.State state;
    private Surface surface;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(SimpleMainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * Null until a video was first played here, and again after reset.
     */
    public MediaPlayerWrapper.State getCurrentState() {
        return state;
    }

    public boolean isPlaying() {
        return state == MediaPlayerWrapper.State.STARTED;
    }

    /**
     * Plays url from its start, dropping any player this view had. Called by the manager on the
     * main thread, so the player's callbacks come back on it.
     */
    public void play(String url) {
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (surface != null) player.setSurface(surface);
            player.setDataSource(url);
            state = MediaPlayerWrapper.State.PREPARING;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Stops playback and tells the listeners; does nothing when no player is running.
     */
    public void stop() {
        if (player == null) return;
        releasePlayer();
        state = MediaPlayerWrapper.State.STOPPED;
        for (SimpleMainThreadMediaPlayerListener listener : listeners) listener.onVideoStoppedMainThread();
    }

    /**
     * Lets go of the player without telling the listeners.
     */
    public void reset() {
        releasePlayer();
        state = null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        state = MediaPlayerWrapper.State.STARTED;
        for (SimpleMainThreadMediaPlayerListener listener : listeners) listener.onVideoPreparedMainThread();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        state = MediaPlayerWrapper.State.PLAYBACK_COMPLETED;
        for (SimpleMainThreadMediaPlayerListener listener : listeners) listener.onVideoCompletionMainThread();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        releasePlayer();
        state = MediaPlayerWrapper.State.ERROR;
        for (SimpleMainThreadMediaPlayerListener listener : listeners) listener.onErrorMainThread(what, extra);
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
