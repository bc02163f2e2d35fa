/*
 * Shows a user's profile, passed in as JSON by newInstanceIntent, in a collapsing app bar over a
 * paged, tabbed view. onCreate fills in the header, builds the pager with the user's nick and
 * starts with the collapsed title and toolbar faded out. As the app bar scrolls, onOffsetChanged
 * turns the offset into a collapse fraction. Three handlers compare that fraction with fixed
 * thresholds, and each uses a boolean flag so an alpha animation starts only when its threshold is
 * crossed. The options menu offers a report action on users other than the signed-in one; anyone
 * not logged in is sent to LoginActivity instead.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.ui.adapters.UserPagerAdapter;
import com.dorrono.naoentreaki.ui.fragments.ReportDialogFragment;
import com.dorrono.naoentreaki.ui.layouts.SlidingTabLayout;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;

import java.text.NumberFormat;

public class UsersInfoActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Each threshold is a fraction of the app bar's total scroll range, from 0 (fully expanded) to
     * 1 (fully collapsed).
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final float PERCENTAGE_TO_SHOW_TOOLBAR = 0.2f;

    private User mUser;
    private Toolbar mToolbar;

    private TextView mTitle;
    private LinearLayout mTitleContainer;
    /**
     * These flags mirror the current animated state, so that repeated offset callbacks on one side
     * of a threshold start no new animation. Their initial values match the state onCreate leaves
     * behind: collapsed title and toolbar hidden, title details shown.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private boolean mIsToolbarVisible = false;
    private SimpleDraweeView mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_coord);

        mToolbar = findViewById(R.id.main_toolbar);
        TextView mTitleCollapsed = findViewById(R.id.main_textview_title_collapsed);
        AppBarLayout mAppBarLayout = findViewById(R.id.main_appbar);
        mTitle = findViewById(R.id.main_textview_title);
        mTitleContainer = findViewById(R.id.main_linearlayout_title);

        if (mToolbar != null) {
            mToolbar.inflateMenu(R.menu.menu_post_details);
        }

        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener(this);
        }



        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Reads the JSON that newInstanceIntent stores under the User class's canonical name.
        mUser = new Gson().fromJson(getIntent().getStringExtra(User.class.getCanonicalName()), User.class);
        if(mUser != null) {
            mAvatar = findViewById(R.id.user_avatar);
            TextView posts = findViewById(R.id.posts_view);
            TextView replies = findViewById(R.id.replies_view);
            findViewById(R.id.moderator).setVisibility(mUser.isModerator() ? View.VISIBLE : View.GONE);
            findViewById(R.id.developer).setVisibility(mUser.isDev() ? View.VISIBLE : View.GONE);
            NumberFormat nFormat = NumberFormat.getNumberInstance();

            if (mUser.isPublicAvatar()) {
                mAvatar.setImageURI(Uri.parse(mUser.getPublicAvatarUrl()));
            }

            mTitle.setText(mUser.getNick());
            mTitleCollapsed.setText(mUser.getNick());
            posts.setText(nFormat.format(mUser.getTotalPosts()));
            replies.setText(nFormat.format(mUser.getTotalReplies()));
        }

        ViewPager viewPager = findViewById(R.id.user_info_pager);
        // Keeps two pages on each side of the current one alive while paging.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new UserPagerAdapter(getSupportFragmentManager(), mUser.getNick()));
        // Zero-duration fades hide the collapsed title and the toolbar at once, matching the false
        // flags above.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE, null);
        startAlphaAnimation(mToolbar, 0, View.INVISIBLE, null);

        SlidingTabLayout mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(viewPager);
    }

    /**
     * Serialises the user with Gson under the key onCreate reads, so this is the intent that
     * onCreate expects.
     */
    public static Intent newInstanceIntent(@NonNull Context context, @NonNull User user) {
        return  new Intent(context, UsersInfoActivity.class)
                .putExtra(User.class.getCanonicalName(), new Gson().toJson(user));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_details, menu);

        if(NaoEntreAkiApplication.isLogged()) {
            // Hides the report item when the profile belongs to the signed-in user, using
            // User.equals. When no one is logged in, the item keeps the visibility the menu
            // resource gives it.
            menu.findItem(R.id.action_report_post).setVisible(!mUser.equals(NaoEntreAkiApplication.getAuthorized().getUser()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }

            case R.id.action_report_post: {

                // The report dialog receives its target through the "report.type" and "report.id"
                // arguments. Anyone not logged in is sent to the login screen instead.
                if (NaoEntreAkiApplication.isLogged()) {
                    ReportDialogFragment report = new ReportDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("report.type", "user");
                    args.putString("report.id", mUser.getId());
                    report.setArguments(args);
                    report.show(getFragmentManager(), "ReportDialogFragment");

                    GoogleTrackerUtil.trackEvent(this, "report", "user", mUser.getNick());
                } else {
                    showLoginActivity();
                }

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // The offset is 0 when the bar is expanded and negative as it collapses. For example, with
        // a range of 400 and an offset of -120 the fraction is 0.3. That hides the title details
        // and is already past the toolbar's 0.2. The collapsed title needs 0.9, which is an offset
        // of -360.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
        handleToolbarVisibility(percentage);
    }

    private void showLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE, null);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE, null);
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleToolbarVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TOOLBAR) {

            if (!mIsToolbarVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE, null);
                // mIsToolbarVisible is still false at this point, so the avatar shrinks and fades
                // out as the toolbar fades in.
                animateAvatar(mIsToolbarVisible);
                mIsToolbarVisible = true;
            }

        } else {

            if (mIsToolbarVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The avatar grows back only after the toolbar's fade-out has finished.
                        animateAvatar(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mIsToolbarVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE, null);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE, null);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    private void startAlphaAnimation(View v, long duration, int visibility, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Fill-after keeps the final alpha, because the view's visibility property is never
        // changed. The visibility argument only picks the direction of the fade, so a faded-out
        // view still takes up its layout space.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);
        v.startAnimation(alphaAnimation);
    }

    private void animateAvatar(boolean visible) {

        // Showing takes 100 ms back to full size and opacity. Hiding takes 150 ms down to zero
        // scale and alpha.
        if(visible) {
            mAvatar.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(100).start();
        } else {
            mAvatar.animate().alpha(0).scaleX(0f).scaleY(0f).setDuration(150).start();
        }
    }
}
