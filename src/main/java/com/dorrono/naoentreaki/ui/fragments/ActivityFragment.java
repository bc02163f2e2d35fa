/*
 * Shows the signed-in user's notifications in a paged RecyclerView that can be refreshed by
 * swiping, inside a ViewPager tab. fetchNotifications is the one path to the server: swipe
 * refresh, refresh(), the idle scroll after scrollToTop and tab selection all call it. The
 * load-more listener reaches it through fetchNextNotifications, with filters parsed from the last
 * page's next link. Each success stores the page in mNotificationsList, which both paging and the
 * tab check read. An information panel owned by the activity shows the logged-out and empty cases
 * and is hidden otherwise.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.interfaces.Retryable;
import com.dorrono.naoentreaki.model.ListNotification;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.adapters.NotificationsAdapter;
import com.dorrono.naoentreaki.ui.listeners.OnLoadMoreListener;
import com.dorrono.naoentreaki.util.DialogUtil;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment com a listagem de Notificações do usuário
 */
public class ActivityFragment extends RefreshableFragment {

    /**
     * One shared instance is handed out, so every caller gets the same object and its fields carry
     * over between view creations.
     */
    private static final ActivityFragment INSTANCE = new ActivityFragment();

    public static ActivityFragment getInstance() {
        return INSTANCE;
    }

    @BindView(R.id.actions)
    RecyclerView notificationView;

