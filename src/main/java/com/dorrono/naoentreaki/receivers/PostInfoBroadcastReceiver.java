/*
 * Applies an edited post, carried as JSON in the broadcast, to each fragment's loaded list: the
 * matching post takes the new thumbnail, title and topics, then the fragment redraws. Fragments
 * without a list are skipped, and a fragment is refreshed even when its list lacks the post.
 */
package com.dorrono.naoentreaki.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;

import java.util.List;

public class PostInfoBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_REFRESH = "com.dorrono.naoentreaki.PIBR.ACTION_REFRESH";

    private RefreshableFragment[] fragments;

    public PostInfoBroadcastReceiver(final RefreshableFragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Post outPost = null;

        for (RefreshableFragment fragment : fragments) {
            if (fragment.getListPost() == null) {
                continue;
            }

            List<Post> listPost = fragment.getListPost().getPosts();

            // The JSON extra is keyed by the Post class's canonical name, so senders must use that
            // same key.
            outPost = new Gson().fromJson(intent.getStringExtra(Post.class.getCanonicalName()), Post.class);

            Post post = getPostById(outPost.getId(), listPost);
            if (post != null) {
                post.setThumbnail(outPost.getThumbnail());
                post.setTitle(outPost.getTitle());
                post.setTopics(outPost.getTopics());
            }
            fragment.refresh();
        }
    }

    /**
     * Searches the list in order, matching ids ignoring case, and returns the first match or null
     * when none is found.
     */
    private Post getPostById(String postId, List<Post> postList) {
        Post found = null;
        for (Post post : postList) {
            if (post.getId().equalsIgnoreCase(postId)) {
                found = post;
                break;
            }
        }
        return found;
    }

}
