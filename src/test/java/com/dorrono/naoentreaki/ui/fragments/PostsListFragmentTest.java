/*
 * Robolectric tests of the post lists of PostsActivity, driven against the app's API through
 * helpers inherited from AppTestCase. They check the order each list fragment shows, paging by
 * scroll, and how the next page reaches the adapter. They also check that pull-to-refresh and tab
 * reselection add no duplicate rows, and that a gateway time-out shows the network dialog. count
 * and shown read a fragment's RecyclerView directly, and throughTimeOutGateway points the app's
 * static API host at a local HTTP server for one test.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.VoteBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostsListFragmentTest extends AppTestCase {

    @Test
    public void tabsListTheirOrderAndLoadTheNextPageOnScroll() throws Exception {
        Authorized ana = signIn("ana");
        List<String> ids = new ArrayList<>();
        // Eleven posts are created, numbered 1 to 11 in creation order, one more than the ten rows
        // the first page is expected to hold.
        for (int i = 1; i <= 11; i++) ids.add(Feed.post(newPost(ana, "Post numero " + i, "humor")).getId());
        Authorized bob = signIn("bob");
        // Post 1 gets bob's upvote, post 11 his downvote and post 2 his reply; the empty anonymous
        // Answer subclasses override nothing.
        VoteBusiness.getInstance().vote(bob.getAuth(), new Vote(ids.get(0), Vote.UPVOTE, Vote.TYPE_POST), new Answer<String>() {});
        VoteBusiness.getInstance().vote(bob.getAuth(), new Vote(ids.get(10), Vote.DOWNVOTE, Vote.TYPE_POST), new Answer<String>() {});
        reply(bob, ids.get(1), null, "boa");
        settleCalls();

        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        // The three fragments load on their own, so the wait holds until each has its ten-row
        // first page.
        waitUntil("the three lists", () -> count(CalientesFragment.getInstance()) == 10
                && count(LatestFragment.getInstance()) == 10 && count(TopFragment.getInstance()) == 10);
        // Expected orders: the replied post 2 and then the upvoted post 1 lead the first list, and
        // post 1 leads the top list. Neither of those shows the downvoted post 11 in its first
        // ten. The latest list runs newest first, from 11 down to 2.
        assertEquals(titles(2, 1, 10, 9, 8, 7, 6, 5, 4, 3), shown(CalientesFragment.getInstance(), 10));
        assertEquals(titles(1, 10, 9, 8, 7, 6, 5, 4, 3, 2), shown(TopFragment.getInstance(), 10));
        assertEquals(titles(11, 10, 9, 8, 7, 6, 5, 4, 3, 2), shown(LatestFragment.getInstance(), 10));

        // Scrolling through ten rows in shown above asks the latest list for its second page,
        // which adds only post 1.
        waitUntil("the second page", () -> count(LatestFragment.getInstance()) == 11);
        assertEquals(titles(11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), shown(LatestFragment.getInstance(), 11));
        settleCalls();
        controller.pause().stop().destroy();
    }

    @Test
    public void theNextPageReachesTheListAsInsertedRows() throws Exception {
        Authorized ana = signIn("ana");
        for (int i = 1; i <= 11; i++) newPost(ana, "Post numero " + i, "humor");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        LatestFragment latest = LatestFragment.getInstance();
        waitUntil("the first page", () -> count(latest) == 10);
        // Starts at the ten rows already present; the observer adds inserted counts and subtracts
        // removed ones. It matches the adapter only if the page arrives as range notifications,
        // since a full data-set change reaches onChanged, which is not counted.
        int[] told = {10};
        latest.postsView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int rows) {
                told[0] += rows;
            }

            @Override
            public void onItemRangeRemoved(int start, int rows) {
                told[0] -= rows;
            }
        });
        // Scrolls through the first page so the list asks for the second.
        shown(latest, 10);
        waitUntil("the second page", () -> count(latest) == 11);
        settleCalls();
        assertEquals(count(latest), told[0]);
        Feed.close(controller);
    }

    @Test
    public void pullToRefreshAndReselectReloadWithoutDuplicates() throws Exception {
        Authorized ana = signIn("ana");
        for (int i = 1; i <= 2; i++) newPost(ana, "Post numero " + i, "humor");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        // This tab's list is the one read through LatestFragment; selecting it again later counts
        // as a reselect.
        tabs.getTabAt(1).select();
        LatestFragment latest = LatestFragment.getInstance();
        waitUntil("the list", () -> count(latest) == 2);

        newPost(ana, "Post numero 3", "humor");
        // SwipeRefreshLayout keeps its OnRefreshListener in a private field with no getter, so
        // reflection fetches it and the refresh runs as a pull would; the fragment's root view is
        // the SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(latest.getView())).onRefresh();
        // Waits for at least three rows rather than exactly three, so a duplicated row still ends
        // the wait and then fails the titles check.
        waitUntil("the refresh", () -> count(latest) >= 3);
        settleCalls();
        assertEquals(titles(3, 2, 1), shown(latest, count(latest)));
        // The refresh spinner must be off once the reload has settled.
        assertFalse(((SwipeRefreshLayout) latest.getView()).isRefreshing());

        newPost(ana, "Post numero 4", "humor");
        LinearLayoutManager rows = (LinearLayoutManager) latest.postsView.getLayoutManager();
        // shown scrolled the list, so the first visible row is past 0; only then does the check at
        // 0 below prove that the reselect scrolled to the top.
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        tabs.getTabAt(1).select();
        waitUntil("the reload", () -> count(latest) >= 4);
        settleCalls();
        assertEquals(0, rows.findFirstVisibleItemPosition());
        assertEquals(titles(4, 3, 2, 1), shown(latest, count(latest)));
        controller.pause().stop().destroy();
    }

    @Test
    public void timeOutErrorShowsTheNetworkDialog() throws Throwable {
        // With no delay the 504 arrives while the screen is alive, so its dialog must show.
        throughTimeOutGateway(0, () -> {
            ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
            waitUntil("the network dialog", () -> ShadowDialog.getLatestDialog() != null);
            TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfo);
            assertEquals(controller.get().getString(R.string.dialog_network), info.getText().toString());
            settleCalls();
            controller.pause().stop().destroy();
        });
    }

    @Test
    public void timeOutErrorAfterTheScreenClosedShowsNothing() throws Throwable {
        // The half-second delay lets the activity be destroyed before the 504 arrives, and no
        // dialog may appear for it afterwards.
        throughTimeOutGateway(500, () -> {
            Robolectric.buildActivity(PostsActivity.class).setup().pause().stop().destroy();
            settleCalls();
            assertNull(ShadowDialog.getLatestDialog());
        });
    }

    /** Runs the test against a gateway that answers every call, after the delay, with the time-out error the app's server gives. */
    private static void throughTimeOutGateway(long delayMillis, ThrowingRunnable test) throws Throwable {
        // Port 0 takes any free port, read back below to build the API host.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        gateway.createContext("/", exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = "{\"errors\": [\"time out\"]}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Sends a 504 with the JSON error body, its length declared up front.
            exchange.sendResponseHeaders(504, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets delayed exchanges sleep side by side instead of queuing on the
        // server's single dispatch thread.
        gateway.setExecutor(Executors.newCachedThreadPool());
        gateway.start();
        // The app's static API host field is replaced by reflection, pointing it at /api/v1 on the
        // local port.
        Field apiHost = NaoEntreAkiApplication.class.getDeclaredField("mApiHost");
        apiHost.setAccessible(true);
        apiHost.set(null, "http://localhost:" + gateway.getAddress().getPort() + "/api/v1");
        try {
            test.run();
        } finally {
            // Runs even when the test fails: sets the field back to null and stops the server
            // without waiting.
            apiHost.set(null, null);
            gateway.stop(0);
        }
    }

    private static List<String> titles(int... numbers) {
        List<String> titles = new ArrayList<>();
        for (int n : numbers) titles.add("Post numero " + n);
        return titles;
    }

    static int count(PostsListFragment fragment) {
        // Returns -1 for a fragment whose list view is not created yet, so that case differs from
        // an empty list at 0.
        return fragment.postsView == null ? -1 : fragment.postsView.getAdapter().getItemCount();
    }

    /** The titles of the first rows, each scrolled into view; a scroll near the end asks for more. */
    static List<String> shown(PostsListFragment fragment, int rows) {
        RecyclerView list = fragment.postsView;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            list.scrollToPosition(i);
            // Measure and layout at a fixed 480 by 800 force a layout pass after each scroll, so
            // the holder for row i is bound when looked up.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no holder records null, so the list comparison shows which position had
            // none.
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }
}
