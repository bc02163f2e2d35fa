/*
 * Shows a paged, pull-to-refresh list of posts whose list type and tracking category come from
 * subclasses through getFetchType and getLogType. Every load goes through fetchPosts, which lets
 * only one request run at a time and stores the returned page in mListPost. fetchNextPosts turns
 * that page's next link into filters for the following page, and listVotes reuses the page's posts
 * to ask for the user's votes. Swipe, refresh, clear and scroll-to-top all reload the first page.
 * A vote broadcast receiver is registered with the host activity when the view is built and
 * unregistered in onDestroy, and loading only proceeds when the host is a PostsActivity.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.interfaces.Retryable;
import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.model.VotesRequest;
import com.dorrono.naoentreaki.receivers.VoteBroadcastReceiver;
import com.dorrono.naoentreaki.receivers.interfaces.VoteLister;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.adapters.PostsAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.DialogUtil;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.NetworkUtils;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PostsListFragment extends RefreshableFragment implements VoteLister, IGoogleTracker {

    @BindView(R.id.actions) RecyclerView postsView;

    /**
     * Built with this fragment as its VoteLister; registered through the host activity in
     * onCreateView and unregistered in onDestroy.
     */
    private VoteBroadcastReceiver mVoteReceiver;
    /**
     * Inflated root, also returned as the fragment's view, so the layout's root must be a
     * SwipeRefreshLayout.
     */
    private SwipeRefreshLayout swipeContainer;
    private PostsAdapter mPostsAdapter;
    /**
     * Set by scrollToTop and consumed by the scroll listener once the list comes to rest.
     */
    private boolean shouldUpdate;
    /**
     * Latest page from the server, replaced on every successful fetch including next-page fetches,
     * so it holds only the last page, not the whole list.
     */
    private ListPost mListPost;
    /**
     * While true, fetchPosts drops further calls; it is reset in both callbacks and in the offline
     * branch.
     */
    private boolean isFetching;
    /**
     * Returned by ButterKnife.bind; unbinding in onDestroy sets postsView back to null.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        swipeContainer = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        this.unbinder = ButterKnife.bind(this, swipeContainer);

        // Predictive animations are off, and any exception thrown during layout is logged as a
        // warning with its message instead of propagating out of the layout pass.
        postsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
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
        mPostsAdapter = new PostsAdapter(postsView);
        postsView.setAdapter(mPostsAdapter);
        postsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // scrollToTop sets shouldUpdate, so the reload of the first page, which replaces the
                // list, waits until the smooth scroll has settled and then runs once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shouldUpdate) {
                    shouldUpdate = false;
                    swipeContainer.setRefreshing(true);
                    fetchPosts(false, true, null);
                }
            }
        });

        // fetchNextPosts does nothing once the last page has no next link, so the adapter can ask
        // freely.
        mPostsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextPosts();
            }
        });

        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent, R.color.primary_pressed);
        // Swipe reload of the first page with refresh true; both callbacks hide the spinner again.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPosts(false, true, null);
            }
        });
        // init voting receiver
        mVoteReceiver = new VoteBroadcastReceiver(mPostsAdapter, this);
        // Registered on the activity, so it must be unregistered through the same activity, as
        // onDestroy does.
        getActivity().registerReceiver(mVoteReceiver, new IntentFilter("com.dorrono.naoentreaki.ACTION_VOTE"));
        // The adapter stays in its loading state until a fetch callback calls setLoaded.
        mPostsAdapter.setLoading();
        // Initial load: no retry action, refresh false and no filters, so the first page is
        // requested.
        fetchPosts(false, false, null);
        return swipeContainer;
    }

    @Override
    public void onResume() {
        // Hides the host's information view only when online; offline it is left as it was.
        if (NetworkUtils.isOnline(getContext())) getActivity().findViewById(R.id.information_root).setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView; the view binding is released after
        // super.onDestroy.
        getActivity().unregisterReceiver(mVoteReceiver);
        super.onDestroy();
        if (this.unbinder != null) this.unbinder.unbind();
    }

    @Override
    public void refresh() {
        // Skips the reload while the fragment is not attached.
        if (isAdded()) fetchPosts(false, true, null);
    }

    @Override
    public void scrollToTop() {
        if (postsView != null) {
            this.shouldUpdate = true;
            // if it is too far down, jump to position 5 before smooth scrolling to the top
            if (((LinearLayoutManager) postsView.getLayoutManager()).findFirstVisibleItemPosition() > 5)
                postsView.scrollToPosition(5);
            postsView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void clear() {
        // Clearing reloads the first page instead of emptying the adapter.
        refresh();
    }

    @Override
    public void remove(String id) {
        if (mPostsAdapter != null) {
            // Pooled item views are dropped before the adapter removes the post, as the fetch
            // callbacks also do before changing the data.
            if (postsView!= null && postsView.getRecycledViewPool() != null)
                postsView.getRecycledViewPool().clear();
            mPostsAdapter.remove(id);
        }
    }

    /**
     * retry decides whether the warning dialogs get a retry action, refresh is handed to the
     * adapter's addAll, and filters carry next-page query parameters or null for the first page;
     * for example a swipe calls it with false, true, null.
     */
    private void fetchPosts(final boolean retry, final boolean refresh, final Map<String, String> filters) {
        if (!isFetching) {
            this.isFetching = true;
            // Needs an attached host that is a PostsActivity reporting an available network;
            // otherwise the offline dialog is shown.
            if (getActivity() != null && ((PostsActivity)getActivity()).checkNetworkAvailable()) {
                // A host that also implements Retryable gets retryConnection called before each
                // request.
                if (getActivity() instanceof Retryable) ((Retryable)getActivity()).retryConnection();
                // The auth token is sent only when a user is logged in, else null, together with
                // the subclass's fetch type.
                PostBusiness.getInstance().listPosts(NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getAuth() : null, getFetchType(), filters, new Callback<ListPost>() {
                    @Override
                    public void success(ListPost listPost, Response response) {
                        // Kept so that fetchNextPosts and listVotes work from this page.
                        mListPost = listPost;
                        if (swipeContainer != null) swipeContainer.setRefreshing(false);
                        if (mPostsAdapter != null) {
                            if (postsView != null && postsView.getRecycledViewPool() != null) postsView.getRecycledViewPool().clear();
                            mPostsAdapter.setLoaded();
                            // Adds the page's posts with its up- and down-vote lists; the refresh
                            // flag given to fetchPosts decides whether this replaces or extends
                            // the list.
                            mPostsAdapter.addAll(refresh,
                                    mListPost.getPosts(),
                                    mListPost.getVotedItemsAsVoteList(),
                                    mListPost.getDownVotedItemsAsVoteList());
                        }
                        // Cleared only after the adapter has the data, so no second fetch starts
                        // in between.
                        isFetching = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        if (swipeContainer != null) swipeContainer.setRefreshing(false);
                        if (mPostsAdapter != null) mPostsAdapter.setLoaded();
                        String message;
                        try {
                            // If reading the error body or building its message throws, the
                            // abnormal-error text is used, or a fixed fallback when there is no
                            // context.
                            if (TextUtils.isEmpty(String.valueOf(error.getBody())))
                                message = null;
                            else
                                message = ResponseUtil.getErrorString(error);
                        } catch (Exception e) {
                            message = getContext() != null ? getContext().getString(R.string.error_abnormal) : "ops :(";
                        }
                        // Only messages containing "time out" show a dialog, and only while the
                        // fragment is attached; other failures are tracked only.
                        if (message != null && message.contains("time out") && isAdded())
                            DialogUtil.showWarningDialog(getContext(),
                                    getString(R.string.dialog_network),
                                    retry ? new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchPosts(true, refresh, filters);
                                        }
                                    } : null);
                        // Every failure is tracked under the subclass log type, whether or not a
                        // dialog was shown.
                        GoogleTrackerUtil.trackEvent(getContext(), getLogType(), "failed_fetch", ResponseUtil.getErrorLog(error));
                        isFetching = false;
                    }
                });
            } else {
                // Reset before the dialog so a later call can fetch again.
                isFetching = false;
                if (swipeContainer != null) swipeContainer.setRefreshing(false);
                // Offline dialog, with a retry action under the same rule as the time-out dialog.
                DialogUtil.showWarningDialog(getContext(),
                        getString(R.string.offline_info),
                        retry ? new Runnable() {
                            @Override
                            public void run() {
                                fetchPosts(true, refresh, filters);
                            }
                        } : null);
            }
        }
    }

    private void fetchNextPosts() {
        // Does nothing until a page has loaded or when the last page has no next link.
        if (mListPost != null && !TextUtils.isEmpty(mListPost.getNext())) {
            mPostsAdapter.setLoading();
            Map<String, String> filters = new HashMap<>();
            // Takes the query after the first '?' and splits it on '&' and '='; a next link ending
            // in ?page=3&order=new gives {page=3, order=new}, each parameter expected as key=value
            // and each value used as it appears in the link.
            for (String param : mListPost.getNext().split("\\?")[1].split("&")) {
                String[] keyValue = param.split("=");
                filters.put(keyValue[0], keyValue[1]);
            }
            // Only a non-empty filter map leads to a fetch, with refresh false so the page extends
            // the list.
            if (filters.size() > 0)
                fetchPosts(false, false, filters);
        }
    }

    /**
     * Logged out, the first page replaces the list, dropping the old marks; logged in, the votes
     * on the last page are marked, and its posts are added again only when refresh replaces the
     * list.
     */
    @Override
    public void listVotes(final boolean refresh) {
        if (!NaoEntreAkiApplication.isLogged()) {
            fetchPosts(false, true, null);
        } else if (mListPost != null) {
            // Votes are asked for only on the posts of the last fetched page.
            List<String> items = new ArrayList<>();
            for (Post post : mListPost.getPosts())
                items.add(post.getId());
            UserBusiness.getInstance().listVotes(NaoEntreAkiApplication.getAuthorized().getAuth(),
                    new VotesRequest("post", items),
                    new Callback<List<Vote>>() {
                        @Override
                        public void success(List<Vote> votes, Response response) {
                            if (mPostsAdapter != null && postsView != null) {
                                postsView.getRecycledViewPool().clear();
                                // When refresh is false, no posts and no down-vote list are
                                // passed, only the returned votes.
                                mPostsAdapter.addAll(refresh, refresh ? mListPost.getPosts() : null, votes, null);
                            }
                            GoogleTrackerUtil.trackEvent(getContext(), getLogType(), "fetch", "list_votes");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failures are only tracked; the list keeps its current vote marks.
                            GoogleTrackerUtil.trackEvent(getContext(), getLogType(), "failure", "list_votes " + ResponseUtil.getErrorLog(error));
                        }
                    });
        }
    }

    /**
     * Each subclass supplies the list type sent to listPosts.
     */
    abstract String getFetchType();

    /**
     * Each subclass supplies the event category used by every tracking call here.
     */
    abstract String getLogType();

    @Override
    public ListPost getListPost() {
        // Returns only the last fetched page, not every post shown.
        return mListPost;
    }

    @Override
    public String getTrackViewName() {
        // Uses the base class name, so every subclass reports the same view name.
        return PostsListFragment.class.getName();
    }

}
