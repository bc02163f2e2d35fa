/*
 * Lists a user's replies, with pull-to-refresh and paging on scroll. The user is the nick from
 * setUserNick or its argument, or the logged-in user when that is empty, and the "top" listing is
 * requested. fetchReplies(null) loads the first page; fetchNextReplies builds filters from the
 * last response's next link. Unlike the post lists, this fragment clears the adapter itself on a
 * first page and then adds the rows.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.ListUserReply;
import com.dorrono.naoentreaki.ui.adapters.UserRepliesAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserRepliesFragment extends Fragment {
    private UserRepliesAdapter mRepliesAdapter;
    private ListUserReply mListReplies;
    private SwipeRefreshLayout swipeContainer;
    /**
     * An empty or null nick means the logged-in user's replies.
     */
    private String userNick;
    private static final String ARG_NICK = "nick";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores the nick from the arguments before fetchReplies reads it.
        if (getArguments() != null) userNick = getArguments().getString(ARG_NICK);
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        swipeContainer = rootView.findViewById(R.id.actions_holder);

        RecyclerView repliesView = rootView.findViewById(R.id.actions);
        // Predictive animations are off, and any exception from a layout pass is logged as a
        // warning instead of propagating.
        repliesView.setLayoutManager(new LinearLayoutManager(rootView.getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    Log.w(this.getClass().getSimpleName(), e.getMessage());
                }
            }
        });

        mRepliesAdapter = new UserRepliesAdapter(repliesView);
        repliesView.setAdapter(mRepliesAdapter);
        mRepliesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextReplies();
            }
        });

        // The four colours the refresh spinner cycles through.
        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent, R.color.primary_pressed);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchReplies(null);
            }
        });

        // Loading state stays on until a callback calls setLoaded.
        mRepliesAdapter.setLoading();
        fetchReplies(null);

        return rootView;
    }

    /**
     * When userNick is empty, it reads the authorized user's nick, which requires someone to be
     * logged in. A null filters value asks for the first page; a non-null value asks for the page
     * its next link named.
     */
    private void fetchReplies(final Map<String, String> filters) {
        UserBusiness.getInstance().listRepliesByUser(TextUtils.isEmpty(userNick)
                ? NaoEntreAkiApplication.getAuthorized().getUser().getNick() : userNick,
                "top", filters, new Callback<ListUserReply>() {
            @Override
            public void success(final ListUserReply listUserReply, final Response response) {
                mListReplies = listUserReply;
                // A first page or a refresh clears the old rows; a next page keeps them and the
                // new replies are appended.
                if (filters == null) {
                    mRepliesAdapter.clear();
                }
                mRepliesAdapter.setLoaded();
                mRepliesAdapter.addAll(listUserReply.getReplies());
                // Stops the pull-to-refresh spinner once the page is in.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void failure(final RetrofitError error) {
                mRepliesAdapter.setLoaded();
                // Stops the spinner on failure too, so a failed refresh does not leave it
                // spinning.
                swipeContainer.setRefreshing(false);
                GoogleTrackerUtil.trackEvent(getContext(), "user_replies", "error", ResponseUtil.getErrorLog(error));
            }
        });
    }

    /**
     * Only runs when the last response has a next link. For example, "replies?page=2&sort=top"
     * becomes {page=2, sort=top}, which is passed as filters so the result is appended.
     */
    private void fetchNextReplies() {
        if (mListReplies != null && !TextUtils.isEmpty(mListReplies.getNext())) {
            mRepliesAdapter.setLoading();
            Map<String, String> newFilters = new HashMap<>();
            String[] params = mListReplies.getNext().split("\\?")[1].split("&");
            for (String param : params) {
                String[] keyValue = param.split("=");
                newFilters.put(keyValue[0], keyValue[1]);
            }
            fetchReplies(newFilters);
        }
    }

    /**
     * Stores the nick and returns this so it can be chained when the fragment is created.
     */
    public UserRepliesFragment setUserNick(String userNick) {
        this.userNick = userNick;
        // Also kept in the arguments, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putString(ARG_NICK, userNick);
        setArguments(args);
        return this;
    }
}
