/*
 * Robolectric tests of reporting a post or a user through the report dialog. The dialog is reached
 * from a post's details menu, from the more menu on a list row, and from a user's profile menu.
 * report reads the latest dialog, checks its seven reasons, picks one or none, confirms and waits
 * for the toast naming the outcome. The reasons load after sign-in, so each test waits for them
 * first.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.activities.UsersInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportDialogFragmentTest extends AppTestCase {

    /** Picks the reason at index in the report dialog, or none when index is -1, and confirms. */
    private static void report(int index, String toast) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.getListView();
        // The dialog must list seven reasons with "Spam ou propaganda" at index 4, the same count
        // the tests wait for after sign-in.
        assertEquals(7, reasons.getAdapter().getCount());
        assertEquals("Spam ou propaganda", reasons.getAdapter().getItem(4));
        // With index -1 nothing is picked, so confirming should bring the "Escolha um motivo"
        // toast.
        if (index >= 0) shadowOf(reasons).performItemClick(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        waitUntil("the dialog", () -> true);
    }

    @Test
    public void reportsAPostFromItsDetailsWithAReason() throws Exception {
        Post post = Feed.post(newPost(signIn("ana"), "Um post denunciado", "humor"));
        signIn("bia");
        waitUntil("the reasons", () -> NaoEntreAkiApplication.getReportReasons().size() == 7);
        ActivityController<PostDetailsActivity> controller = Robolectric.buildActivity(PostDetailsActivity.class,
                PostDetailsActivity.newInstanceIntent(NaoEntreAkiApplication.getContext(), post)).setup();
        menu(controller.get(), R.id.action_report_post);
        // Order matters here. A report with no reason is refused, the first one with reason 4 is
        // sent, and the same user reporting the same post again is told it was already reported.
        report(-1, "Escolha um motivo");
        menu(controller.get(), R.id.action_report_post);
        report(4, "Denúncia enviada");
        menu(controller.get(), R.id.action_report_post);
        report(4, "Você já denunciou este item");
        controller.pause().stop().destroy();
    }

    @Test
    public void reportsAPostFromTheListMenuAndAUserFromTheProfile() throws Exception {
        Post post = Feed.post(newPost(signIn("ana"), "Um post denunciado", "humor"));
        signIn("bia");
        waitUntil("the reasons", () -> NaoEntreAkiApplication.getReportReasons().size() == 7);
        ActivityController<PostsActivity> lists = Robolectric.buildActivity(PostsActivity.class).setup();
        // The share_more button on the list row opens a menu whose entry at index 1 reports the
        // post.
        Feed.waitForPost("Um post denunciado", R.id.title, "Um post denunciado").findViewById(R.id.share_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Denunciar post", menu.getListView().getAdapter().getItem(1));
        shadowOf(menu.getListView()).performItemClick(1);
        waitUntil("the dialog", () -> true);
        report(0, "Denúncia enviada");
        Feed.close(lists);

        // Opens the profile of the post's author; its menu reuses action_report_post, and reason 3
        // reports the user.
        ActivityController<UsersInfoActivity> profile = Robolectric.buildActivity(UsersInfoActivity.class,
                UsersInfoActivity.newInstanceIntent(NaoEntreAkiApplication.getContext(), post.getUser())).setup();
        menu(profile.get(), R.id.action_report_post);
        report(3, "Denúncia enviada");
        profile.pause().stop().destroy();
    }
}
