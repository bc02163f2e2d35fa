/*
 * Tests posting a picked image and a GIF, the title and topic checks, a vanished file, a screen
 * opened without extras and the gallery's storage permission, each against the fake media store
 * installed before every test. Three package-level helpers chain the flow: pick walks the home
 * screen, the gallery and its send item to the target activity; send fills title and topic and
 * presses send; novos reopens the home screen and reads the post back from the Novos tab through
 * the tag of its row. MemeGeneratorActivityTest reuses all three.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.widget.ClickableTopicLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewPhotoActivityTest extends AppTestCase {

    @Before
    public void deviceWithPictures() {
        DeviceImages.install();
    }

    @Test
    public void pickedImageWithTitleAndTopicBecomesANewPost() throws Exception {
        signIn("fotografo");
        DeviceImages.add("png", 64, 48, 0x3366CC);

        ActivityController<NewPhotoActivity> newPhoto = pick(R.id.fab_new_image, NewPhotoActivity.class);
        send(newPhoto.get(), "Meu gato dormindo", "Humor");
        waitUntil("the post sent", () -> newPhoto.get().isFinishing());
        newPhoto.pause().stop().destroy();

        Post posted = novos("Meu gato dormindo");
        // The thumbnail URL must point at the image host with its /v1 part replaced by /files/,
        // and reading that URL back must give the 64-pixel-wide image that was picked.
        assertTrue(posted.getThumbnail().getUrl(), posted.getThumbnail().getUrl().startsWith(NaoEntreAkiApplication.getImageHost().replace("/v1", "/files/")));
        assertEquals(64, ImageIO.read(new URL(posted.getThumbnail().getUrl())).getWidth());
        // The topic chosen by its title Humor is stored by its lower-case slug humor.
        assertEquals("humor", posted.getTopics().get(0).getSlug());

        // The notification opens the new post.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending also posts a notification; the first one must open PostDetailsActivity on this
        // same post, matched by saveAs.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PostDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(posted.getSaveAs(), new Gson().fromJson(open.getStringExtra(Post.class.getCanonicalName()), Post.class).getSaveAs());
    }

    @Test
    public void pickedGifIsConvertedByTheVideoHostThenPosted() throws Exception {
        signIn("gifeiro");
        DeviceImages.add("gif", 30, 20, 0xCC3333);

        ActivityController<NewPhotoActivity> newPhoto = pick(R.id.fab_new_image, NewPhotoActivity.class);
        send(newPhoto.get(), "Pulo do gato", "Animais");
        waitUntil("the post sent", () -> newPhoto.get().isFinishing());
        newPhoto.pause().stop().destroy();

        Post posted = novos("Pulo do gato");
        // A GIF becomes type 2 with its link on the video host's /files/ path, and the thumbnail
        // keeps the GIF's 30-pixel width.
        assertEquals(2, posted.getType());
        assertTrue(posted.getLink(), posted.getLink().startsWith(NaoEntreAkiApplication.getVideoHostApi() + "/files/"));
        assertEquals(30, posted.getThumbnail().getWidth());
    }

    @Test
    public void titleAndTopicChecksShowTheirErrors() throws Exception {
        signIn("apressado");
        DeviceImages.add("png", 20, 20, 0);
        ActivityController<NewPhotoActivity> newPhoto = pick(R.id.fab_new_image, NewPhotoActivity.class);
        NewPhotoActivity screen = newPhoto.get();
        EditText title = screen.findViewById(R.id.title);

        // No topic and no title: the topic sheet opens and the title shows its error.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // One press of send gives both errors: a toast for the missing topic and an error on the
        // title field.
        assertEquals(screen.getString(R.string.choose_a_topic), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.title_error), title.getError().toString());
        // The main looper is idled so queued work runs before the bottom sheet's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet)).getState());

        // A topic but a title under five letters.
        send(screen, " Oi  ", "Humor");
        // " Oi  " is five characters long but holds two letters, so the check only fails if it
        // counts the trimmed title; the screen stays open.
        assertEquals(screen.getString(R.string.title_too_small), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        newPhoto.pause().stop().destroy();
    }

    @Test
    public void pickedImageGoneBeforeSendingShowsTheError() throws Exception {
        // As on a phone, a file that holds no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        signIn("distraido");
        String picture = DeviceImages.add("png", 20, 20, 0);
        ActivityController<NewPhotoActivity> newPhoto = pick(R.id.fab_new_image, NewPhotoActivity.class);
        // The file is deleted after picking, so send meets a path to nothing; with invalid data
        // disallowed the decode yields no bitmap.
        new File(picture).delete();
        send(newPhoto.get(), "Uma foto que sumiu", "Humor");
        assertEquals(newPhoto.get().getString(R.string.new_post_error), ShadowToast.getTextOfLatestToast());
        // The error toast shows and the progress dialog is not left open.
        assertFalse(newPhoto.get().mDialog.isShowing());
        newPhoto.pause().stop().destroy();
    }

    @Test
    public void screenOpenedWithoutExtrasSendsANewPost() {
        signIn("sem_extras");
        // Built without an intent, so no image reaches the screen; the request still goes out and
        // the toast text is compared literally rather than with a resource.
        ActivityController<NewPhotoActivity> newPhoto = Robolectric.buildActivity(NewPhotoActivity.class).setup();
        send(newPhoto.get(), "Um post sem imagem", "Humor");
        // The dialog closing marks that the server has answered.
        waitUntil("the server's answer", () -> !newPhoto.get().mDialog.isShowing());
        assertEquals("Envie uma imagem ou um GIF", ShadowToast.getTextOfLatestToast());
        newPhoto.pause().stop().destroy();
    }

    @Test
    public void galleryAsksForTheStorageBeforeListing() throws Exception {
        // Read permission is denied before the gallery opens, undoing the grant made by
        // DeviceImages.install().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceImages.add("png", 20, 20, 0);
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createPhotoGalleryIntent(RuntimeEnvironment.getApplication())).setup();
        RecyclerView grid = gallery.get().findViewById(R.id.gallery_grid);
        // Without the permission the grid gets no adapter and the gallery asks for read access;
        // granting it through onRequestPermissionsResult lists the one image.
        assertNull(grid.getAdapter());

        ShadowActivity.PermissionsRequest asked = shadowOf(gallery.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        gallery.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, grid.getAdapter().getItemCount());
        gallery.pause().stop().destroy();
    }

    /** From the home screen's add button through the gallery: the screen the picked image goes to. */
    static <T extends android.app.Activity> ActivityController<T> pick(int button, Class<T> screen) {
        // Each screen is torn down right after its started intent is captured; that intent alone
        // carries the flow to the next screen.
        ActivityController<PostsActivity> home = Robolectric.buildActivity(PostsActivity.class).setup();
        home.get().findViewById(button).performClick();
        Intent galleryIntent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();

        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup();
        RecyclerView grid = gallery.get().findViewById(R.id.gallery_grid);
        // Exactly one picture must be listed, so callers add one image before picking; its row is
        // selected and then sent.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(gallery.get()).clickMenuItem(R.id.action_send);
        Intent next = shadowOf(gallery.get()).getNextStartedActivity();
        gallery.pause().stop().destroy();
        // Checks that the gallery routed to the screen class the caller asked for before building
        // that screen from the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Types the title, marks the topic in the bottom sheet and presses send. */
    static void send(NewPhotoActivity screen, String title, String topicTitle) {
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        ViewGroup topics = screen.findViewById(R.id.tags_holder);
        // Polls until the holder has children; every child whose name equals topicTitle is
        // clicked, and a title matching none leaves no topic chosen.
        waitUntil("the topics", () -> topics.getChildCount() > 0);
        for (int i = 0; i < topics.getChildCount(); i++) {
            ClickableTopicLayout topic = (ClickableTopicLayout) topics.getChildAt(i);
            if (((TextView) topic.findViewById(R.id.tag_name)).getText().toString().equals(topicTitle)) topic.performClick();
        }
        shadowOf(screen).clickMenuItem(R.id.action_send);
    }

    /** The post of the Novos tab with that title. */
    static Post novos(String title) {
        // A fresh home screen loads its lists again; page 1 of the pager is the Novos tab.
        ActivityController<PostsActivity> home = Robolectric.buildActivity(PostsActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ArrayList<View> found = new ArrayList<>();
        waitUntil("the post in Novos", () -> {
            // findViewsWithText adds to found on each poll, so the list may hold repeats; only the
            // first match is used.
            pager.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        home.pause().stop().destroy();
        // Climbs from the matching text view through its parents to the row whose tag is the Post
        // it shows.
        View row = found.get(0);
        while (!(row.getTag() instanceof Post)) row = (View) row.getParent();
        return (Post) row.getTag();
    }
}
