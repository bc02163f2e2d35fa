/*
 * Checks how UrlIntentActivity routes a VIEW link. open builds it with the link, requires it to
 * finish at once, and returns the intent it started. For a post link and the terms page, the test
 * then opens the target with that intent to see the content. Post links go to PostDetailsActivity,
 * the terms path to UseTermsActivity, and other paths to PostsActivity with the task cleared.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UrlIntentActivityTest extends AppTestCase {

    /** The screen a link opens. */
    private static Intent open(String url) {
        // Only the started intent is kept; the routing screen is destroyed before returning since
        // it has already finished.
        ActivityController<UrlIntentActivity> controller = Robolectric.buildActivity(UrlIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        return next;
    }

    @Test
    public void sitePostLinkOpensThatPost() throws Exception {
        String saveAs = newPost(signIn("ana"), "Um post com link", "humor");
        // newPost returns the post's path, which the link appends to the site host; the tracking
        // query must not stop the post from being matched.
        Intent details = open("https://www.naoentreaki.com.br" + saveAs + "?utm_source=whatsapp");
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());

        ActivityController<PostDetailsActivity> controller = Robolectric.buildActivity(PostDetailsActivity.class, details).setup();
        RecyclerView list = controller.get().findViewById(R.id.comments);
        // The post loads asynchronously; its title shows in the first row, so the test waits for
        // that row to exist and hold text.
        waitUntil("the post", () -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).length() > 0);
        assertEquals("Um post com link",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void termsLinkOpensTheTermsPageAndOtherLinksTheLists() {
        // A plain http link without www reaches the terms page too.
        Intent terms = open("http://naoentreaki.com.br/termos-de-uso");
        assertEquals(UseTermsActivity.class.getName(), terms.getComponent().getClassName());
        ActivityController<UseTermsActivity> controller = Robolectric.buildActivity(UseTermsActivity.class, terms).setup();
        // The terms screen loads a fixed policy address in its WebView, not the link it was opened
        // with.
        assertEquals("http://www.naoentreaki.com.br/policy/PolicyDescription/",
                shadowOf((android.webkit.WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
        controller.pause().stop().destroy();

        Intent other = open("https://www.naoentreaki.com.br/ranking");
        assertEquals(PostsActivity.class.getName(), other.getComponent().getClassName());
        // Any other path sends the app back to its lists with the task cleared.
        assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
