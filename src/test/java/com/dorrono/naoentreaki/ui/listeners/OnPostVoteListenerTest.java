/*
 * Tests voting through the UI under Robolectric. Each test signs in a user who writes a post,
 * switches to other users, opens PostsActivity or PostDetailsActivity, and clicks or taps the vote
 * views. It then checks two things: the count texts, which are shared by all users, and the icon
 * marks, which belong to the signed-in user. The signed-in user is global state, so each activity
 * is closed before the next sign-in, and a new activity is built after it.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.VoteBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.activities.LoginActivity;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;
import com.dorrono.naoentreaki.ui.holders.ReplyViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dorrono.naoentreaki.Feed.firstPost;
import static com.dorrono.naoentreaki.Feed.post;
import static com.dorrono.naoentreaki.Feed.text;
import static com.dorrono.naoentreaki.Feed.waitForPost;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OnPostVoteListenerTest extends AppTestCase {

    /**
     * An icon counts as marked when its ImageView has any color filter set, and as unmarked when
     * the filter is null.
     */
    private static boolean marked(View row, int id) {
        return ((ImageView) row.findViewById(id)).getColorFilter() != null;
    }

    @Test
    public void twoUsersVoteAndTheCountsAndMarksFollow() throws Exception {
        // Ana writes the post, so every vote below comes from a user other than its author.
        newPost(signIn("ana"), "Um post para votar", "humor");

        signIn("bia");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        // The test waits for "0 arribas" before clicking, so the vote starts from a known zero
        // count.
        waitForPost("Um post para votar", R.id.arribas_count, "0 arribas").findViewById(R.id.arriba_view).performClick();
        assertEquals(true, marked(waitForPost("Um post para votar", R.id.arribas_count, "1 arriba"), R.id.arriba_view));
        Feed.close(controller);

        signIn("caio");
        controller = Robolectric.buildActivity(PostsActivity.class).setup();
        View row = waitForPost("Um post para votar", R.id.arribas_count, "1 arriba");
        // Caio sees bia's vote in the count but not as his own mark, because the count is shared
        // and the mark is per user.
        assertEquals(false, marked(row, R.id.arriba_view));
        row.findViewById(R.id.muerte_view).performClick();
        assertEquals(true, marked(waitForPost("Um post para votar", R.id.muertes_count, "1 muerte"), R.id.muerte_view));
        Feed.close(controller);

        signIn("bia");
        controller = Robolectric.buildActivity(PostsActivity.class).setup();
        // Bia comes back after caio's down vote. Both counts now read one, and only her own up
        // mark shows.
        row = waitForPost("Um post para votar", R.id.muertes_count, "1 muerte");
        assertEquals("1 arriba", text(row, R.id.arribas_count));
        assertEquals(true, marked(row, R.id.arriba_view));
        assertEquals(false, marked(row, R.id.muerte_view));
        Feed.close(controller);
    }

    /**
     * Touches at (10, 10) with no meta state. Each event is recycled after dispatch because
     * MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, long downTime, long time, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapVotesUpAndVotesInDetailsReachTheList() throws Exception {
        Authorized ana = signIn("ana");
        newPost(ana, "Um post para votar", "humor");
        signIn("bia");
        ActivityController<PostsActivity> lists = Robolectric.buildActivity(PostsActivity.class).setup();
        View thumbnail = waitForPost("Um post para votar", R.id.arribas_count, "0 arribas").findViewById(R.id.thumbnail);
        long now = SystemClock.uptimeMillis();
        // Two taps of 50 ms each, with their downs 150 ms apart, make a double tap on the
        // thumbnail. The test expects that to vote up, just as the arriba click does.
        touch(thumbnail, now, now, MotionEvent.ACTION_DOWN);
        touch(thumbnail, now, now + 50, MotionEvent.ACTION_UP);
        touch(thumbnail, now + 150, now + 150, MotionEvent.ACTION_DOWN);
        touch(thumbnail, now + 150, now + 200, MotionEvent.ACTION_UP);
        assertEquals(true, marked(waitForPost("Um post para votar", R.id.arribas_count, "1 arriba"), R.id.arriba_view));

        // The details show the vote, and showing them leaves the list's mark as it is.
        firstPost().findViewById(R.id.title).performClick();
        // Robolectric records the activity that the title click started but does not launch it, so
        // the test builds the details screen from that intent.
        Intent details = shadowOf(lists.get()).getNextStartedActivity();
        ActivityController<PostDetailsActivity> controller = Robolectric.buildActivity(PostDetailsActivity.class, details).setup();
        RecyclerView detail = controller.get().findViewById(R.id.comments);
        // Position 0 of the comments list holds the post itself, and replies follow it.
        waitUntil("the post", () -> detail.findViewHolderForAdapterPosition(0) != null);
        assertEquals(true, marked(detail.findViewHolderForAdapterPosition(0).itemView, R.id.arriba_view));
        assertEquals(true, marked(waitForPost("Um post para votar", R.id.arribas_count, "1 arriba"), R.id.arriba_view));

        // A down vote in the details replaces bia's up vote. Once the details are destroyed, the
        // list row must show 0 arribas and 1 muerte, with only the muerte icon marked.
        detail.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.muerte_view).performClick();
        waitUntil("the down vote", () -> text(detail.findViewHolderForAdapterPosition(0).itemView, R.id.muertes_count).equals("1 muerte"));
        controller.pause().stop().destroy();
        View row = waitForPost("Um post para votar", R.id.muertes_count, "1 muerte");
        assertEquals("0 arribas", text(row, R.id.arribas_count));
        assertEquals(false, marked(row, R.id.arriba_view));
        assertEquals(true, marked(row, R.id.muerte_view));
        Feed.close(lists);
    }

    @Test
    public void likesAReply() throws Exception {
        Authorized ana = signIn("ana");
        // post() turns the result of newPost into a Post, whose id the reply needs.
        Post post = post(newPost(ana, "Um post com resposta", "humor"));
        reply(ana, post.getId(), null, "curta esta resposta");

        signIn("bia");
        ActivityController<PostDetailsActivity> controller = Robolectric.buildActivity(PostDetailsActivity.class,
                PostDetailsActivity.newInstanceIntent(NaoEntreAkiApplication.getContext(), post)).setup();
        RecyclerView list = controller.get().findViewById(R.id.comments);
        // Two items means the post at position 0 and its single reply at position 1.
        waitUntil("the reply", () -> list.getAdapter().getItemCount() == 2);
        // Scrolling makes the reply row get bound, so that a holder exists to look up.
        list.scrollToPosition(1);
        waitUntil("the reply row", () -> list.findViewHolderForAdapterPosition(1) != null);
        View like = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.up_count);
        // The reply already shows one up before bia likes it, and bia's like raises it to two.
        assertEquals("1", ((TextView) like).getText().toString());
        like.performClick();
        // The wait reads the up count from the holder's Reply model, and the next line checks that
        // the row's text follows it.
        waitUntil("the like", () -> ((ReplyViewHolder) list.findViewHolderForAdapterPosition(1)).getReply().getUps() == 2);
        assertEquals("2", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.up_count));
        controller.pause().stop().destroy();
    }

    @Test
    public void aRepeatedVoteShowsAlreadyVotedAndLoggedOutVotingAsksForLogin() throws Exception {
        newPost(signIn("ana"), "Um post para votar", "humor");
        Authorized bia = signIn("bia");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        View row = waitForPost("Um post para votar", R.id.arribas_count, "0 arribas");
        // Bia votes through VoteBusiness directly, outside the UI, and the test waits for that
        // answer. The server then holds her vote while the row still shows 0 arribas and no mark.
        Answer<String> elsewhere = new Answer<String>();
        VoteBusiness.getInstance().vote(bia.getAuth(), new Vote(CalientesFragment.getInstance().getListPost().getPosts().get(0).getId(), 1), elsewhere);
        elsewhere.await();
        // Clicking after the direct vote must give the "already voted" toast and leave the icon
        // unmarked.
        row.findViewById(R.id.arriba_view).performClick();
        waitUntil("the refusal", () -> "Você já votou neste item".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, marked(firstPost(), R.id.arriba_view));

        // With no authorized user, a vote click opens LoginActivity instead of voting.
        NaoEntreAkiApplication.setAuthorized(null);
        firstPost().findViewById(R.id.muerte_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        Feed.close(controller);
    }
}
