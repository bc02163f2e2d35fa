/*
 * Lists notifications in a RecyclerView, with the paging progress row inherited from
 * ProgressAdapter. Before notifications are appended, those whose post id is among the voted ids
 * are marked as up-voted, so their rows bind with that state.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Notification;
import com.dorrono.naoentreaki.ui.holders.NotificationViewHolder;

import java.util.List;

public class NotificationsAdapter extends ProgressAdapter<Notification> {

    public NotificationsAdapter(RecyclerView rView) {
        super(rView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-item view type falls to the parent, which builds the progress row.
        return viewType == VIEW_ITEM ? new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activities_item, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof NotificationViewHolder){
               ((NotificationViewHolder) viewHolder).populate(mItens.get(position));
        }else{
            super.onBindViewHolder(viewHolder,position);
        }

    }

    /**
     * A null or empty votedItems skips the marking; when marking runs, each notification must
     * carry a non-null post.
     */
    public void addAll(List<Notification> notifications, List<String> votedItems) {
        if(votedItems != null && votedItems.size() > 0){
            for(Notification notification : notifications){
                if(votedItems.contains(notification.getPost().getId())){
                    notification.getPost().setUpVoted(true);
                }
            }
        }
        mItens.addAll(notifications);
        notifyDataSetChanged();
    }

    public void clear() {
        // Nothing is notified here, so the view keeps its old rows until a later notify, such as
        // the one in addAll.
        mItens.clear();
    }

}
