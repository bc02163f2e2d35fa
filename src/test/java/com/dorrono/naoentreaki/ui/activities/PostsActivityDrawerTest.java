/*
 * Robolectric tests for the drawer of PostsActivity, the side panel at the END edge that shows the
 * signed-in user. One test opens the panel, follows each menu entry to the screen it starts and
 * logs out. Another signs in the way the login screen ends, with a user broadcast and an AuthEvent
 * on the EventBus. A third sends count broadcasts and reads the header counts. homeRows counts the
 * rows of the home tab, and the tests use it to check that signing in or out leaves the list of
 * posts as it was.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.events.AuthEvent;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.receivers.UserInfoBroadcastReceiver;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsActivityDrawerTest extends AppTestCase {

    @Test
    public void drawerShowsTheUserOpensItsEntriesAndLogsOut() throws Exception {
        Authorized ana = signIn("ana");
        newPost(ana, "Meu primeiro post", "humor");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        PostsActivity activity = controller.get();
        TextView nick = activity.findViewById(R.id.profile_username);
        // The header is filled after the user's data arrives, so the test waits for the nick
        // before reading the counts.
        waitUntil("the user in the drawer", () -> "ana".equals(nick.getText().toString()));
        // Ana has written one post and no replies.
        assertEquals("1", ((TextView) activity.findViewById(R.id.posts_count)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.comments_count)).getText().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // While a user is signed in, the drawer can be opened.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END));
        shadowOf(activity).clickMenuItem(R.id.action_user);
        // The drawer slides open as the screen is drawn.
        for (int frame = 0; frame < 30; frame++) {
            // 30 frames of 20 ms move the main looper 600 ms in all, and each frame is drawn into
            // a 1×1 bitmap.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes the intent it returns, so each check below sees only the
        // intent the entry just fired.
        nav.getMenu().performIdentifierAction(R.id.nav_posts, 0);
        assertEquals(UserPostsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_likes, 0);
        // The default of true makes the check fail unless the likes entry puts the extra in as
        // false.
        assertFalse(shadow.getNextStartedActivity().getBooleanExtra("com.dorrono.naoentreaki.EXTRA_OPEN_POSTS", true));
        nav.getMenu().performIdentifierAction(R.id.nav_replies, 0);
        assertEquals(UserRepliesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_edit_profile, 0);
        assertEquals(UserActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // After logout the nick is empty, the counts are 0, the drawer is locked closed and the
        // home list still shows the one post.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        settleCalls();
        assertFalse(NaoEntreAkiApplication.isLogged());
        assertEquals("", nick.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.posts_count)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
        assertEquals(1, homeRows());
        controller.pause().stop().destroy();
    }

    /** The login screen ends by broadcasting the user and posting the AuthEvent. */
    @Test
    public void drawerShowsTheUserSignedInFromTheLoginScreen() throws Exception {
        newPost(signIn("bob"), "Post do bob", "humor");
        // The post is written by bob, then the app is logged out, so PostsActivity starts with no
        // user.
        NaoEntreAkiApplication.setAuthorized(null);
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        PostsActivity activity = controller.get();
        // Starting with no user sends the app to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settleCalls();

        Authorized ana = signIn("ana");
        // The user travels as a broadcast extra keyed by the canonical name of User, and the
        // AuthEvent follows it.
        activity.sendBroadcast(new Intent(UserInfoBroadcastReceiver.ACTION_USER_INFO).putExtra(User.class.getCanonicalName(), ana.getUser()));
        EventBus.getDefault().post(new AuthEvent(true));
        settleCalls();
        assertEquals("ana", ((TextView) activity.findViewById(R.id.profile_username)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Once signed in, the drawer's logout entry shows the logout title.
        assertEquals(activity.getString(R.string.menu_logout), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        // Signing in leaves the home tab with its one post, listed once.
        assertEquals(1, homeRows());
        controller.pause().stop().destroy();
    }

    /** New posts and replies broadcast their count changes, one at a time. */
    @Test
    public void headerCountsFollowEachNewPostAndReply() {
        signIn("ana");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        PostsActivity activity = controller.get();
        waitUntil("the user in the drawer", () -> "ana".equals(((TextView) activity.findViewById(R.id.profile_username)).getText().toString()));
        // Two rounds each send a post count of 1 and a reply count of 1, so four broadcasts go out
        // in all.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(new Intent(UserInfoBroadcastReceiver.ACTION_USER_INFO).putExtra(UserInfoBroadcastReceiver.POST_COUNT, 1));
            activity.sendBroadcast(new Intent(UserInfoBroadcastReceiver.ACTION_USER_INFO).putExtra(UserInfoBroadcastReceiver.REPLY_COUNT, 1));
        }
        settleCalls();
        // Ana has nothing written, and two broadcasts of 1 give 2. Each broadcast therefore adds
        // its value to the count shown, rather than replacing it.
        assertEquals("2", ((TextView) activity.findViewById(R.id.posts_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.comments_count)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** The rows of the home tab: its posts, each once. */
    private static int homeRows() {
        // Needs the home fragment's view to exist, so it only works after PostsActivity has been
        // set up.
        return ((RecyclerView) CalientesFragment.getInstance().getView().findViewById(R.id.actions)).getAdapter().getItemCount();
    }
}
