/*
 * Lists the posts of one user, with pull-to-refresh and paging on scroll. The user is the nick set
 * through setUserNick or its argument, or the logged-in user when that is empty. fetchPosts(null)
 * loads the first page and replaces the list. fetchNextPosts turns the last response's next link
 * into filters and appends the page it gets back. refresh, remove and getListPost let callers of
 * the refreshable base reload the list, drop a post, or read the last response.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.ui.adapters.PostsAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserPostsFragment extends RefreshableFragment {
    private RecyclerView postsView;
    private PostsAdapter mPostsAdapter;
    private SwipeRefreshLayout swipeContainer;
    private ListPost mListPost;
    private String userNick;
    /**
     * Argument key under which setUserNick stores the nick.
     */
    private static final String ARG_NICK = "nick";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores the nick from the arguments before the first fetch below reads it.
        if (getArguments() != null) userNick = getArguments().getString(ARG_NICK);
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        swipeContainer = rootView.findViewById(R.id.actions_holder);

        postsView = rootView.findViewById(R.id.actions);
        postsView.setLayoutManager(new LinearLayoutManager(getContext()) {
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

        mPostsAdapter = new PostsAdapter(postsView);
        postsView.setAdapter(mPostsAdapter);
        mPostsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextPosts();
            }
        });

        // The four colours the refresh spinner cycles through.
        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent, R.color.primary_pressed);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPosts(null);
            }
        });

        // Loading state stays on until a callback calls setLoaded.
        mPostsAdapter.setLoading();
        fetchPosts(null);

        return rootView;
    }

    /**
     * A null filters value means the first page, which replaces the list; a non-null value is a
     * next page, which is appended. When the nick is empty, the logged-in user's nick is used. If
     * no nick can be found, no request is made.
     */
    private void fetchPosts(final Map<String, String> filters) {
        String userNick = TextUtils.isEmpty(this.userNick)
                ? (NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getUser().getNick() : null) : this.userNick;

        if (userNick != null) {
            // Reaching this point with an empty field means a user is logged in, so the authorized
            // user's nick is available.
            UserBusiness.getInstance().listPostsByUser(TextUtils.isEmpty(this.userNick)
                            ? NaoEntreAkiApplication.getAuthorized().getUser().getNick() : this.userNick,
                    "novos", filters, new Callback<ListPost>() {
                @Override
                public void success(final ListPost listPost, final Response response) {
                    mListPost = listPost;
                    if (mPostsAdapter != null) {
                        postsView.getRecycledViewPool().clear();
                        mPostsAdapter.setLoaded();
                        // The first argument chooses between replacing the list (first page or
                        // refresh) and appending to it (next page).
                        mPostsAdapter.addAll(filters == null, mListPost.getPosts(),
                                mListPost.getVotedItemsAsVoteList(),
                                mListPost.getDownVotedItemsAsVoteList());
                    }
                    // Stops the pull-to-refresh spinner on both success and failure.
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    if (mPostsAdapter != null) {
                        mPostsAdapter.setLoaded();
                    }
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    GoogleTrackerUtil.trackEvent(getContext(), "user_posts", "error", ResponseUtil.getErrorLog(error));
                }
            });
        }
    }

    /**
     * Only runs when a next link exists. For example, "posts?page=3" becomes {page=3}, which is
     * passed as filters, so the result is appended.
     */
    private void fetchNextPosts() {
        if (mListPost != null && !TextUtils.isEmpty(mListPost.getNext())) {
            mPostsAdapter.setLoading();
            Map<String, String> newFilters = new HashMap<>();
            String[] params = mListPost.getNext().split("\\?")[1].split("&");
            for (String param : params) {
                String[] keyValue = param.split("=");
                newFilters.put(keyValue[0], keyValue[1]);
            }
            fetchPosts(newFilters);
        }
    }

    /**
     * Returns this so it can be chained when the fragment is created.
     */
    public UserPostsFragment setUserNick(String userNick) {
        this.userNick = userNick;
        // Also kept in the arguments, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putString(ARG_NICK, userNick);
        setArguments(args);
        return this;
    }

    /**
     * Reloads from the first page, replacing the current list.
     */
    @Override
    public void refresh() {
        fetchPosts(null);
    }

    /**
     * Drops the post with this id from the adapter after clearing the cached row views; does
     * nothing before the view is created.
     */
    @Override
    public void remove(String id) {
        if (mPostsAdapter != null) {
            postsView.getRecycledViewPool().clear();
            mPostsAdapter.remove(id);
        }
    }

    @Override
    public ListPost getListPost() {
        return mListPost;
    }
}
