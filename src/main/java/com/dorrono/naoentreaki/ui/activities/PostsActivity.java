/*
 * Runs the home screen: a ViewPager of post fragments with tabs, a floating new-post menu and an
 * end-side drawer for the logged user. onCreate calls initialize(true, true), which builds the
 * pager adapter and registers broadcast receivers over its registered fragments, wires the tabs
 * and the new-post buttons, then checks connectivity. When the device is online and a user is
 * logged, it fills the drawer, fetches the user, binds a user-info receiver to the drawer header,
 * unlocks the drawer and syncs the push subscription. retryConnection reruns only the connectivity
 * and login part. EventBus registration lasts from onResume to onPause, so AuthEvent is delivered
 * only between those calls.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.SubscribeBusiness;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.events.AuthEvent;
import com.dorrono.naoentreaki.interfaces.Retryable;
import com.dorrono.naoentreaki.model.Subscribe;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.receivers.PostInfoBroadcastReceiver;
import com.dorrono.naoentreaki.receivers.RefreshRequestBroadcastReceiver;
import com.dorrono.naoentreaki.receivers.UserInfoBroadcastReceiver;
import com.dorrono.naoentreaki.ui.adapters.MainPagerAdapter;
import com.dorrono.naoentreaki.ui.fragments.RaitingDialogFragment;
import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;
import com.dorrono.naoentreaki.ui.listeners.OnPostSharedListener;
import com.dorrono.naoentreaki.util.DeviceID;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.NetworkUtils;
import com.dorrono.naoentreaki.util.PreferencesUtils;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main activity for the home
 * It is going to hold the Posts, user side bar menu and the new posts button
 */
