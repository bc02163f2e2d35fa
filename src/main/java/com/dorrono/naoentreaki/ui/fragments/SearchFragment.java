/*
 * Shows posts that match a search query or belong to a topic, in a list that loads more pages as
 * the user scrolls. onCreateView builds the list, copies the query and topic arguments into
 * mFilters and then calls fetchPosts, which uses the search endpoint when a query is present and
 * the topic listing otherwise. Both callbacks keep the response in mListPost and fill the adapter.
 * fetchNextPosts replaces mFilters with the parameters of that response's next link, so the same
 * dispatch fetches the following page and appends it. setQuery restarts from the first page, and
 * an empty result shows a message panel.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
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

public class SearchFragment extends Fragment {

    public static final String ARG_QUERY = "q";
    public static final String ARG_TOPIC = "topic";

    /**
     * Parameters sent with every request. After a next page is fetched, it holds only the
     * parameters of that next link, so the query and topic carry over only if the link repeats
     * them.
     */
    private Map<String, String> mFilters = new HashMap<>();
    private RecyclerView postsView;
    private PostsAdapter mPostsAdapter;
    private LinearLayout noSearch;
    private TextView noSearchText;
    /**
     * Last response received; fetchNextPosts reads its next link.
     */
    private ListPost mListPost;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        postsView = rootView.findViewById(R.id.actions);
        noSearch = rootView.findViewById(R.id.no_search);
        noSearchText = noSearch.findViewById(R.id.no_search_text);
        // Predictive item animations are turned off. Any exception thrown by a layout pass is
        // logged as a warning and that pass is dropped instead of propagating.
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

        // The adapter stays in its loading state until a success or failure callback calls
        // setLoaded.
        mPostsAdapter.setLoading();
        // Must come before fetchPosts, because fetchPosts picks the endpoint from whether mFilters
        // holds a query.
        parseArguments();
        fetchPosts();

        return rootView;
    }

    /**
     * Copies only the arguments that are not null. With no query argument, fetchPosts falls back
     * to the topic listing.
     */
    private void parseArguments() {
        if (getArguments() != null) {
            if (getArguments().getString(ARG_QUERY) != null) {
                mFilters.put(ARG_QUERY, getArguments().getString(ARG_QUERY));
            }
            if (getArguments().getString(ARG_TOPIC) != null) {
                mFilters.put(ARG_TOPIC, getArguments().getString(ARG_TOPIC));
            }
        }
    }

    /**
     * Replaces the query and drops the page of an earlier next link, keeping the other filters,
     * then reloads from the first page. A null query puts a null value, which fetchPosts treats as
     * no query.
     */
    public void setQuery(final String query) {
        GoogleTrackerUtil.trackEvent(getContext(), "search", "query", query);
        mFilters.put(ARG_QUERY, query);
        mFilters.remove("page");
        fetchPosts();
    }

    /**
     * Returns true only when the panel was showing and has now been hidden, so a caller can tell
     * whether it changed anything.
     */
    public boolean hideEmptyLayout() {
        if (noSearch != null && noSearch.isShown()) {
            noSearch.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void searchPosts() {
        // Sends the auth token when a user is logged in and null otherwise.
        PostBusiness.getInstance().search(NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getAuth() : null, mFilters, new Callback<ListPost>() {
            @Override
            public void success(final ListPost listPost, final Response response) {
                mListPost = listPost;
                if (mPostsAdapter != null) {
                    // Drops the cached row views before the adapter changes, so the rows that
                    // follow are created fresh instead of reused.
                    postsView.getRecycledViewPool().clear();
                    mPostsAdapter.setLoaded();
                    // A next page (its filters hold "page") is appended; a first page replaces the list.
                    mPostsAdapter.addAll(!mFilters.containsKey("page"), mListPost.getPosts(), mListPost.getVotedItemsAsVoteList(),
                            mListPost.getDownVotedItemsAsVoteList());
                }
                GoogleTrackerUtil.trackEvent(getContext(), "search", "by_query");
                // A null or empty post list shows the panel with the no-results text. Any other
                // result hides the panel.
                if (listPost.getPosts() != null && listPost.getPosts().size() > 0) {
                    hideEmptyLayout();
                } else {
                    noSearch.setVisibility(View.VISIBLE);
                    noSearchText.setText(R.string.no_results);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (mPostsAdapter != null) {
                    mPostsAdapter.setLoaded();
                }
                GoogleTrackerUtil.trackEvent(getContext(), "search", "failure", ResponseUtil.getErrorLog(error));
            }
        });
    }

    /**
     * Same flow as searchPosts, but it calls the listing endpoint and shows the empty-topic text
     * when nothing comes back.
     */
    private void postsByTopic() {
        PostBusiness.getInstance().listPosts(NaoEntreAkiApplication.isLogged() ? NaoEntreAkiApplication.getAuthorized().getAuth() : null, mFilters, new Callback<ListPost>() {
            @Override
            public void success(final ListPost listPost, final Response response) {
                mListPost = listPost;
                if (mPostsAdapter != null) {
                    postsView.getRecycledViewPool().clear();
                    mPostsAdapter.setLoaded();
                    mPostsAdapter.addAll(!mFilters.containsKey("page"), mListPost.getPosts(), mListPost.getVotedItemsAsVoteList(),
                            mListPost.getDownVotedItemsAsVoteList());
                }
                // Here a null listPost is also treated as empty.
                if (listPost != null && listPost.getPosts() != null &&
                        listPost.getPosts().size() > 0) {
                    hideEmptyLayout();
                } else {
                    noSearch.setVisibility(View.VISIBLE);
                    noSearchText.setText(R.string.empty_topic);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (mPostsAdapter != null) {
                    mPostsAdapter.setLoaded();
                }
                GoogleTrackerUtil.trackEvent(getContext(), "search", "failure", ResponseUtil.getErrorLog(error));
            }
        });
    }

    /**
     * A missing key and a null value both count as no query. For example, a next link carrying
     * q=cats keeps the search going, while one without q switches to the topic listing.
     */
    private void fetchPosts() {
        if (mFilters.get(ARG_QUERY) != null) {
            searchPosts();
        } else {
            postsByTopic();
        }
    }

    /**
     * Does nothing until a response with a non-empty next link exists. It splits the text after
     * "?" into key=value pairs, with no decoding. For example, "posts?q=cats&page=2" becomes
     * {q=cats, page=2}. Because "page" is now present, the callback appends the results.
     */
    private void fetchNextPosts() {
        if (mListPost != null && !TextUtils.isEmpty(mListPost.getNext())) {
            mPostsAdapter.setLoading();
            // A new map replaces the old one, so no earlier filter survives unless the next link
            // repeats it.
            mFilters = new HashMap<>();
            String[] params = mListPost.getNext().split("\\?")[1].split("&");
            for (String param : params) {
                String[] keyValue = param.split("=");
                mFilters.put(keyValue[0], keyValue[1]);
            }
            fetchPosts();
        }
    }

}
