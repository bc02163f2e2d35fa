/*
 * Tests UsersInfoActivity, opened through newInstanceIntent with a post's user. It covers the
 * header counts, the two pager tabs whose fragments list the user's posts and replies, reporting
 * the user, rebuilding after recreation, and that a reused reply row does not keep an earlier
 * avatar. Lists are found by fragment type through list and read with Rows.texts after polling,
 * since each loads asynchronously. The Config line applies FrescoOnJvm's bitmap shadows and
 * instruments the package it names for every test here.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.FrescoOnJvm;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.Rows;
import com.dorrono.naoentreaki.ui.fragments.UserPostsFragment;
import com.dorrono.naoentreaki.ui.fragments.UserRepliesFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = FrescoOnJvm.ShadowBitmaps.class, instrumentedPackages = FrescoOnJvm.NATIVE_CODE)
public class UsersInfoActivityTest extends AppTestCase {

    @Test
    public void profileShowsTheUsersPostsAndRepliesAndReportsTheUser() throws Exception {
        Authorized bob = signIn("bob");
        String bobsSaveAs = newPost(bob, "O post do Bob", "humor");
        Authorized ana = signIn("ana");
        Post anasPost = Feed.post(newPost(ana, "O post da Ana", "games"));
        // Bob ends with one post and one reply on Ana's post, so both header counts below read 1.
        reply(bob, anasPost.getId(), null, "Muito bom, Ana");

        // Opened as a post's author header opens it, with the user the post carries.
        Post bobsPost = Feed.post(bobsSaveAs);
        ActivityController<UsersInfoActivity> controller = Robolectric.buildActivity(UsersInfoActivity.class,
                UsersInfoActivity.newInstanceIntent(RuntimeEnvironment.getApplication(), bobsPost.getUser())).setup();
        UsersInfoActivity activity = controller.get();
        assertEquals("bob", ((TextView) activity.findViewById(R.id.main_textview_title)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.posts_view)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.replies_view)).getText().toString());

        RecyclerView posts = list(activity, UserPostsFragment.class);
        waitUntil("bob's posts", () -> !Rows.texts(posts, R.id.title).isEmpty());
        assertEquals(List.of("O post do Bob"), Rows.texts(posts, R.id.title));

        // The tab strip's first child holds the tab views; index 1 is the replies tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Comentários", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Clicking that tab moves the pager to page 1, where the replies fragment lives.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.user_info_pager)).getCurrentItem());
        RecyclerView replies = list(activity, UserRepliesFragment.class);
        waitUntil("bob's replies", () -> !Rows.texts(replies, R.id.reply_body).isEmpty());
        assertEquals(List.of("Muito bom, Ana"), Rows.texts(replies, R.id.reply_body));
        assertEquals(List.of("O post da Ana"), Rows.texts(replies, R.id.post_title));

        // The report reasons load from the server asynchronously, so the test waits for them
        // before opening the report dialog that lists them.
        waitUntil("the report reasons", () -> !NaoEntreAkiApplication.getReportReasons().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.action_report_post);
        waitUntil("the report dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first reason, then confirms with the positive button.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast appears only once the server answers the report.
        waitUntil("the report's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Denúncia enviada", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecreatedProfileStillListsItsUsersPostsAndReplies() throws Exception {
        Authorized bob = signIn("bob");
        Post bobsPost = Feed.post(newPost(bob, "O post do Bob", "humor"));
        reply(bob, bobsPost.getId(), null, "Eu mesmo respondo");
        // Clearing the session leaves no signed-in user, so the profile is driven only by the user
        // in the intent.
        NaoEntreAkiApplication.setAuthorized(null);
        ActivityController<UsersInfoActivity> controller = Robolectric.buildActivity(UsersInfoActivity.class,
                UsersInfoActivity.newInstanceIntent(RuntimeEnvironment.getApplication(), bobsPost.getUser())).setup();
        // recreate destroys and rebuilds the activity, and the restored fragments must still load
        // Bob's lists.
        controller.recreate();
        RecyclerView posts = list(controller.get(), UserPostsFragment.class);
        RecyclerView replies = list(controller.get(), UserRepliesFragment.class);
        waitUntil("bob's posts and replies", () -> !Rows.texts(posts, R.id.title).isEmpty() && !Rows.texts(replies, R.id.reply_body).isEmpty());
        assertEquals(List.of("O post do Bob"), Rows.texts(posts, R.id.title));
        assertEquals(List.of("Eu mesmo respondo"), Rows.texts(replies, R.id.reply_body));
        controller.pause().stop().destroy();
    }

    /** The row that showed Ana's avatar, scrolled away and reused for a post whose author keeps the avatar private. */
    @Test
    public void aReusedReplyRowShowsNoEarlierAvatar() throws Exception {
        Post anasPost = Feed.post(newPost(signIn("ana"), "O post da Ana", "humor"));
        Authorized dan = signIn("dan");
        // Dan's avatar is made private and saved to the server with create, so his posts carry no
        // avatar to show.
        dan.getUser().setPublicAvatar(false);
        Answer<Object> saved = new Answer<>();
        UserBusiness.getInstance().create(dan.getUser(), dan.getAuth(), saved);
        saved.await();
        Post dansPost = Feed.post(newPost(dan, "O post do Dan", "humor"));
        Authorized bob = signIn("bob");
        // Nine replies to Dan's post and then one to Ana's give ten rows, with Ana's reply
        // expected on row 0.
        for (int i = 1; i <= 9; i++) reply(bob, dansPost.getId(), null, "Para o Dan " + i);
        reply(bob, anasPost.getId(), null, "Para a Ana");
        FrescoOnJvm.initialize();
        ActivityController<UsersInfoActivity> controller = Robolectric.buildActivity(UsersInfoActivity.class,
                UsersInfoActivity.newInstanceIntent(RuntimeEnvironment.getApplication(), bob.getUser())).setup();
        FrescoOnJvm.show(controller.get());
        RecyclerView replies = list(controller.get(), UserRepliesFragment.class);
        // scrolledTo lays the list out again on each poll, so the wait repeats until Ana's avatar
        // image has arrived on row 0.
        waitUntil("ana's avatar on the first row", () -> scrolledTo(replies, 0) && avatarShown(replies.getChildAt(0)));
        // Scrolling one row at a time down to row 9 moves row 0 out of view, and its holder can be
        // reused for a row of Dan's.
        for (int i = 1; i <= 9; i++) assertTrue(scrolledTo(replies, i));
        // Every row now in view answers one of Dan's posts, so none may show an image.
        for (int i = 0; i < replies.getChildCount(); i++) assertFalse(avatarShown(replies.getChildAt(i)));
        controller.pause().stop().destroy();
    }

    /** Lays the list out on a phone's screen with the row in view, and tells whether it shows it. */
    private static boolean scrolledTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measures exactly 480 by 800 pixels and lays the list out, so rows for the new position
        // are bound before the holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position) != null;
    }

    private static boolean avatarShown(View row) {
        // hasImage is true only once the drawee has an image set, not for a placeholder or an
        // empty view.
        return ((SimpleDraweeView) row.findViewById(R.id.profile_avatar)).getHierarchy().hasImage();
    }

    private static RecyclerView list(UsersInfoActivity activity, Class<? extends Fragment> type) {
        // Looks through the activity's fragments for one of the given type and returns its list
        // with id actions. If none matches, an AssertionError names the missing fragment type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.actions);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

}
