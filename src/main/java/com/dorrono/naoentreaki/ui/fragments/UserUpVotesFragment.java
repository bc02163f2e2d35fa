/*
 * Lists the posts the logged-in user voted up, requested with that user's auth token, with
 * pull-to-refresh and paging on scroll. The success callback marks every returned post as up-voted
 * and builds its vote list locally, instead of reading vote lists from the response.
 * fetchPosts(null) loads the first page and replaces the list; fetchNextPosts turns the last
 * response's next link into filters so the page it gets back is appended. refresh and remove serve
 * callers of the refreshable base.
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
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.adapters.PostsAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserUpVotesFragment extends RefreshableFragment {
    private RecyclerView postsView;
    private PostsAdapter mPostsAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Last response received; fetchNextPosts reads its next link.
     */
    private ListPost mListPost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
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
     * Requires a logged-in user, because the authorized user's auth token is read at once. A null
     * filters value means the first page, which replaces the list; otherwise the page is appended.
     */
    private void fetchPosts(final Map<String, String> filters) {
        UserBusiness.getInstance().listVotesByUser(NaoEntreAkiApplication.getAuthorized().getAuth(),
                filters, new Callback<ListPost>() {
            @Override
            public void success(final ListPost listPost, final Response response) {
                mListPost = listPost;
                // Every returned post is one the user voted up, so each is marked up-voted and
                // given a vote of value 1. For example, 3 posts give 3 votes, each (id, 1).
                List<Vote> votes = new ArrayList<>(mListPost.getPosts().size());
                for (int i = 0; i < mListPost.getPosts().size(); i++) {
                    mListPost.getPosts().get(i).setUpVoted(true);
                    votes.add(new Vote(mListPost.getPosts().get(i).getId(), Vote.UPVOTE));
                }
                if (mPostsAdapter != null) {
                    postsView.getRecycledViewPool().clear();
                    mPostsAdapter.setLoaded();
                    // Passes null for down votes, since an up-voted listing has none to mark.
                    mPostsAdapter.addAll(filters == null, mListPost.getPosts(), votes, null);
                }
                // Stops the spinner after a success, matching the failure path.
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

    /**
     * Only runs when a next link exists. For example, "votes?page=4" becomes {page=4}, and
     * fetchPosts appends the result.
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
}
