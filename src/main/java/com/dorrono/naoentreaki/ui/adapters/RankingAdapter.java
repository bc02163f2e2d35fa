/*
 * Lists ranking entries, with paging inherited from ProgressAdapter. Each row is drawn by
 * RankingViewHolder, which also receives the row's adapter position, and the row is cleared when
 * it is recycled.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Ranking;
import com.dorrono.naoentreaki.ui.holders.RankingViewHolder;

import java.util.List;

public class RankingAdapter extends ProgressAdapter<Ranking> {

    public RankingAdapter(RecyclerView list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_ITEM ? new RankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_ranking, parent, false)) : super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position goes to populate together with the entry.
        if(holder instanceof RankingViewHolder){
            ((RankingViewHolder) holder).populate(mItens.get(position), position);
        }else{
            super.onBindViewHolder(holder,position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(holder instanceof RankingViewHolder){
            ((RankingViewHolder) holder).clear();
        }
        super.onViewRecycled(holder);
    }

    /**
     * A null list is ignored. Added entries are reported only through a refresh of the visible
     * range, not as inserts.
     */
    public void addAll(List<Ranking> list) {
        if(list != null){
            mItens.addAll(list);
            updateVisibleChildren();
        }
    }

    /**
     * Unlike addAll, clear notifies a full data change.
     */
    public void clear() {
        mItens.clear();
        notifyDataSetChanged();
    }
}
