/*
 * Robolectric tests of the tab at index 3 of PostsActivity. Signed out, the tab shows the must-log
 * message. Signed in as a post's author, it lists another user's reply to that post and opens the
 * post when the row is tapped. Each test builds the activity, idles the main looper, selects the
 * tab through the TabLayout, checks the views, and ends with pause, stop and destroy.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFragmentTest extends AppTestCase {

    @Test
    public void loggedOutShowsTheMustLogText() {
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        // Runs the main-thread work queued during setup before the tab is looked up and selected.
        shadowOf(getMainLooper()).idle();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        View info = controller.get().findViewById(R.id.information_root);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(controller.get().getString(R.string.must_log), ((TextView) info.findViewById(R.id.info_message)).getText().toString());
        // Lets the calls the screen started finish before the activity is torn down.
        settleCalls();
        controller.pause().stop().destroy();
    }

    @Test
    public void showsAReplyToTheUsersPostAndOpensThePost() throws Exception {
        Authorized ana = signIn("ana");
        String saveAs = newPost(ana, "Meu primeiro post", "humor");
        Authorized bob = signIn("bob");
        reply(bob, Feed.post(saveAs).getId(), null, "muito bom");
        // signIn last switched to bob, so ana is made the authorized user again; the reply only
        // counts as a notification for her.
        NaoEntreAkiApplication.setAuthorized(ana);

        // Twice: the shared fragment shows the notification again in a new activity.
        for (int start = 1; start <= 2; start++) {
            ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
            shadowOf(getMainLooper()).idle();
            ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
            RecyclerView list = ActivityFragment.getInstance().notificationView;
            // The row is bound later, so the wait polls until the holder at position 0 exists.
            waitUntil("the notification", () -> list.findViewHolderForAdapterPosition(0) != null);
            settleCalls();
            // One reply gives exactly one notification; a second row on the second pass would mean
            // the re-created screen added it twice.
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("bob", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
            assertEquals(controller.get().getString(R.string.commented_on), ((TextView) row.findViewById(R.id.action_taken)).getText().toString());
            assertEquals("Meu primeiro post", ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Only the second pass taps, so exactly one intent is queued for the checks after the
            // loop.
            if (start == 2) {
                row.performClick();
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below still returns it.
                waitUntil("the post", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            }
            controller.pause().stop().destroy();
        }
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The post travels as JSON under Post's canonical class name; parsed back, its saveAs must
        // equal the one newPost returned.
        assertEquals(saveAs, new Gson().fromJson(details.getStringExtra(Post.class.getCanonicalName()), Post.class).getSaveAs());
    }
}
