/*
 * Shows a post's detail with its replies below it. Position 0 holds the Post, later positions hold
 * Reply objects, and a null entry is the progress row from ProgressAdapter. Without a post, the
 * list starts with that progress row, and setPost swaps it for the post once it is loaded. The
 * adapter also keeps a list of reply ids treated as voted, which each reply bind reads, and
 * forwards edit requests to the ReplyInterface.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.interfaces.ReplyInterface;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.ui.holders.PostDetailViewHolder;
import com.dorrono.naoentreaki.ui.holders.ReplyViewHolder;
import com.dorrono.naoentreaki.ui.listeners.EditableListener;

import java.util.ArrayList;
import java.util.List;

public class RepliesAdapter extends ProgressAdapter<Object> implements EditableListener {

    /**
     * Null until addVote or setVotedItems runs; binds treat null as no votes.
     */
    private List<String> votedItems;
    private final ReplyInterface mInterface;
    /**
     * Differs from the parent's VIEW_ITEM and VIEW_PROG and is used only for position 0.
     */
    private static final int VIEW_POST = 0;

    private EditText mCommentBox;

    public RepliesAdapter(RecyclerView list, ReplyInterface replyInterface, EditText commentBox) {
        this(list, null, replyInterface, commentBox);
    }

    public RepliesAdapter(RecyclerView list, Post post, ReplyInterface replyInterface, EditText commentBox){
        super(list);
        this.mInterface = replyInterface;
        this.mCommentBox = commentBox;
        if(post != null){
            add(post);
        }else{
            // The progress row shows until setPost calls setLoaded.
            setLoading();
        }
    }

    public void setPost(Post post) {
        setLoaded();
        add(post);
    }

    public void add(Object item) {
        mItens.add(item);
        updateVisibleChildren();
    }

    public void addAll(List<?> items) {
        mItens.addAll(items);
        // Refreshing from position 1 leaves the post at 0 alone; with rows 0 to 4 visible, this
        // notifies positions 1 through 4.
        updateVisibleChildren(1);
    }

    public void addReply(Reply reply){
        add(reply);
        addVote(reply.getId());
    }

    public void addChildReply(String parentId, Reply reply){
        // Ids are matched case-insensitively, and every Reply with that id gets the child.
        for(Object item : mItens){
            if(item instanceof Reply ){
                Reply rItem = ((Reply)item);
                if(rItem.getId().equalsIgnoreCase(parentId)){
                    rItem.addReply(reply);
                    // Answers are shown with their parent's page of voted ids.
                    rItem.getReplies().getVotedItems().add(reply.getId());
                }
            }
        }
        addVote(reply.getId());
    }

    public void addVote(String item){
        if(votedItems == null){
            votedItems = new ArrayList<>();
        }
        votedItems.add(item);
    }

    public void setVotedItems(List<String> votedItems) {
        // Keeps the caller's list itself, so later addVote calls add to that list.
        this.votedItems = votedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_POST ? new PostDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false)) : viewType == VIEW_ITEM ? new ReplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false), this , mCommentBox) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof PostDetailViewHolder){
            ((PostDetailViewHolder) viewHolder).populateWithHeader((Post) mItens.get(position));
        }else if(viewHolder instanceof ReplyViewHolder){
            if(position < mItens.size()) {
                Reply reply = ((Reply) mItens.get(position));
                // Every reply is tagged with the id of the entry at position 0, which must be a
                // Post for the cast to succeed.
                reply.setPost(((Post) mItens.get(0)).getId());
                ReplyViewHolder replyViewHolder = (ReplyViewHolder) viewHolder;
                replyViewHolder.populate(reply, mInterface,votedItems != null && votedItems.contains(reply.getId()));
                // The last row hides its separator.
                replyViewHolder.setSeparatorVisible(position != mItens.size() - 1);
            }
        }else{
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_PROG;
        // Any non-null item at position 0 is treated as the post.
        if(mItens.get(position) != null){
            type = position == 0 ? VIEW_POST : VIEW_ITEM;
        }
        return type;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof ReplyViewHolder){
            ((ReplyViewHolder) holder).clear();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void setEditing(Reply edited) {
        if(mInterface != null) mInterface.setEditing(edited);
    }

    @Override
    public void remove(RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof ReplyViewHolder){
            Reply reply = ((ReplyViewHolder)viewHolder).getReply();
            // indexOf finds the first equal entry, and only that one is removed.
            if(mItens != null && mItens.contains(reply)){
                remove(mItens.indexOf(reply));
            }
        }
    }

    @Override
    public void remove(int position) {
        if(mItens != null){
            mItens.remove(position);
            notifyItemRemoved(position);
        }
    }
}