public class PostsActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener, Retryable, IGoogleTracker {
    /**
     * Shared by every instance: the overshoot curve is used when the new-post button grows back
     * in, and the accelerate curve when it shrinks away.
     */
    static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * Zero-based pager index of the tab on which onPageSelected hides the new-post button, so the
     * fourth tab.
     */
    static final int ACTIVITY_TAB_POSITION = 3;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.fab_new_post)
    FloatingActionsMenu newPostButton;
    /**
     * Each receiver is created only on some paths (pager build, user fetch success, login prompt),
     * which is why onDestroy null-checks every one before unregistering.
     */
    private PostInfoBroadcastReceiver postInfoReceiver;
    private RefreshRequestBroadcastReceiver refreshReceiver;
    private UserInfoBroadcastReceiver userInfoReceiver;
    /**
     * Mirrors the button's current scale so that show and hide start an animation only when the
     * state actually changes.
     */
    private boolean mNewPostIsHidden = false;
    /**
     * Set by checkNetworkAvailable when offline; the next online pass of initialize rebuilds the
     * options menu because of it and then clears it.
     */
    private boolean lostConnection = false;
    /**
     * Double-back-to-exit state: backPressed marks that a first press happened and
     * intervaloBackpress holds the time of the latest press in milliseconds.
     */
    private boolean backPressed = false;
    private long intervaloBackpress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        ButterKnife.bind(this);
        initialize(true, true);
        // The flag is stored before the dialog is shown, so the rating dialog appears at most once
        // even if the user dismisses it or the activity is recreated.
        if (!PreferencesUtils.wasRaitingShown(this)) {
            PreferencesUtils.setRaitingShown(this);
            RaitingDialogFragment raitingFragment = new RaitingDialogFragment();
            raitingFragment.show(getFragmentManager(), RaitingDialogFragment.class.getSimpleName());

        }
    }

    /**
     * Called when the contextual window is going to be destroyed
     */
    @Override
    protected void onDestroy() {
        // A start while offline, for instance, never creates userInfoReceiver, so unregistering
        // without the check would be handed an unregistered receiver.
        if (userInfoReceiver != null)
            unregisterReceiver(userInfoReceiver);
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
        if (postInfoReceiver != null)
            unregisterReceiver(postInfoReceiver);
        super.onDestroy();
    }

    /**
     * Called when the contextual window will be shown
     */
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; registering again without that pairing would make
        // EventBus reject the duplicate subscriber.
        EventBus.getDefault().register(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ab_logo);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0f);
        }
    }

    /**
     * Called when the contextual window will be hidden
     */
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called to create the options menu for this activity
     * @param menu The menu to be inflated
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when online; checkNetworkAvailable and changeDrawerLockState
        // call invalidateOptionsMenu so this check reruns when connectivity or login changes.
        if (NetworkUtils.isOnline(this)) {
            getMenuInflater().inflate(R.menu.menu_posts, menu);
        }
        return true;
    }

    /**
     * Executed when an option from the options menu is selected
     * @param item The MenuItem selected
     * @return true if it could handle the selection, falsy if not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandledAction;
        switch (item.getItemId()) {
            default:
                hasHandledAction = super.onOptionsItemSelected(item);
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                GoogleTrackerUtil.trackEvent(this, "item_select", "search");
                hasHandledAction = true;
                break;
            case R.id.action_rankings:
                startActivity(new Intent(this, RankingActivity.class));
                GoogleTrackerUtil.trackEvent(this, "item_select", "rankings");
                hasHandledAction = true;
                break;
            case R.id.action_user:
                // A logged user gets the drawer from the end side; anyone else is sent to the
                // login screen, and both count as handled.
                if (NaoEntreAkiApplication.isLogged()) {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                    GoogleTrackerUtil.trackEvent(this, "item_select", "user");
                } else {
                    showLoginActivity();
                }
                hasHandledAction = true;
                break;
        }
        return hasHandledAction;
    }

    /**
     * Correctly handles the back button click action
     */
    @Override
    public void onBackPressed() {
        // Closing the drawer and collapsing the menu do not consume the press, so the same press
        // still moves toward the exit check below.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawers();
        }
        if (newPostButton.isExpanded()) {
            newPostButton.collapse();
        }

        // Exits only if this press comes within 2000 ms of the previous one: presses at 10000 and
        // 11500 exit (1500 ≤ 2000), while presses at 10000 and 12600 only show the toast again
        // (2600 > 2000).
        if (backPressed && (System.currentTimeMillis() - intervaloBackpress) <= 2000) {
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, R.string.label_pressione_sair, Toast.LENGTH_SHORT).show();
        }
        // Stamped on every press, so the window is measured from the most recent press rather than
        // the first.
        intervaloBackpress = System.currentTimeMillis();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the new-post button on the tab at ACTIVITY_TAB_POSITION and shows it again on
        // every other tab.
        if (position == ACTIVITY_TAB_POSITION) {
            hideFloatingActionButton();
        } else {
            showFloatingActionButton();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Processes the permission answer and notifies the permission receiver when granted
     *
     * @param requestCode  The code to identify the permission request assigned when requesting
     * @param permissions  The permission string requested
     * @param grantResults The answer
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first grant entry is read; when write access is granted, a broadcast tells
            // the listening receiver to carry on, and a refusal sends nothing.
            case OnPostSharedListener.REQUEST_IMAGE_WRITE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendBroadcast(new Intent("com.dorrono.ACTION_PERMISSION_RECEIVER"));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Skips the pager rebuild and the user refetch, so a retry only re-runs the connectivity
     * check, the options-menu refresh and the login prompt.
     */
    public void retryConnection() {
        initialize(false, false);
    }

    /**
     * Implementation for enabling Google Analytics Tracking
     * @return The name of the current view
     */
    public String getTrackViewName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Hides the new post button
     */
    public void hideFloatingActionButton() {
        // Shrinks the button to zero scale over 100 ms; the view keeps its layout space.
        if (!mNewPostIsHidden) {
            newPostButton.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(accelerateInterpolator)
                    .setDuration(100)
                    .start();
            mNewPostIsHidden = true;
        }
    }

    /**
     * Shows the new post button
     */
    public void showFloatingActionButton() {
        // Restores full scale over 200 ms with an overshoot, so the button briefly grows past its
        // normal size.
        if (mNewPostIsHidden) {
            newPostButton.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(overshootInterpolator)
                    .setDuration(200)
                    .start();
            mNewPostIsHidden = false;
        }
    }

    /**
     * Called when the EventBus notifies the activity that the user has just logged.
     * It is going to populate de drawer with user information
     */
    public void onEvent(AuthEvent event) {
        // Logout events are ignored here; a login rebuilds the drawer menu, refreshes the pager
        // and syncs the subscription through setupDrawerContent(true).
        if (event.isLogged()) {
            setupDrawerContent(true);
        }
    }

    /**
     * When offline, sets lostConnection, locks the drawer for a guest or rebuilds the menu for a
     * logged user (offline it stays empty), hides the new-post button and returns false.
     */
    public boolean checkNetworkAvailable() {
        if (!NetworkUtils.isOnline(this)) {
            lostConnection = true;
            if (!NaoEntreAkiApplication.isLogged())
                changeDrawerLockState(true);
            else {
                invalidateOptionsMenu();
            }
            hideFloatingActionButton();
            return false;
        }
        return true;
    }

    /**
     * Initializes all the contents of the activity, including pager, new post button, tabs
     * sidebar menu data and all the Google Analytics stuff and broadcast receivers
     *
     * @param createPager whether the pager, tabs and new post buttons are built
     * @param refreshUser whether the logged user info is fetched again
     */
    private void initialize(boolean createPager, boolean refreshUser) {
        // Old pages and the old adapter are removed before the new adapter is created, so
        // fragments from a previous build are not kept.
        if (createPager) {
            mViewPager.removeAllViews();
            mViewPager.setAdapter(null);
            MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

            // Both receivers share the new adapter's collection of registered fragments, so their
            // broadcasts reach the fragments the pager creates later.
            refreshReceiver = new RefreshRequestBroadcastReceiver(pagerAdapter.getRegisteredFragments());
            registerReceiver(refreshReceiver, new IntentFilter("com.dorrono.naoentreaki.RRBR.ACTION_REFRESH"));

            postInfoReceiver = new PostInfoBroadcastReceiver(pagerAdapter.getRegisteredFragments());
            registerReceiver(postInfoReceiver, new IntentFilter("com.dorrono.naoentreaki.PIBR.ACTION_REFRESH"));

            mViewPager.setAdapter(pagerAdapter);
            mViewPager.addOnPageChangeListener(this);

            // The drawer stays locked closed until the user fetch succeeds and unlocks it.
            changeDrawerLockState(true);
            // A null tint list makes the drawer show the menu icons in their own colors.
            mNavigationView.setItemIconTintList(null);

            TabLayout tabLayout = findViewById(R.id.tabs);
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(mViewPager);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab == null)
                            return;

                        // Tab selection drives the pager; setupWithViewPager already links the
                        // pager back to the tabs.
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting the current tab scrolls its page to the top; the casts
                        // require the adapter to be a MainPagerAdapter whose items are
                        // RefreshableFragments.
                        if (mViewPager.getAdapter() != null) {
                            ((RefreshableFragment) ((MainPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem())).scrollToTop();
                        }
                    }
                });
            }

            findViewById(R.id.fab_new_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both new-post actions need a logged user; a guest is sent to login and the
                    // menu stays expanded.
                    if (NaoEntreAkiApplication.isLogged()) {
                        newPostButton.collapse();
                        GoogleTrackerUtil.trackEvent(PostsActivity.this, "new_post_click", "image");
                        startActivity(GalleryActivity.createPhotoGalleryIntent(PostsActivity.this));
                    } else {
                        showLoginActivity();
                    }
                }
            });

            findViewById(R.id.fab_new_meme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NaoEntreAkiApplication.isLogged()) {
                        newPostButton.collapse();
                        GoogleTrackerUtil.trackEvent(PostsActivity.this, "new_meme_click", "image");
                        startActivity(GalleryActivity.createMemeGalleryIntent(PostsActivity.this));
                    } else {
                        showLoginActivity();
                    }
                }
            });

            // Makes the button visible after a rebuild; the offline check just below can hide it
            // again straight away.
            showFloatingActionButton();
        }


        if (checkNetworkAvailable()) {
            // Coming back online after a lost connection, the options menu is rebuilt so its items
            // come back.
            if (lostConnection) {
                invalidateOptionsMenu();
            }

            // With refreshUser false, as on a retry, a logged user's info is not fetched again;
            // setupDrawerContent(false) always returns true, so the fetch always follows it.
            if (NaoEntreAkiApplication.isLogged() && refreshUser) {
                if (setupDrawerContent(false)) {
                    UserBusiness.getInstance().getLoggedUserInfo(
                            NaoEntreAkiApplication.getAuthorized().getAuth(), new Callback<User>() {
                                @Override
                                public void success(User user, Response response) {
                                    // The receiver's views are bound from the drawer's header,
                                    // which joins the window only once the drawer's list is laid
                                    // out, and filled before it is registered, so the first
                                    // broadcast finds them populated.
                                    userInfoReceiver = new UserInfoBroadcastReceiver(PostsActivity.this);
                                    ButterKnife.bind(userInfoReceiver, mNavigationView.getHeaderView(0));
                                    userInfoReceiver.populate(user);
                                    registerReceiver(userInfoReceiver, new IntentFilter("com.dorrono.naoentreaki.ACTION_USER_INFO"));
                                    // The drawer unlocks only after this success path, and
                                    // checkSubscribe reuses the authorization read here.
                                    NaoEntreAkiApplication.updateUser(user);
                                    changeDrawerLockState(false);
                                    GoogleTrackerUtil.trackEvent(PostsActivity.this, "user_refresh", "refresh_ok");
                                    checkSubscribe();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // A failed fetch is only tracked, so the drawer stays locked
                                    // until a later login or initialize call succeeds.
                                    GoogleTrackerUtil.trackEvent(PostsActivity.this, "user_refresh", "failure", ResponseUtil.getErrorLog(error));
                                }
                            });
                }
            } else {
                // A logged user whose refresh is skipped gets nothing here; only a guest is sent
                // to the login screen.
                if (!NaoEntreAkiApplication.isLogged())
                    showLoginActivity();
            }
            // Cleared only on the online path, so an offline pass leaves it set for the next call.
            lostConnection = false;
        }
    }

    private void changeDrawerLockState(boolean closed) {
        // Locking rebuilds the options menu too, since the menu items depend on login and
        // connectivity.
        mDrawerLayout.setDrawerLockMode(closed ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        invalidateOptionsMenu();
    }

    public boolean setupDrawerContent(boolean justLogged) {
        // Clearing first stops a repeated call, once at startup and again on AuthEvent, from
        // adding the drawer items twice.
        mNavigationView.getMenu().clear();
        mNavigationView.inflateMenu(R.menu.drawer_view);

        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(
                            @NonNull MenuItem menuItem) {
                        // Unchecking keeps any item from staying highlighted after its screen
                        // opens.
                        menuItem.setChecked(false);
                        mDrawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.nav_posts:
                                // The posts and likes items open the same activity; this extra is
                                // true for posts and false for likes.
                                startActivity(new Intent(PostsActivity.this, UserPostsActivity.class).putExtra("com.dorrono.naoentreaki.EXTRA_OPEN_POSTS", true));
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_posts));
                                break;
                            case R.id.nav_replies:
                                startActivity(new Intent(PostsActivity.this, UserRepliesActivity.class));
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_replies));
                                break;
                            case R.id.nav_likes:
                                startActivity(new Intent(PostsActivity.this, UserPostsActivity.class).putExtra("com.dorrono.naoentreaki.EXTRA_OPEN_POSTS", false));
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_likes));
                                break;
                            case R.id.nav_edit_profile:
                                startActivity(new Intent(PostsActivity.this, UserActivity.class));
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_edit_profile));
                                break;
                            case R.id.nav_settings:
                                startActivity(new Intent(PostsActivity.this, SettingsActivity.class));
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_settings));
                                break;
                            case R.id.nav_logout:
                                // Logout locks the drawer, clears the stored authorization, token
                                // and provider, broadcasts a logout to the user-info receiver and
                                // clears the pager's content.
                                changeDrawerLockState(true);
                                NaoEntreAkiApplication.setAuthorized(null);
                                NaoEntreAkiApplication.setToken(null);
                                NaoEntreAkiApplication.setProvider(null);
                                sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO").putExtra("com.dorrono.naoentreaki.USER_LOGOUT", true));
                                clearViewPagerAdapter();
                                GoogleTrackerUtil.trackEvent(PostsActivity.this, "drawer_select", getResources().getString(R.string.menu_logout));
                                break;
                        }

                        return true;
                    }
                });
        showFloatingActionButton();
        // Only a fresh login refreshes the pager and subscription; at startup initialize fetches
        // the user and runs checkSubscribe after that fetch succeeds.
        if (justLogged) {
            refreshViewPagerAdapter();
            checkSubscribe();
        }
        return true;
    }

    private void showLoginActivity() {
        // The receiver is created, bound to the drawer's header and registered once, so the login
        // screen's user info broadcast fills the header. An existing receiver is reused.
        if (userInfoReceiver == null) {
            userInfoReceiver = new UserInfoBroadcastReceiver(this);
            ButterKnife.bind(userInfoReceiver, mNavigationView.getHeaderView(0));
            registerReceiver(userInfoReceiver, new IntentFilter("com.dorrono.naoentreaki.ACTION_USER_INFO"));
        }
        startActivity(new Intent(PostsActivity.this, LoginActivity.class));
        GoogleTrackerUtil.trackEvent(this, "login", "request");
    }

    /**
     * Force the {@link MainPagerAdapter} to refresh it self
     */
    private void refreshViewPagerAdapter() {
        // The adapter is null only between the clearing and setting steps of a pager build; the
        // guard skips the refresh in that case.
        if (mViewPager.getAdapter() != null)
            ((MainPagerAdapter) mViewPager.getAdapter()).refresh();
        GoogleTrackerUtil.trackEvent(this, "drawer_select", "refresh_main_viewpager");
    }

    private void clearViewPagerAdapter() {
        if (mViewPager.getAdapter() != null)
            ((MainPagerAdapter) mViewPager.getAdapter()).clear();
        GoogleTrackerUtil.trackEvent(this, "drawer_select", "clear_main_viewpager");
    }

    /**
     * Fetches the subscriptions stored for this device, then registers a new one when the list is
     * null or empty, or sends an update for each entry whose token differs from the current
     * Firebase token.
     */
    private void checkSubscribe() {
        SubscribeBusiness.getInstance().checkSubscribe(NaoEntreAkiApplication.getAuthorized().getAuth(), DeviceID.getDeviceID(), new Callback<List<Subscribe>>() {
            @Override
            public void success(List<Subscribe> subscribes, Response response) {
                String token = FirebaseInstanceId.getInstance().getToken();
                // Without a Firebase token nothing is registered or updated.
                if (!TextUtils.isEmpty(token)) {
                    if (subscribes == null || subscribes.size() == 0) {
                        SubscribeBusiness.getInstance().registerSubscribe(NaoEntreAkiApplication.getAuthorized().getAuth(), new Subscribe(DeviceID.getDeviceID(), token, token));
                    } else {
                        for (Subscribe subscribe : subscribes) {
                            // The comparison ignores case; with two entries, one matching the
                            // token and one not, exactly one update is sent, and each update
                            // carries the same new Subscribe.
                            if (!token.equalsIgnoreCase(subscribe.getToken())) {
                                try {
                                    SubscribeBusiness.getInstance().updateSubscribe(NaoEntreAkiApplication.getAuthorized().getAuth(), new Subscribe(DeviceID.getDeviceID(), token, token));
                                } catch (Exception e) {
                                    // Here this is the anonymous callback, so the log tag comes
                                    // from its class rather than from PostsActivity.
                                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only printed; nothing is retried.
                error.printStackTrace();
            }
        });
    }
}
