/*
 * Shows a paged ranking list with pull-to-refresh. fetchRankings loads a page for an order,
 * keeping the order in mOrder and the returned page in mListRankings. The first load uses "hoje",
 * a swipe reloads the kept order with refresh true, and fetchNextRankings rebuilds the next page's
 * query from that page's next link. Failures are tracked only, with no dialog.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.RankingBusiness;
import com.dorrono.naoentreaki.model.ListRankings;
import com.dorrono.naoentreaki.ui.adapters.RankingAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RankingFragment extends Fragment {

    /**
     * Last page returned, used only for its next link.
     */
    private ListRankings mListRankings;
    private RecyclerView mRankingsView;
    private SwipeRefreshLayout swipeContainer;
    private RankingAdapter mAdapter;
    /**
     * Last order requested; passing a null order keeps it.
     */
    private String mOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        // The swipe container is looked up inside the root, which is kept as the returned view.
        swipeContainer = rootView.findViewById(R.id.actions_holder);
        mRankingsView = rootView.findViewById(R.id.actions);

        // Same list setup as the posts list: no predictive animations, and layout exceptions are
        // logged instead of thrown.
        mRankingsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    Log.w(this.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
        mAdapter = new RankingAdapter(mRankingsView);
        mRankingsView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextRankings();
            }
        });

        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent, R.color.primary_pressed);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh true empties the adapter just before the new data is added; the kept
                // order is reused with no filters.
                fetchRankings(true, mOrder, null);
            }
        });

        mAdapter.setLoading();
        // First load uses "hoje" as the order, with no filters, and appends to the empty adapter.
        fetchRankings(false, "hoje", null);
        return rootView;
    }

    public void clear() {
        // Empties the adapter only; no request is made and mListRankings keeps the last page.
        if (mAdapter != null) mAdapter.clear();
    }

    public void stopScrolling() {
        if (mRankingsView != null)
            mRankingsView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    public void fetchRankings(final boolean refresh, String order, HashMap<String, String> filters) {
        // A null order reuses the previous one; after a load with "hoje", fetchRankings(false,
        // null, filters) orders by "hoje" again.
        mOrder = order == null ? mOrder : order;
        RankingBusiness.getInstance().listRanking(mOrder, filters, new Callback<ListRankings>() {
            @Override
            public void success(ListRankings listRankings, Response response) {
                mListRankings = listRankings;
                // Clearing happens only on success, so a failed refresh leaves the old rows in
                // place.
                if (refresh) mAdapter.clear();
                if (mAdapter != null) {
                    mAdapter.setLoaded();
                    // Pages are always appended; replacing relies on the clear above.
                    mAdapter.addAll(mListRankings.getData());
                }
                if (swipeContainer != null) swipeContainer.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                if (mAdapter != null) mAdapter.setLoaded();
                if (swipeContainer != null) swipeContainer.setRefreshing(false);
                // Failures are tracked under the user_ranking category.
                GoogleTrackerUtil.trackEvent(RankingFragment.this.getContext(), "user_ranking", "error", ResponseUtil.getErrorLog(error));
            }
        });
    }

    private void fetchNextRankings() {
        if (mListRankings != null && !TextUtils.isEmpty(mListRankings.getNext())) {
            mAdapter.setLoading();
            HashMap<String, String> filters = new HashMap<>();
            // Same query parsing as the posts list, a trailing ?page=2 giving {page=2}; here the
            // fetch runs even if the map is empty.
            for (String param : mListRankings.getNext().split("\\?")[1].split("&")) {
                String[] keyValue = param.split("=");
                filters.put(keyValue[0], keyValue[1]);
            }
            fetchRankings(false, mOrder, filters);
        }
    }
}
