/*
 * Hosts a UserRepliesFragment in the shared frame-container layout. On each resume it enables the
 * toolbar's up arrow and logs a "resume" analytics event, and it finishes when that arrow is
 * tapped.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.fragments.UserRepliesFragment;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;

public class UserRepliesActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_frame_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.frame_container, new UserRepliesFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied in onResume, so it is set again each time the activity returns to the
        // foreground. The home item it adds is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        GoogleTrackerUtil.trackEvent(this, "resume", "user_replies");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
