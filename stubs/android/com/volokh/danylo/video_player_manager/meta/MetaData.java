// Stand-in for VideoPlayerManager's MetaData: what a caller attaches to the video item being played.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
