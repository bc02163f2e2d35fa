/*
 * Shows a paged list of posts and keeps the user's votes in two maps keyed by post id, separate
 * from the posts. addAll loads posts and vote lists. Each bind copies the vote state from the maps
 * onto the Post before the holder draws it, so the maps override whatever the Post carried. Count
 * updates, vote removal and post removal work on these maps and on the inherited item list, where
 * null entries are progress rows.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.holders.PostViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PostsAdapter extends ProgressAdapter<Post> {

    /**
     * Maps post id to vote value; addAll removes an id from the opposite map when it adds it, so
     * an id sits in at most one of the two maps.
     */
    private final HashMap<String, Integer> mUpVoted;
    private final HashMap<String, Integer> mDownVoted;


    public PostsAdapter(RecyclerView rView) {
        super(rView);
        mUpVoted = new HashMap<>();
        mDownVoted = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_ITEM ? new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PostViewHolder){
            Post post = mItens.get(position);
            // Only presence in a map matters; the stored vote value is not read here.
            post.setUpVoted(mUpVoted.get(post.getId()) != null);
            post.setDownVoted(mDownVoted.get(post.getId()) != null);
            PostViewHolder pHolder  = (PostViewHolder) holder;
            pHolder.populate(post);
            pHolder.itemView.setTag( mItens.get(position));
        }else{
            super.onBindViewHolder(holder,position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof PostViewHolder){
            ((PostViewHolder) holder).clear();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Null arrays are passed on as null lists, which the list overload skips.
     */
    public void addAll(boolean shouldClear,Post[] posts, Vote[] upVotes, Vote[] downVotes){
        addAll(shouldClear,posts != null ? Arrays.asList(posts) : null, upVotes != null ? Arrays.asList(upVotes) : null, downVotes != null ? Arrays.asList(downVotes) : null);
    }


    /**
     * Only the maps change; the row shows the new state at its next bind.
     */
    public void removeVote(Vote vote) {
        mUpVoted.remove(vote.getItem());
        mDownVoted.remove(vote.getItem());
    }

    public void updateCounts(String postId, int arribas, int muertes) {
        if(mItens != null && mItens.size() > 0){
            for(int index = 0; index < mItens.size(); index++){
                // Null entries are progress rows and have no id.
                if(mItens.get(index) == null) continue;
                if(mItens.get(index).getId().equals(postId)){
                    mItens.get(index).setUps(arribas);
                    mItens.get(index).setDowns(muertes);
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * shouldClear drops the posts and votes and notifies before anything is added, so the new
     * posts are not also reported as inserted.
     */
    public void addAll(boolean shouldClear,List<Post> posts, List<Vote> upVotes, List<Vote> downVotes) {
        if(shouldClear){
            mItens.clear();
            mUpVoted.clear();
            mDownVoted.clear();
            notifyDataSetChanged();
        }
        if (posts != null) {
            // With 10 rows and 5 new posts, the insert is reported at position 10 for 5 rows.
            mItens.addAll(posts);
            // Rows appended to a list already shown are told as inserted.
            if (!shouldClear) notifyItemRangeInserted(mItens.size() - posts.size(), posts.size());
        }

        if(upVotes != null){
            for(Vote vote : upVotes){
                // A vote in upVotes that is not UPVOTE clears the up state; the downVotes loop
                // below does the same for the down state.
                if(vote.getVote() == Vote.UPVOTE) {
                    mUpVoted.put(vote.getItem(), vote.getVote());
                    mDownVoted.remove(vote.getItem());
                }else{
                    mUpVoted.remove(vote.getItem());
                }
            }
        }

        if(downVotes != null){
            for(Vote vote : downVotes){
                if(vote.getVote() == Vote.DOWNVOTE) {
                    mDownVoted.put(vote.getItem(), vote.getVote());
                    mUpVoted.remove(vote.getItem());
                }
                else{
                    mDownVoted.remove(vote.getItem());
                }
            }
        }
        // Rebinds the visible rows so they pick up the vote maps that were just changed.
        updateVisibleChildren();
    }

    public void remove(String id){
        if(!TextUtils.isEmpty(id)){
            for(int index = 0; index < mItens.size(); index++){
               Post post = mItens.get(index);
               if(post != null && post.getId() != null && post.getId().equals(id)){
                    mUpVoted.remove(id);
                    mDownVoted.remove(id);
                    mItens.remove(index);
                    notifyItemRemoved(index);
                    // Stepping back rechecks the entry that moved into this index, so every post
                    // with the id is removed, including consecutive ones.
                    index--;
               }
            }
        }
    }
}
