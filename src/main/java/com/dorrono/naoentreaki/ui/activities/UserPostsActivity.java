/*
 * Hosts one refreshable fragment in the frame-container layout, chosen by an intent flag: a
 * UserPostsFragment or a UserUpVotesFragment. Two broadcast receivers are built around that same
 * fragment instance, so refresh requests and post-change broadcasts both reach the fragment on
 * screen. The receivers are registered in onCreate and unregistered in onDestroy, which ties their
 * lifetime to the activity's. The toolbar's up arrow is enabled on each resume, and tapping it
 * finishes the activity.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.receivers.PostInfoBroadcastReceiver;
import com.dorrono.naoentreaki.receivers.RefreshRequestBroadcastReceiver;
import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;
import com.dorrono.naoentreaki.ui.fragments.UserPostsFragment;
import com.dorrono.naoentreaki.ui.fragments.UserUpVotesFragment;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;

public class UserPostsActivity extends ToolbarActivity {

    public static final String EXTRA_OPEN_POSTS = "com.dorrono.naoentreaki.EXTRA_OPEN_POSTS";

    private RefreshRequestBroadcastReceiver refreshReceiver;
    private PostInfoBroadcastReceiver postInfoReceiver;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_frame_container);
        // With no extras at all the flag is false, so the up-votes fragment opens. With extras but
        // no EXTRA_OPEN_POSTS key, the default true opens the posts fragment.
        boolean posts = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_OPEN_POSTS, true);
        setTitle(posts ? R.string.title_activity_user_posts : R.string.title_activity_user_likes);

        RefreshableFragment fragment;
        if(posts) {
            fragment =  new UserPostsFragment();
        } else {
            fragment = new UserUpVotesFragment();
        }


        //To handle refresh requests
        refreshReceiver = new RefreshRequestBroadcastReceiver(new RefreshableFragment[]{fragment});
        // The action string must match what senders broadcast. The receiver refreshes the same
        // fragment instance that the transaction below adds.
        this.registerReceiver(refreshReceiver, new IntentFilter("com.dorrono.naoentreaki.RRBR.ACTION_REFRESH"));

        //To handle posts changes
        postInfoReceiver = new PostInfoBroadcastReceiver(new RefreshableFragment[]{fragment});
        this.registerReceiver(postInfoReceiver, new IntentFilter("com.dorrono.naoentreaki.PIBR.ACTION_REFRESH"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.frame_container, fragment);
        fragmentTransaction.commit();


    }

    @Override
    public void onResume() {
        super.onResume();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        GoogleTrackerUtil.trackEvent(this, "resume", "user_posts");
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is paired with an unregister here. The null checks
        // skip any receiver that was never created.
        super.onDestroy();

        if(refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        if(postInfoReceiver != null) {
            unregisterReceiver(postInfoReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up arrow just closes this activity and returns to whatever started it.
                this.finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
