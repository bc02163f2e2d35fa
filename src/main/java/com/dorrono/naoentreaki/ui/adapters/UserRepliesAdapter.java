/*
 * Shows a user's replies on top of ProgressAdapter, which owns the backing list mItens and the
 * loading row. Every mutator changes mItens and then calls updateVisibleChildren so the list view
 * picks up the change. Reply rows are created and bound here, and every other view type is handed
 * to the superclass.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.UserReply;
import com.dorrono.naoentreaki.ui.holders.UserReplyViewHolder;

import java.util.List;

/**
 * RecyclerView adapter para exibicao das respostas do usuário
 *
 */
public class UserRepliesAdapter extends ProgressAdapter<UserReply> {

    public UserRepliesAdapter(RecyclerView listView) {
        super(listView);
    }

    public void clear() {
        mItens.clear();
        updateVisibleChildren();
    }

    public void add(UserReply object) {
        mItens.add(object);
        updateVisibleChildren();
    }

    public void addAll(List<UserReply> items) {
        mItens.addAll(items);
        updateVisibleChildren();
    }

    /**
     * A null list is ignored and leaves the current items in place; otherwise the contents are
     * replaced as a whole.
     */
    public void setReplies(List<UserReply> items) {
        if (items != null) {
            mItens.clear();
            mItens.addAll(items);
            updateVisibleChildren();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_ITEM is a reply row; every other type is created by ProgressAdapter.
        if (viewType == VIEW_ITEM) {
          return new UserReplyViewHolder(LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.user_reply_item, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder type made in onCreateViewHolder, so a reply holder reads
        // mItens at that same position.
        if (holder instanceof UserReplyViewHolder) {
            ((UserReplyViewHolder)holder).populate(mItens.get(position));
        } else {
            super.onBindViewHolder(holder,position);
        }
    }

}
