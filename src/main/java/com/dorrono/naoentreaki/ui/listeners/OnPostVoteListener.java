/*
 * Handles a tap on a post's upvote or downvote button. Users who are not signed in are sent to the
 * login screen; otherwise the button highlights flip at once and the vote request is sent. The
 * post's flags are saved as oldState before anything changes, and the intended flags as newState.
 * The success callback applies newState and the new counts to the post, while the failure callback
 * restores the holder from oldState. isVoting is set before the request and cleared in both
 * callbacks, so taps on the same listener are ignored while a request is pending.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.VoteBusiness;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.activities.LoginActivity;
import com.dorrono.naoentreaki.ui.holders.PostViewHolder;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One instance is bound to one button, and mUpvote fixes the direction it votes in on every click.
 */
public class OnPostVoteListener implements View.OnClickListener, IGoogleTracker {

    private final Post mPost;
    private final PostViewHolder mHolder;

    private VoteState oldState;
    private VoteState newState;
    private boolean mUpvote = true;
    private boolean isVoting = false;

    public OnPostVoteListener(Post post, PostViewHolder postViewHolder, boolean upvote) {
        this.mPost = post;
        this.mHolder = postViewHolder;
        this.mUpvote = upvote;
    }

    @Override
    public void onClick(final View v) {
        if(!NaoEntreAkiApplication.isLogged()) {
            showLoginActivity(v.getContext());
            return;
        }
        if(isVoting) return;

        oldState = new VoteState(mPost.isUpVoted(), mPost.isDownVoted());

        // Example: tapping upvote on a post already downvoted gives oldState (false, true) and
        // newState (true, false). The down highlight is cleared and the up highlight is set before
        // the request goes out.
        if (mUpvote) {
            newState = new VoteState(!mPost.isUpVoted(), false);
            if (mPost.isDownVoted()) mHolder.setDownVoted(false);
            mHolder.setUpVoted(!mPost.isUpVoted());
            upvote();
        } else {
            newState = new VoteState(false, !mPost.isDownVoted());
            if (mPost.isUpVoted()) mHolder.setUpVoted(false);
            mHolder.setDownVoted(!mPost.isDownVoted());
            downvote();
        }
    }

    private void upvote() {
        isVoting = true;
        // An existing vote in the same direction turns the click into REMOVE_VOTE. For example,
        // tapping upvote on an upvoted post sends REMOVE_VOTE with newState (false, false).
        vote(new Vote(mPost.getId(), oldState.isVoted(true) ? Vote.REMOVE_VOTE : Vote.UPVOTE));
    }

    private void downvote() {
        isVoting = true;
        vote(new Vote(mPost.getId(), oldState.isVoted(false) ? Vote.REMOVE_VOTE : Vote.DOWNVOTE));
    }

    private void vote(final Vote vote) {
        final Context context = mHolder.itemView.getContext();

        VoteBusiness.getInstance()
                .vote(NaoEntreAkiApplication.getAuthorized().getAuth(), vote,
                        new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                // The post's flags still hold the old state here, because they are
                                // only overwritten further down. So the isDownVoted check tells
                                // whether a previous opposite vote must be subtracted.
                                if (vote.getVote() == Vote.UPVOTE) {
                                    mPost.upVote(1);

                                    if (mPost.isDownVoted()) {
                                        mPost.downVote(-1);
                                    }
                                } else if (vote.getVote() == Vote.DOWNVOTE) {
                                    mPost.downVote(1);

                                    if (mPost.isUpVoted()) {
                                        mPost.upVote(-1);
                                    }
                                } else if (mUpvote) {
                                    mPost.upVote(-1);
                                } else {
                                    mPost.downVote(-1);
                                }
                                // Must follow the count changes above, which read the old flags.
                                mPost.setUpVoted(newState.isUpVoted());
                                mPost.setDownVoted(newState.isDownVoted());

                                mHolder.setArribasCount(mPost.getUps());
                                mHolder.setMuertesCount(mPost.getDowns());

                                // Broadcasts the vote as JSON together with the resulting up and
                                // down counts.
                                context.sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_VOTE")
                                .putExtra("com.dorrono.naoentreaki.VOTE", new Gson().toJson(vote))
                                .putExtra("com.dorrono.naoentreaki.ARRIBAS_COUNT", mPost.getUps())
                                .putExtra("com.dorrono.naoentreaki.MUERTES_COUNT", mPost.getDowns()));
                                isVoting = false;

                                // The label is "vote" only when the post ends up upvoted.
                                GoogleTrackerUtil.trackEvent(context, "vote",
                                        mPost.isUpVoted() ? "vote" : "unvote", mPost.getSaveAs());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Only the holder is reverted, since the post model is changed
                                // only on success.
                                mHolder.setUpVoted(oldState.isUpVoted());
                                mHolder.setDownVoted(oldState.isDownVoted());
                                String msg = ResponseUtil.getErrorString(error);
                                isVoting = false;

                                // A server message containing "votou" is replaced by the
                                // already_voted string; any other message is shown as is.
                                Toast.makeText(context, msg.contains("votou") ? context.getString(R.string.already_voted) : msg,
                                        Toast.LENGTH_SHORT)
                                        .show();

                                GoogleTrackerUtil.trackEvent(context, "error", "vote",
                                        ResponseUtil.getErrorLog(error));
                            }
                        });
    }

    private void showLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public String getTrackViewName() {
        return this.getClass().getSimpleName();
    }

    private class VoteState {
        private boolean upVoted;
        private boolean downVoted;

        public VoteState(boolean upVoted, boolean downVoted) {
            this.upVoted = upVoted;
            this.downVoted = downVoted;
        }

        public boolean isUpVoted() {
            return upVoted;
        }

        public boolean isDownVoted() {
            return downVoted;
        }

        /**
         * Passing true asks about an upvote and false about a downvote; e.g. state (false, true)
         * gives isVoted(false) == true.
         */
        public boolean isVoted(boolean upVote) {
            return (upVoted && upVote) || (downVoted && !upVote);
        }
    }
}
