/*
 * Keeps the navigation header's avatar, nick and post and reply counts in step with the signed-in
 * user. populate fills the header directly and binds the views on first use. onReceive handles
 * broadcasts that carry a full user, a post or reply delta, or a logout flag, checked in that
 * order so only the first match runs. Both user paths make a tap on the avatar or nick open that
 * user's info screen, and the user and logout paths both broadcast a vote refresh.
 */
package com.dorrono.naoentreaki.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.activities.UsersInfoActivity;

public class UserInfoBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_USER_INFO = "com.dorrono.naoentreaki.ACTION_USER_INFO";
    public static final String USER_LOGOUT = "com.dorrono.naoentreaki.USER_LOGOUT";
    public static final String POST_COUNT = "com.dorrono.naoentreaki.POST_COUNT";
    public static final String REPLY_COUNT = "com.dorrono.naoentreaki.REPLY_COUNT";

    /**
     * Each view is optional and stays null when the bound layout lacks it, so code checks avatar
     * or username before touching the views.
     */
    @Nullable
    @BindView(R.id.profile_avatar)
    SimpleDraweeView avatar;

    @Nullable
    @BindView(R.id.profile_username)
    TextView username;

    @Nullable
    @BindView(R.id.posts_count)
    TextView postsCount;

    @Nullable
    @BindView(R.id.comments_count)
    TextView commentsCount;

    protected final PostsActivity mActivity;

    public UserInfoBroadcastReceiver(PostsActivity activity) {
        mActivity = activity;
    }

    /**
     * Binds against the activity's window the first time, while username is still null, then fills
     * the header only if a user is given and the avatar view was found.
     */
    public void populate(final User user) {
        if (username == null) {
            ButterKnife.bind(this, mActivity);
        }
        if (user != null && avatar != null) {

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.startActivity(UsersInfoActivity.newInstanceIntent(mActivity, user));

                }
            };

            avatar.setImageURI(Uri.parse(user.getAvatar()));
            avatar.setOnClickListener(listener);

            username.setText(user.getNick());
            username.setOnClickListener(listener);

            postsCount.setText(String.valueOf(user.getTotalPosts()));

            commentsCount.setText(String.valueOf(user.getTotalReplies()));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final User user = intent.getParcelableExtra(User.class.getCanonicalName());

        // This method never binds views itself; PostsActivity binds them to the drawer's header
        // when it creates the receiver. Unbound, the user branch is skipped.
        if (user != null && avatar != null) {

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.startActivity(UsersInfoActivity.newInstanceIntent(mActivity, user));

                }
            };

            avatar.setImageURI(Uri.parse(user.getAvatar()));
            avatar.setOnClickListener(listener);

            username.setText(user.getNick());
            username.setOnClickListener(listener);

            postsCount.setText(String.valueOf(user.getTotalPosts()));

            commentsCount.setText(String.valueOf(user.getTotalReplies()));

            // Rebuilds the drawer for a signed-in state, then sends ACTION_VOTE with EXTRA_REFRESH
            // set to false. That boxed false is still a non-null extra, so VoteBroadcastReceiver
            // reloads votes through listVotes(false).
            mActivity.setupDrawerContent(true);
            mActivity.sendBroadcast(new Intent(VoteBroadcastReceiver.ACTION_VOTE)
                    .putExtra(VoteBroadcastReceiver.EXTRA_REFRESH, false));
        } else if (intent.getIntExtra(POST_COUNT, 0) != 0 && postsCount != null) {
            // getAuthorized reads a new copy each time, so the counted user is stored back.
            User logged = NaoEntreAkiApplication.getAuthorized().getUser();
            // The extra is a signed delta on the stored total, so a total of 3 with POST_COUNT 1
            // shows 4. When the posts view is unbound, a POST_COUNT intent skips this branch and
            // falls through to the later checks.
            postsCount.setText(String.valueOf(logged.countPost(intent.getIntExtra(POST_COUNT, 0))));
            NaoEntreAkiApplication.updateUser(logged);
        } else if (intent.getIntExtra(REPLY_COUNT, 0) != 0) {
            // Reply deltas still update the stored user when the comments view is unbound; only
            // the text on screen is skipped.
            User logged = NaoEntreAkiApplication.getAuthorized().getUser();
            if (commentsCount != null) commentsCount.setText(String.valueOf(logged.countReply(intent.getIntExtra(REPLY_COUNT, 0))));
            NaoEntreAkiApplication.updateUser(logged);
        } else if (intent.getBooleanExtra(USER_LOGOUT, false)) {
            if (avatar != null) {
                // Resets the avatar to the bundled default drawable through an android.resource
                // URI built from its package, type and entry names, then clears the nick and
                // zeroes the counts.
                avatar.setImageURI(Uri.parse("android.resource://" + NaoEntreAkiApplication.getContext().getResources().getResourcePackageName(R.drawable.ic_default_avatar)
                        + '/' + NaoEntreAkiApplication.getContext().getResources().getResourceTypeName(R.drawable.ic_default_avatar)
                        + '/' + NaoEntreAkiApplication.getContext().getResources().getResourceEntryName(R.drawable.ic_default_avatar)));
                username.setText("");
                postsCount.setText("0");
                commentsCount.setText("0");
            }
            mActivity.sendBroadcast(new Intent(VoteBroadcastReceiver.ACTION_VOTE)
                    .putExtra(VoteBroadcastReceiver.EXTRA_REFRESH, false));
        }
    }
}
