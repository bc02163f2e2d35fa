package com.dorrono.naoentreaki.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ReplyBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.ui.Rows;
import com.dorrono.naoentreaki.ui.fragments.UserPostsFragment;
import com.dorrono.naoentreaki.ui.fragments.UserRepliesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UsersInfoActivityTest extends AppTestCase {

    @Test
    public void profileShowsTheUsersPostsAndRepliesAndReportsTheUser() throws Exception {
        Authorized bob = signIn("bob");
        String bobsSaveAs = newPost(bob, "O post do Bob", "humor");
        Authorized ana = signIn("ana");
        Post anasPost = Feed.post(newPost(ana, "O post da Ana", "games"));
        reply(bob, anasPost, "Muito bom, Ana");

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

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Comentários", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.user_info_pager)).getCurrentItem());
        RecyclerView replies = list(activity, UserRepliesFragment.class);
        waitUntil("bob's replies", () -> !Rows.texts(replies, R.id.reply_body).isEmpty());
        assertEquals(List.of("Muito bom, Ana"), Rows.texts(replies, R.id.reply_body));
        assertEquals(List.of("O post da Ana"), Rows.texts(replies, R.id.post_title));

        waitUntil("the report reasons", () -> !NaoEntreAkiApplication.getReportReasons().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.action_report_post);
        waitUntil("the report dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the report's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Denúncia enviada", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecreatedProfileStillListsItsUsersPostsAndReplies() throws Exception {
        Authorized bob = signIn("bob");
        Post bobsPost = Feed.post(newPost(bob, "O post do Bob", "humor"));
        reply(bob, bobsPost, "Eu mesmo respondo");
        NaoEntreAkiApplication.setAuthorized(null);
        ActivityController<UsersInfoActivity> controller = Robolectric.buildActivity(UsersInfoActivity.class,
                UsersInfoActivity.newInstanceIntent(RuntimeEnvironment.getApplication(), bobsPost.getUser())).setup();
        controller.recreate();
        RecyclerView posts = list(controller.get(), UserPostsFragment.class);
        RecyclerView replies = list(controller.get(), UserRepliesFragment.class);
        waitUntil("bob's posts and replies", () -> !Rows.texts(posts, R.id.title).isEmpty() && !Rows.texts(replies, R.id.reply_body).isEmpty());
        assertEquals(List.of("O post do Bob"), Rows.texts(posts, R.id.title));
        assertEquals(List.of("Eu mesmo respondo"), Rows.texts(replies, R.id.reply_body));
        controller.pause().stop().destroy();
    }

    private static void reply(Authorized who, Post post, String body) {
        Reply reply = new Reply();
        reply.setPost(post.getId());
        reply.setBody(body);
        Answer<Reply> replied = new Answer<Reply>();
        ReplyBusiness.getInstance().reply(who.getAuth(), reply, replied);
        replied.await();
    }

    private static RecyclerView list(UsersInfoActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.actions);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

}
