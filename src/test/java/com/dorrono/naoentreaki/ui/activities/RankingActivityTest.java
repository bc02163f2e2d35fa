/*
 * Tests RankingActivity with users and votes made on the test server. One test orders users by
 * score for the current period and for all time, then opens a user from a row. Another checks that
 * paging appends the next users, and a third that recreating the activity keeps one ranking list
 * in its frame. Rows.texts reads a given text view from each row of the list.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.ui.Rows;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingActivityTest extends AppTestCase {

    @Test
    public void ranksUsersByScoreForThePeriodAndOpensAUser() throws Exception {
        Authorized ana = signIn("ana");
        Authorized bob = signIn("bob");
        Authorized carl = signIn("carl");
        String anasPost = newPost(ana, "O post da Ana", "humor");
        String carlsPost = newPost(carl, "O post do Carl", "humor");
        // Ana's post gets two upvotes now. The clock then moves 3 × 24 × 3600 × 1000 = 259,200,000
        // ms, three days, before Carl's post gets one.
        Feed.vote(bob, Feed.post(anasPost).getId(), Vote.UPVOTE);
        Feed.vote(carl, Feed.post(anasPost).getId(), Vote.UPVOTE);
        server.passTime(3 * 24 * 3600 * 1000L);
        Feed.vote(bob, Feed.post(carlsPost).getId(), Vote.UPVOTE);

        ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class).setup();
        RankingActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.actions);
        // In the current period only Carl's vote counts, so carl leads, and all three users are
        // listed.
        waitUntil("the ranking of today", () -> Rows.texts(list, R.id.user_nick).size() == 3);
        assertEquals("carl", Rows.texts(list, R.id.user_nick).get(0));

        activity.findViewById(R.id.sort_imageview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the period dialog is "Sempre", the all-time ranking.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("Sempre", ((TextView) activity.findViewById(R.id.sort_textview)).getText().toString());
        waitUntil("the ranking of always", () -> Rows.texts(list, R.id.user_nick).indexOf("ana") == 0);
        assertEquals(List.of("ana", "carl", "bob"), Rows.texts(list, R.id.user_nick));
        // All time: ana has 2 votes, carl 1 and bob 0, in that order.
        assertEquals(List.of("2 pontos", "1 pontos", "0 pontos"), Rows.texts(list, R.id.scoreView));

        // The second row is carl's; tapping his nick opens his page.
        list.getChildAt(1).findViewById(R.id.user_nick).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The user travels as JSON in an extra keyed by the canonical name of User.
        assertEquals("carl", new Gson().fromJson(opened.getStringExtra(User.class.getCanonicalName()), User.class).getNick());
        controller.pause().stop().destroy();
    }

    @Test
    public void loadMoreAppendsTheNextUsers() {
        // i from 10 to 30 signs in 21 users, more than one page of the ranking holds.
        for (int i = 10; i <= 30; i++) signIn("user" + i);
        ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.actions);
        waitUntil("both pages", () -> Rows.texts(list, R.id.user_nick).size() == 21);
        // Index 20 is the 21st row, so the second page has been appended after the first.
        assertEquals("user30", Rows.texts(list, R.id.user_nick).get(20));
        controller.pause().stop().destroy();
    }

    @Test
    public void rotationKeepsOneRankingList() {
        signIn("ana");
        ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class).setup();
        waitUntil("the ranking", () -> Rows.texts(controller.get().findViewById(R.id.actions), R.id.user_nick).size() == 1);
        // recreate rebuilds the activity as a rotation does.
        controller.recreate();
        ViewGroup frame = controller.get().findViewById(R.id.frame_container);
        // One child in the frame means the ranking fragment is not added a second time.
        assertEquals(1, frame.getChildCount());
        controller.pause().stop().destroy();
    }
}
