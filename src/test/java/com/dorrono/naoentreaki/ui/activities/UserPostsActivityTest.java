/*
 * Seeds the test server with posts, votes and replies from two users, then opens UserPostsActivity
 * or UserRepliesActivity while Ana, the last user signed in, is the session. Each test waits for
 * the list to load and reads its rows back with Rows.texts. The EXTRA_OPEN_POSTS extra picks the
 * user's own posts when true and liked posts when false, and the title follows the choice.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.Rows;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My posts, my likes and my replies, as the drawer opens them. */
public class UserPostsActivityTest extends AppTestCase {

    @Test
    public void myPostsListsOnlyMine() throws Exception {
        // Bob's post exists so the list has something it must leave out.
        newPost(signIn("bob"), "O post do Bob", "humor");
        Authorized ana = signIn("ana");
        newPost(ana, "Primeiro post da Ana", "humor");
        newPost(ana, "Segundo post da Ana", "games");

        ActivityController<UserPostsActivity> controller = Robolectric.buildActivity(UserPostsActivity.class,
                new Intent().putExtra(UserPostsActivity.EXTRA_OPEN_POSTS, true)).setup();
        assertEquals("Meus posts", controller.get().getTitle().toString());
        RecyclerView list = controller.get().findViewById(R.id.actions);
        // The list loads asynchronously, so the test waits for both of Ana's posts before checking
        // their order.
        waitUntil("my posts", () -> Rows.texts(list, R.id.title).size() == 2);
        // Newest first: the second post leads.
        assertEquals(List.of("Segundo post da Ana", "Primeiro post da Ana"), Rows.texts(list, R.id.title));
        controller.pause().stop().destroy();
    }

    @Test
    public void myLikesListOnlyWhatIVotedUp() throws Exception {
        Authorized bob = signIn("bob");
        Post liked = Feed.post(newPost(bob, "Gostei deste", "humor"));
        // Three of Bob's posts, one up-voted by Ana, one down-voted and one untouched; only the
        // up-vote may show.
        Post disliked = Feed.post(newPost(bob, "Não gostei deste", "humor"));
        newPost(bob, "Nem vi este", "humor");
        Authorized ana = signIn("ana");
        Feed.vote(ana, liked.getId(), Vote.UPVOTE);
        Feed.vote(ana, disliked.getId(), Vote.DOWNVOTE);

        ActivityController<UserPostsActivity> controller = Robolectric.buildActivity(UserPostsActivity.class,
                new Intent().putExtra(UserPostsActivity.EXTRA_OPEN_POSTS, false)).setup();
        assertEquals("Minhas curtidas", controller.get().getTitle().toString());
        RecyclerView list = controller.get().findViewById(R.id.actions);
        // Waits for any row, then requires exactly one, so a down-voted or unvoted post in the
        // list fails the test.
        waitUntil("my likes", () -> !Rows.texts(list, R.id.title).isEmpty());
        assertEquals(List.of("Gostei deste"), Rows.texts(list, R.id.title));
        controller.pause().stop().destroy();
    }

    @Test
    public void myRepliesOpenTheirPosts() throws Exception {
        Authorized bob = signIn("bob");
        Post post = Feed.post(newPost(bob, "O post do Bob", "humor"));
        Authorized ana = signIn("ana");
        reply(ana, post.getId(), null, "Comentário da Ana");

        ActivityController<UserRepliesActivity> controller = Robolectric.buildActivity(UserRepliesActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.actions);
        waitUntil("my replies", () -> !Rows.texts(list, R.id.reply_body).isEmpty());
        assertEquals(List.of("Comentário da Ana"), Rows.texts(list, R.id.reply_body));
        // Each reply row shows the reply's text and the title of the post it answers.
        assertEquals(List.of("O post do Bob"), Rows.texts(list, R.id.post_title));

        list.getChildAt(0).performClick();
        // The row's click queues its start on the application's shadow, where it is read back
        // here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The post travels as a JSON string extra keyed by Post's canonical class name; Gson
        // decodes it so the ids can be compared.
        assertEquals(post.getId(), new Gson().fromJson(opened.getStringExtra(Post.class.getCanonicalName()), Post.class).getId());
        controller.pause().stop().destroy();
    }


}
