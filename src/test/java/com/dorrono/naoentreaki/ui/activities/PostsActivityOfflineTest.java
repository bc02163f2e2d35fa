/*
 * Tests PostsActivity started with no active network. The offline dialog is shown, the search
 * action and the new-post button are hidden, and the home tab has no list. The test then restores
 * the saved NetworkInfo and calls the home tab's refresh listener, which loads the one post and
 * brings back search.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PostsActivityOfflineTest extends AppTestCase {

    @Test
    public void offlineShowsTheOfflineStateAndRefreshLoadsOnceOnline() throws Exception {
        newPost(signIn("ana"), "Meu primeiro post", "humor");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored; setting null as the active network
        // makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);

        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        PostsActivity activity = controller.get();
        settleCalls();
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfo);
        assertEquals(activity.getString(R.string.offline_info), info.getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.action_search));
        // The new-post button is hidden by scaling it to 0 rather than by changing its visibility.
        assertEquals(0f, activity.findViewById(R.id.fab_new_post).getScaleX(), 0f);
        assertNull(CalientesFragment.getInstance().getListPost());

        network.setActiveNetworkInfo(online);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. The test
        // reads it by reflection and calls onRefresh as a pull gesture would. This needs the
        // fragment's root view to be the SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(CalientesFragment.getInstance().getView())).onRefresh();
        settleCalls();
        // Once back online the refresh loads Ana's one post.
        assertEquals(1, CalientesFragment.getInstance().getListPost().getPosts().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        controller.pause().stop().destroy();
    }
}
