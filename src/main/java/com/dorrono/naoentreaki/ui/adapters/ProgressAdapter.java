/*
 * Base for list adapters that page in more data as the user scrolls. Items live in mItens, where a
 * null entry marks a progress row at the end. Subclasses create holders for non-null items and
 * fall back here for the spinner row. A scroll listener calls the load-more listener near the end
 * and sets loading; setLoaded removes the trailing null and clears loading so the next load can
 * fire.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.holders.ProgressViewHolder;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;

import java.util.ArrayList;

public abstract class ProgressAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final ArrayList<T> mItens;
    /**
     * Set only when the RecyclerView already has a LinearLayoutManager at construction; the scroll
     * listener and updateVisibleChildren both read it.
     */
    private LinearLayoutManager mLayoutManager;

    private int totalItemCount;
    private int lastVisibleItem;
    private int visibleThreshold = 2;

    static final int VIEW_ITEM = 1;
    static final int VIEW_PROG = 2;

    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    ProgressAdapter(RecyclerView rView) {
        mItens = new ArrayList<>();
        if(rView.getLayoutManager() instanceof LinearLayoutManager){
            mLayoutManager = (LinearLayoutManager) rView.getLayoutManager();
            rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = mLayoutManager.getItemCount();
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible at 18, 20 <= 18 + 2 fires the load.
                    // loading then stays true, even with no listener, until setLoaded runs.
                    if(!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)){
                        if(onLoadMoreListener != null){
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    }

    @Override
    public int getItemCount() {
        return mItens == null ? 0 : mItens.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItens.get(position) != null? VIEW_ITEM : VIEW_PROG;
    }

    public void setLoading() {
        // The null row is added on a later turn of the current thread's message loop, not during
        // this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mItens.add(null);
                notifyItemInserted(mItens.size() - 1);
            }
        });
    }

    public void setLoaded() {
        // Only a trailing null is removed. After removal, size() equals the removed index: 11
        // entries leave 10, and position 10 is notified.
        if(mItens.size() >= 1 && mItens.get(mItens.size() - 1) == null){
            mItens.remove(mItens.size() - 1);
            notifyItemRemoved(mItens.size());
        }
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * An argument replaces the first visible position as the start of the range, and the range
     * covers at least one row. With rows 0 to 5 visible, the range starts at 0 and spans 6 rows;
     * passing 1 gives a range starting at 1 that spans 5.
     */
    void updateVisibleChildren(int... possibleFirst){
        int length = 1;
        int first = mLayoutManager.findFirstVisibleItemPosition();
        if(possibleFirst != null && possibleFirst.length > 0){
            first =possibleFirst[0];
        }
        int last = mLayoutManager.findLastVisibleItemPosition();
        last = last - first + 1;
        if(last > 1) length = last;
        notifyItemRangeChanged(first,length);
    }

}
