/*
 * Robolectric tests of how a post row in the home list shows media. They cover the nsfw marker, a
 * gif that plays and pauses inline on tap, a gif load that fails and can be retried, a webm played
 * inline against an mp4 opened in the browser, and the offline dialog. posts creates and edits
 * ana's posts through the API. feed starts the screen with the Fresco pipeline set up through
 * FrescoOnJvm. load reads the id of a thumbnail's image controller so a test can tell one load
 * from the next.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.FrescoOnJvm;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.fragments.CalientesFragment;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FrescoOnJvm shadows and instrumented package let the image library run in these JVM tests.
 */
@Config(shadows = FrescoOnJvm.ShadowBitmaps.class, instrumentedPackages = FrescoOnJvm.NATIVE_CODE)
public class PostViewHolderTest extends AppTestCase {

    /** Ana's posts, each edited to carry its link (title, link, ...; a null link keeps the image). */
    private static void posts(boolean nsfw, String... titlesAndLinks) throws Exception {
        Authorized ana = signIn("ana");
        // Arguments come as title and link pairs, so the loop steps by two; an odd count reads
        // past the end and throws.
        for (int i = 0; i < titlesAndLinks.length; i += 2) {
            // The nsfw flag chooses the category as well as the flag set on the saved post.
            Post post = Feed.post(newPost(ana, titlesAndLinks[i], nsfw ? "nsfw" : "humor"));
            post.setLink(titlesAndLinks[i + 1]);
            post.setNsfw(nsfw);
            Feed.save(ana, post);
        }
    }

    /** The home list of a new screen, with images loading. */
    private static ActivityController<PostsActivity> feed() {
        // Fresco is initialised before the activity exists, so the rows' image views can load.
        FrescoOnJvm.initialize();
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        FrescoOnJvm.show(controller.get());
        return controller;
    }

    private static String load(SimpleDraweeView image) {
        return ((AbstractDraweeController) image.getController()).getId();
    }

    @Test
    public void nsfwPostsAreMarkedAndBlurredUntilOneIsOpened() throws Exception {
        posts(true, "Um post nsfw", null);
        ActivityController<PostsActivity> controller = feed();
        View row = Feed.waitForPost("Um post nsfw", R.id.title, "Um post nsfw");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_post_nsfw).getVisibility());
        SimpleDraweeView thumbnail = row.findViewById(R.id.thumbnail);
        // Waiting for the image shows that the thumbnail of an nsfw post still loads.
        waitUntil("the blurred image", () -> thumbnail.getHierarchy().hasImage());

        row.findViewById(R.id.title).performClick();
        // The details screen is built from the intent the title tap started, then torn down.
        Robolectric.buildActivity(PostDetailsActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        // Opening an nsfw post leaves the global show-nsfw setting off.
        assertFalse(NaoEntreAkiApplication.shouldShowNSFW());
        CalientesFragment.getInstance().refresh();
        // After the refresh, the first row's nsfw marker is expected to be gone.
        waitUntil("the post without its marker", () -> Feed.firstPost() != null
                && Feed.firstPost().findViewById(R.id.ic_post_nsfw).getVisibility() == View.GONE);
        Feed.close(controller);
    }

    @Test
    public void aGifPlaysInlineOnTap() throws Exception {
        posts(false, "Um gif", Feed.gifv());
        ActivityController<PostsActivity> controller = feed();
        View row = Feed.waitForPost("Um gif", R.id.title, "Um gif");
        View icon = row.findViewById(R.id.ic_post_gif);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The icon hides once the animation starts; tapping the thumbnail stops it and brings the
        // icon back.
        waitUntil("the animation", () -> icon.getVisibility() == View.GONE);
        Animatable animation = ((SimpleDraweeView) row.findViewById(R.id.thumbnail)).getController().getAnimatable();
        assertTrue(animation.isRunning());
        row.findViewById(R.id.thumbnail).performClick();
        assertFalse(animation.isRunning());
        assertEquals(View.VISIBLE, icon.getVisibility());
        Feed.close(controller);
    }

    @Test
    public void aGifThatFailsToLoadStopsItsSpinnerAndLoadsAgainOnTap() throws Exception {
        // A link under the host's video files that this test expects to fail to load.
        posts(false, "Um gif perdido", NaoEntreAkiApplication.getHost() + "/video/files/perdido.gif");
        ActivityController<PostsActivity> controller = feed();
        View row = Feed.waitForPost("Um gif perdido", R.id.title, "Um gif perdido");
        View spinner = row.findViewById(R.id.progress);
        SimpleDraweeView thumbnail = row.findViewById(R.id.thumbnail);
        // Each load is a controller of its own id; the failure may come before a tap returns.
        String still = load(thumbnail);
        row.findViewById(R.id.ic_post_gif).performClick();
        String gif = load(thumbnail);
        assertNotEquals(still, gif);
        // Task by task, and with the rotation cleared before the assertion: a spinner that never
        // stops would never let the main looper idle.
        long deadline = System.currentTimeMillis() + 20000;
        while (spinner.getVisibility() != View.GONE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int stopped = spinner.getVisibility();
        spinner.clearAnimation();
        assertEquals(View.GONE, stopped);
        thumbnail.performClick();
        // A tap after the failure starts a new load, with a controller id different from the
        // failed one.
        assertNotEquals(gif, load(thumbnail));
        Feed.close(controller);
    }

    @Test
    public void webmPlaysInlineAndOtherVideoLinksOpenTheBrowser() throws Exception {
        String mp4 = NaoEntreAkiApplication.getHost() + "/video/files/clip.mp4";
        String webm = NaoEntreAkiApplication.getHost() + "/video/files/clip.webm";
        // The shadow player treats the webm as 3000 ms long and ready after a 50 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(webm), new ShadowMediaPlayer.MediaInfo(3000, 50));
        posts(false, "Um mp4", mp4, "Um webm", webm);
        ActivityController<PostsActivity> controller = feed();
        View row = Feed.waitForPost("Um webm", R.id.title, "Um webm");
        row.findViewById(R.id.ic_post_gif).performClick();
        LinearLayout holder = row.findViewById(R.id.video_holder);
        assertEquals(1, holder.getChildCount());
        VideoPlayerView player = (VideoPlayerView) holder.getChildAt(0);
        // 100 ms of looper time passes the 50 ms preparation, so the player is playing by the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.ic_post_gif).getVisibility());
        player.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_post_gif).getVisibility());

        // The row at index 1, read from the list inside the actions view, holds the mp4 post, as
        // the title check confirms.
        View other = row(CalientesFragment.getInstance().getView().findViewById(R.id.actions), 1);
        assertEquals("Um mp4", ((TextView) other.findViewById(R.id.title)).getText().toString());
        other.findViewById(R.id.ic_post_gif).performClick();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(mp4), browser.getData());
        // Handing the mp4 to the browser leaves the row's spinner hidden.
        assertEquals(View.GONE, other.findViewById(R.id.progress).getVisibility());
        Feed.close(controller);
    }

    @Test
    public void offlineListsShowTheNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) NaoEntreAkiApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen counts as offline, and the list's dialog shows the
        // offline text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfo);
        assertEquals(controller.get().getString(R.string.offline_info), info.getText().toString());
        Feed.close(controller);
    }
}
