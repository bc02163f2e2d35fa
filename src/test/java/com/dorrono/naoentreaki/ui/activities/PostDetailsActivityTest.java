/*
 * Robolectric tests that drive PostDetailsActivity against the server run by AppTestCase. Each
 * test signs users in and creates posts and replies through the base class's helpers. It then
 * opens the screen with the intent the app itself builds, through details or openFirstPost, and
 * checks rows, toasts, dialogs and started activities while waitUntil polls the views. send and
 * tap build touches on the comment box, and deleteElsewhere removes a post on the server while the
 * screen stays open. Each test ends by pausing, stopping and destroying its controllers, and the
 * tests that open PostsActivity also close it with Feed.close.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.PostBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailsActivityTest extends AppTestCase {

    /**
     * Reads the reply text of a list row or of a nested answer view; the view must contain
     * R.id.reply_body, or the cast result is null and the call throws.
     */
    private static String body(View row) {
        return ((TextView) row.findViewById(R.id.reply_body)).getText().toString();
    }

    @Test
    public void showsRepliesPageByPageWithNestedAnswers() throws Exception {
        // Ana writes the post and every reply; logging out afterwards means the screen is read by
        // an anonymous visitor.
        Authorized ana = signIn("ana");
        String saveAs = newPost(ana, "Um post com respostas", "humor");
        String postId = Feed.post(saveAs).getId();
        Reply first = reply(ana, postId, null, "resposta 1");
        // With i from 2 to 12 this adds 11 replies, so the post has 12 top-level replies with
        // "resposta 1" among them.
        for (int i = 2; i <= 12; i++) reply(ana, postId, null, "resposta " + i);
        // Seven answers nested under the first reply, more than the row shows at once.
        for (int i = 1; i <= 7; i++) reply(ana, postId, first.getId(), "resposta a 1, numero " + i);
        NaoEntreAkiApplication.setAuthorized(null);

        ActivityController<PostDetailsActivity> controller = details(new Post(saveAs));
        RecyclerView list = controller.get().findViewById(R.id.comments);
        // 11 items are the post header plus the first 10 replies, so the second page must add the
        // remaining 2.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 11);

        View header = row(list, 0);
        assertEquals("Um post com respostas", ((TextView) header.findViewById(R.id.title)).getText().toString());
        View row = row(list, 1);
        assertEquals("resposta 1", body(row));
        LinearLayout answers = row.findViewById(R.id.holder);
        // Five answers are shown, and the sixth child is the entry that loads the rest of them.
        assertEquals(6, answers.getChildCount());
        assertEquals("resposta a 1, numero 5", body(answers.getChildAt(4)));
        answers.getChildAt(5).performClick();
        // After the click the holder has 7 children, one for each answer, with the seventh answer
        // last.
        waitUntil("more answers", () -> answers.getChildCount() == 7);
        assertEquals("resposta a 1, numero 7", body(answers.getChildAt(6)));

        // Scrolling far past the end brings the last row into view, which is what asks for the
        // next page.
        list.scrollBy(0, 100000);
        // 13 items are the header plus all 12 replies.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 13);
        assertEquals("resposta 12", body(row(list, 12)));
        controller.pause().stop().destroy();
    }

    /**
     * Checks the relative date of a fresh reply. The clock shift below is 3 × 3600 × 1000 =
     * 10,800,000 ms when the device zone is UTC, and 0 when it is UTC−3.
     */
    @Test
    public void aNewReplyShowsItWasWrittenLessThanAMinuteAgo() throws Exception {
        // The app reads the server's dates in the device's zone and goes back three zones
        // (Brasília), so the server's clock is set where a date read so is the device's now.
        server.passTime(3 * 3600 * 1000L + TimeZone.getDefault().getOffset(new Date().getTime()));
        Authorized ana = signIn("ana");
        Post post = Feed.post(newPost(ana, "Um post com uma resposta", "humor"));
        reply(ana, post.getId(), null, "uma resposta");
        ActivityController<PostDetailsActivity> controller = details(post);
        RecyclerView list = controller.get().findViewById(R.id.comments);
        waitUntil("the reply", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("há menos de um minuto", ((TextView) row(list, 1).findViewById(R.id.created_utc)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** Taps the send icon at the right end of the comment box. */
    private static void send(EditText box, String text) {
        // The text is set before the tap, so the send reads what the test wrote.
        box.setText(text);
        // width − 2 places the tap just inside the right edge, over the send icon, in a window at
        // the display's left edge.
        tap(box, box.getWidth() - 2, 0);
    }

    /** Taps the comment box at x, in a window that many pixels from the left edge of the display. */
    private static void tap(EditText box, float x, float windowLeft) {
        // Down time and event time are both now, and y is half the box height, so only x decides
        // where the tap lands.
        long now = SystemClock.uptimeMillis();
        // The event starts at raw x windowLeft + x, and offsetLocation moves only its local x back
        // by windowLeft. For tap(box, w/2, 300) the raw x is 300 + w/2 and the local x is w/2.
        // Only ACTION_UP is dispatched, with no ACTION_DOWN before it.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, windowLeft + x, box.getHeight() / 2f, 0);
        up.offsetLocation(-windowLeft, 0);
        box.dispatchTouchEvent(up);
        // The event goes back to the pool once dispatched and must not be read afterwards.
        up.recycle();
    }

    @Test
    public void writesAnswersEditsAndDeletesAReply() throws Exception {
        Authorized ana = signIn("ana");
        Post post = Feed.post(newPost(ana, "Um post para comentar", "humor"));
        // Bia signs in last, so she writes on Ana's post; the "@bia " prefix checked below shows
        // she is the author of the reply.
        signIn("bia");
        ActivityController<PostDetailsActivity> controller = details(post);
        PostDetailsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.comments);
        EditText box = activity.findViewById(R.id.new_comment);

        // An empty box gets the toast asking for a comment, and the list does not change.
        send(box, "");
        assertEquals("Escreva um comentário", ShadowToast.getTextOfLatestToast());

        send(box, "primeiro comentário");
        // Two items are the header plus the new reply.
        waitUntil("the reply", () -> list.getAdapter().getItemCount() == 2);
        View row = row(list, 1);
        assertEquals("primeiro comentário", body(row));

        // The answer button fills the box with "@", the reply author's nick and a space.
        row.findViewById(R.id.nested_reply).performClick();
        assertEquals("@bia ", box.getText().toString());
        // Sending right after the answer button adds the text as an answer under this reply, in
        // its holder, rather than as a new row.
        send(box, "@bia uma resposta");
        LinearLayout answers = row.findViewById(R.id.holder);
        waitUntil("the answer", () -> answers.getChildCount() == 1);
        assertEquals("@bia uma resposta", body(answers.getChildAt(0)));
        // Its author likes a new answer, so a tap takes the like back.
        TextView like = answers.getChildAt(0).findViewById(R.id.up_count);
        like.performClick();
        // The count goes back to 0 once the like is taken back.
        waitUntil("the like taken back", () -> like.getText().toString().equals("0"));

        // The edit button loads the reply's text into the box, so the next send replaces the reply
        // rather than adding one.
        row.findViewById(R.id.edit_reply).performClick();
        assertEquals("primeiro comentário", box.getText().toString());
        send(box, "comentário editado");
        // The row is looked up again on each poll, so the check reads whatever view now holds
        // position 1.
        waitUntil("the edit", () -> body(row(list, 1)).equals("comentário editado"));

        row(list, 1).findViewById(R.id.exclude_reply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting needs the confirmation dialog's positive button; afterwards only the header is
        // left.
        waitUntil("the removal", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Comentário excluído", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void sendingLoggedOutAsksForLogin() throws Exception {
        Post post = Feed.post(newPost(signIn("ana"), "Um post para comentar", "humor"));
        // Logging out after the post exists means the screen is opened anonymously, so a send
        // starts LoginActivity instead of posting.
        NaoEntreAkiApplication.setAuthorized(null);
        ActivityController<PostDetailsActivity> controller = details(post);
        send(controller.get().findViewById(R.id.new_comment), "oi");
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** The screen in a window away from the display's left edge, as in split screen. */
    @Test
    public void aTapOnTheCommentTextSendsNothing() throws Exception {
        Post post = Feed.post(newPost(signIn("ana"), "Um post para comentar", "humor"));
        NaoEntreAkiApplication.setAuthorized(null);
        ActivityController<PostDetailsActivity> controller = details(post);
        EditText box = controller.get().findViewById(R.id.new_comment);
        // Logged out, a send would start LoginActivity as in the test above. No started activity
        // shows that a tap in the middle of the text, with a raw x 300 px further right, is not
        // taken for a tap on the send icon.
        tap(box, box.getWidth() / 2f, 300);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** Opens the post's details with the intent the app builds for them. */
    private static ActivityController<PostDetailsActivity> details(Post post) {
        // setup moves the activity through create, start and resume and makes it visible before
        // the test reads its views.
        return Robolectric.buildActivity(PostDetailsActivity.class,
                PostDetailsActivity.newInstanceIntent(NaoEntreAkiApplication.getContext(), post)).setup();
    }

    /** Opens the details of the first post of the home list, as a tap on its title does. */
    private static ActivityController<PostDetailsActivity> openFirstPost(PostsActivity lists, String title) {
        // Waits for the post's row in the home list and taps its title, so the screen below is
        // opened from the intent the list really started.
        Feed.waitForPost(title, R.id.title, title).findViewById(R.id.title).performClick();
        return Robolectric.buildActivity(PostDetailsActivity.class, shadowOf(lists).getNextStartedActivity()).setup();
    }

    @Test
    public void deletesOwnPostAndTheListsDropIt() throws Exception {
        newPost(signIn("ana"), "Um post a apagar", "humor");
        ActivityController<PostsActivity> lists = Robolectric.buildActivity(PostsActivity.class).setup();
        ActivityController<PostDetailsActivity> controller = openFirstPost(lists.get(), "Um post a apagar");
        MenuBuilder menu = new MenuBuilder(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        // On the author's own post the report action is hidden and delete is shown.
        assertEquals(false, menu.findItem(R.id.action_report_post).isVisible());
        assertEquals(true, menu.findItem(R.id.action_delete_post).isVisible());

        shadowOf(controller.get()).clickMenuItem(R.id.action_delete_post);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful deletion finishes the details screen.
        waitUntil("the deletion", () -> controller.get().isFinishing());
        assertEquals("Post excluído", ShadowToast.getTextOfLatestToast());
        waitUntil("the list without the post", () -> Feed.firstPost() == null);
        // The post is also gone from the home tab's list, which now has no rows.
        assertEquals(0, ((RecyclerView) CalientesFragment.getInstance().getView().findViewById(R.id.actions)).getAdapter().getItemCount());
        controller.pause().stop().destroy();
        Feed.close(lists);
    }

    @Test
    public void editsOwnPostAndTheListShowsTheNewTitle() throws Exception {
        newPost(signIn("ana"), "Um titulo antigo", "humor");
        ActivityController<PostsActivity> lists = Robolectric.buildActivity(PostsActivity.class).setup();
        ActivityController<PostDetailsActivity> details = openFirstPost(lists.get(), "Um titulo antigo");
        shadowOf(details.get()).clickMenuItem(R.id.action_edit_post);
        // Choosing edit finishes the details screen at once; the editor is built from the intent
        // it started.
        assertTrue(details.get().isFinishing());
        ActivityController<NewPhotoActivity> edit = Robolectric.buildActivity(NewPhotoActivity.class,
                shadowOf(details.get()).getNextStartedActivity()).setup();
        details.pause().stop().destroy();
        EditText title = edit.get().findViewById(R.id.title);
        // The editor opens with the post's current title.
        assertEquals("Um titulo antigo", title.getText().toString());
        title.setText("Um titulo novo");
        shadowOf(edit.get()).clickMenuItem(R.id.action_send);
        waitUntil("the edit", () -> edit.get().isFinishing());
        edit.pause().stop().destroy();
        // The home list picks up the new title once the editor has sent it.
        Feed.waitForPost("Um titulo novo", R.id.title, "Um titulo novo");
        Feed.close(lists);
    }

    /** Deletes the post on the server, as its author does from another phone. */
    private static void deleteElsewhere(Authorized author, Post post) {
        // Waits on the Answer handed to PostBusiness.delete, so the post is gone from the server
        // before the caller goes on.
        Answer<String> deleted = new Answer<>();
        PostBusiness.getInstance().delete(author.getAuth(), post.getId(), deleted);
        deleted.await();
    }

    @Test
    public void repliesOfAPostDeletedMeanwhileAreAskedForAFewTimesOnly() throws Exception {
        Authorized ana = signIn("ana");
        Post post = Feed.post(newPost(ana, "Um post que some", "humor"));
        deleteElsewhere(ana, post);
        ActivityController<PostDetailsActivity> controller = details(post);
        // Twenty rounds of settleCalls leave time for every retry of the failing fetch to run.
        for (int i = 0; i < 20; i++) settleCalls();
        // Each failed request is tracked: the first one and its retries.
        long failures = ShadowLog.getLogsForTag("GoogleTrackerUtil").stream()
                .filter(log -> log.msg.contains("fetch/details")).count();
        // 4 is the first request plus three retries; the count is not higher however long the
        // calls are settled.
        assertEquals(4, failures);
        controller.pause().stop().destroy();
    }

    @Test
    public void failedDeletionSaysSoAndKeepsThePost() throws Exception {
        Authorized ana = signIn("ana");
        Post post = Feed.post(newPost(ana, "Um post apagado noutro lugar", "humor"));
        ActivityController<PostDetailsActivity> controller = details(post);
        // The post is deleted after the screen has loaded it, so the menu still offers delete and
        // the request fails on the server.
        deleteElsewhere(ana, post);
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete_post);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog has been created and then hidden, which means the answer to the
        // deletion has come back.
        waitUntil("the answer", () -> controller.get().progressDialog != null && !controller.get().progressDialog.isShowing());
        assertEquals("Post não encontrado", ShadowToast.getTextOfLatestToast());
        // After the failure the screen stays open with the post.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedInUserSeesTheirAvatarBesideTheCommentBox() throws Exception {
        // Robolectric ends the threads of Picasso after each test, so each test starts a new one.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Post post = Feed.post(newPost(signIn("ana"), "Um post para comentar", "humor"));
        ActivityController<PostDetailsActivity> controller = details(post);
        EditText box = controller.get().findViewById(R.id.new_comment);
        // The left compound drawable before the download is the placeholder beside the comment
        // box.
        Drawable placeholder = box.getCompoundDrawables()[0];
        // The garbage collector runs while the avatar downloads, as it may on a phone, and the
        // clock moves on for Picasso's batched delivery.
        waitUntil("the avatar", () -> {
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Compared by identity, so any new drawable in that slot counts as the avatar having
            // arrived.
            return box.getCompoundDrawables()[0] != placeholder;
        });
        controller.pause().stop().destroy();
    }
}