    private View infoRoot;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set by scrollToTop and cleared by the scroll listener once scrolling goes idle, so one
     * scroll-to-top triggers exactly one refreshing fetch, after the animation ends.
     */
    private boolean shouldUpdate;
    /**
     * Holds the most recent page returned by the server; it is null after each view creation until
     * the first success.
     */
    private ListNotification mNotificationsList;
    private NotificationsAdapter notificationsAdapter;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The panel is looked up in the hosting activity, not in this fragment's view, so it is
        // shared with other tabs and must already be in the activity layout.
        infoRoot = getActivity().findViewById(R.id.information_root);
        swipeContainer = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_recyclerview,
                container, false);
        unbinder = ButterKnife.bind(this, swipeContainer);
        // The layout manager turns off predictive item animations, and it logs any exception
        // raised while laying out children instead of rethrowing it.
        notificationView.setLayoutManager(new LinearLayoutManager(swipeContainer.getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), e.getMessage());
                }
            }
        });
        notificationView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shouldUpdate) {
                    shouldUpdate = false;
                    swipeContainer.setRefreshing(true);
                    fetchNotifications(true, null);
                }
            }
        });

        // The new adapter starts empty, so the page kept from an earlier view is dropped too and
        // selecting the tab fetches again.
        notificationsAdapter = new NotificationsAdapter(notificationView);
        mNotificationsList = null;
        notificationView.setAdapter(notificationsAdapter);
        // Reaching the end of the list asks for the next page instead of reloading.
        notificationsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNextNotifications();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.accent,
                R.color.primary_pressed);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh replaces the list with the first page, and for a logged-in user it
                // hides the info panel at once instead of waiting for the response.
                fetchNotifications(true, new HashMap<String, String>());
                if(NaoEntreAkiApplication.isLogged()){
                    infoRoot.setVisibility(View.GONE);
                }
            }
        });
        ((ViewPager) container).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            // The container passed to onCreateView is cast to ViewPager, and a new listener is
            // added on each view creation.
            @Override
            public void onPageSelected(int position) {
                // Index 3 is the page this listener treats as the notifications tab.
                if(position == 3) {
                    if(NaoEntreAkiApplication.isLogged()){
                       // A non-empty page already on hand is reused; only a missing or empty one
                       // starts a non-refreshing fetch with the loading row shown.
                       if(mNotificationsList != null && mNotificationsList.getData()!=null && mNotificationsList.getData().size()>0){
                           infoRoot.setVisibility(View.GONE);
                       }else{
                           fetchNotifications(false, new HashMap<String, String>());
                           notificationsAdapter.setLoading();
                       }
                    }else{
                        TextView infoMessage = infoRoot.findViewById(R.id.info_message);
                        infoMessage.setText(R.string.must_log);
                        infoRoot.setVisibility(View.VISIBLE);
                    }
                }else{
                    infoRoot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        GoogleTrackerUtil.trackEvent(getContext(), "createView", "activities");
        return swipeContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Unbinder exists only after onCreateView has run.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void refresh() {
        fetchNotifications(true, null);
    }

    @Override
    public void scrollToTop() {
        if (notificationView != null) {
            // From far down the list, jumping to item 5 first keeps the smooth scroll short: from
            // item 40 the list jumps to 5 and then animates to 0.
            if( ((LinearLayoutManager)notificationView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
                notificationView.scrollToPosition(5);
            }
            notificationView.smoothScrollToPosition(0);
            shouldUpdate = true;
        }
    }

    @Override
    public void clear() {
        if (notificationsAdapter != null) {
            notificationsAdapter.clear();
        }
    }

    /**
     * Obtêm a lista de notificações do usuário
     * @param refresh se verdadeiro deve limpar os dados antigos mantidos na interface
     */
    private void fetchNotifications(final boolean refresh, Map<String, String> filters) {
        // With no activity the fragment is detached, so there is nothing to update.
        if (getActivity() == null)
            return;

        // Availability is asked of the host cast to PostsActivity; when it is online, a Retryable
        // host also gets retryConnection before the request.
        if (((PostsActivity) getActivity()).checkNetworkAvailable()) {
            if (getActivity() instanceof Retryable) {
                ((Retryable) getActivity()).retryConnection();
            }

            // Without a login or an adapter no request is made, and only the loading row and the
            // swipe spinner are stopped.
            if (NaoEntreAkiApplication.isLogged() && notificationsAdapter != null) {
                UserBusiness.getInstance().listNotifications(NaoEntreAkiApplication.getAuthorized().
                        getAuth(), filters, new Callback<ListNotification>() {
                    @Override
                    public void success(ListNotification result, Response response) {
                        // Kept so fetchNextNotifications can read the next link and tab selection
                        // can skip a reload.
                        mNotificationsList = result;
                        notificationsAdapter.setLoaded();
                        //Evitando incoerencias de dados e views
                        if (notificationView != null && notificationView.getRecycledViewPool() != null) {
                            notificationView.getRecycledViewPool().clear();
                        }
                        // A refresh clears before adding, so the first page replaces the list;
                        // otherwise the page is appended after the items already shown.
                        if(refresh){
                            notificationsAdapter.clear();
                            notificationsAdapter.addAll(result.getData(), result.getVotedItems());
                        }else{
                            notificationsAdapter.addAll(result.getData(), result.getVotedItems());

                        }
                        // An empty list shows the empty_activity message in the shared panel.
                        if(notificationsAdapter.getItemCount()>0){
                            infoRoot.setVisibility(View.GONE);
                        }else{
                            TextView infoMessage = infoRoot.findViewById(R.id.info_message);
                            infoMessage.setText(R.string.empty_activity);
                            infoRoot.setVisibility(View.VISIBLE);
                        }
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        retrofitError.printStackTrace();
                        // The loading row and spinner are stopped before error reporting, so they
                        // stop even if reporting throws.
                        notificationsAdapter.setLoaded();
                        swipeContainer.setRefreshing(false);
                        try {
                            String responseError = null;
                            if (!TextUtils.isEmpty(String.valueOf(retrofitError.getBody()))) {
                                responseError = ResponseUtil.getErrorString(retrofitError);
                            }
                            // Only an error text containing "time out" shows the network dialog.
                            // Every failure is sent to analytics, and any exception raised while
                            // doing so is printed and swallowed.
                            if(responseError != null  && responseError.contains("time out")){
                                DialogUtil.showWarningDialog(getContext(), getString(R.string.dialog_network), null);
                            }
                            GoogleTrackerUtil.trackEvent(getContext(),
                                    "activities", "error", ResponseUtil.getErrorLog(retrofitError));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else{
                if(notificationsAdapter != null) {
                    notificationsAdapter.setLoaded();
                }

                if(swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        } else {
            if(notificationsAdapter != null) {
                notificationsAdapter.setLoaded();
            }
            if(swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
            // When offline, both indicators stop and a warning dialog appears without any server
            // call.
            DialogUtil.showWarningDialog(getContext(), getString(R.string.offline_info),null);
        }
    }

    /**
     * Carrega a próxima página de notificações do usuário
     */
    private void fetchNextNotifications(){
        // Paging stops once the last page has no next link, whether it is null or empty.
        if(mNotificationsList != null && mNotificationsList.getNext() != null &&
                !TextUtils.isEmpty(mNotificationsList.getNext())){
            notificationsAdapter.setLoading();
            Map<String, String> filters = new HashMap<>();
            // The text after the first '?' is split on '&' and then on '=';
            // "notifications?page=2&size=10" gives filters page=2 and size=10. Each pair needs
            // both a key and a value.
            String rawFilter = mNotificationsList.getNext().split("\\?")[1];
            String[] rawKeyVal;
            for (String rawFilterKeyVal : rawFilter.split("&")) {
                rawKeyVal = rawFilterKeyVal.split("=");
                filters.put(rawKeyVal[0], rawKeyVal[1]);
            }
            // The parsed query is sent as filters with refresh false, so the next page is
            // appended.
            fetchNotifications(false, filters);
        }
    }
}
