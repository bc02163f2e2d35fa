/*
 * Turns vote broadcasts into updates of the posts adapter. A broadcast with EXTRA_VOTE carries a
 * JSON Vote, which is applied as an up, down or removed vote and followed by new totals for that
 * item. Otherwise a broadcast with EXTRA_REFRESH makes the vote lister reload the whole vote list.
 */
package com.dorrono.naoentreaki.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.receivers.interfaces.VoteLister;
import com.dorrono.naoentreaki.ui.adapters.PostsAdapter;

public class VoteBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_VOTE = "com.dorrono.naoentreaki.ACTION_VOTE";

    public static final String EXTRA_ARRIBAS_COUNT = "com.dorrono.naoentreaki.ARRIBAS_COUNT";

    public static final String EXTRA_MUERTES_COUNT = "com.dorrono.naoentreaki.MUERTES_COUNT";

    public static final String EXTRA_VOTE = "com.dorrono.naoentreaki.VOTE";

    public static final String EXTRA_REFRESH = "com.dorrono.naoentreaki.VOTE_REFRESH";

    protected final PostsAdapter mPostsAdapter;

    protected final VoteLister mVoteLister;

    public VoteBroadcastReceiver(PostsAdapter postAdapter, VoteLister voteLister) {
        mPostsAdapter = postAdapter;
        mVoteLister = voteLister;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The checks test only whether an extra is present, so any EXTRA_REFRESH value, false
        // included, triggers the reload, and EXTRA_VOTE wins when both are set.
        if (intent.getExtras().get(EXTRA_VOTE) != null) {
            Vote vote = new Gson().fromJson(intent.getStringExtra(EXTRA_VOTE), Vote.class);
            if (vote.getVote() == Vote.UPVOTE) {
                mPostsAdapter.addAll(false, null, new Vote[]{vote}, null);
            } else if (vote.getVote() == Vote.DOWNVOTE) {
                mPostsAdapter.addAll(false, null, null, new Vote[]{vote});
            } else {
                mPostsAdapter.removeVote(vote);
            }
            // A missing count extra becomes 0.
            mPostsAdapter.updateCounts(vote.getItem(),
                    intent.getIntExtra(EXTRA_ARRIBAS_COUNT, 0),
                    intent.getIntExtra(EXTRA_MUERTES_COUNT, 0));
        } else if (intent.getExtras().get(EXTRA_REFRESH) != null) {
            mVoteLister.listVotes(false);
        }
    }
}
