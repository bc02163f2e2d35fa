/*
 * Tests the meme screen reached through the home screen's meme button and the gallery, with one
 * picture added to the fake media store before each pick. The first test captions, resizes and
 * sends a meme, checks the saved file, then hands the screen's next intent to NewPhotoActivity and
 * finds the post in Novos. The second checks that sending without captions is refused.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemeGeneratorActivityTest extends AppTestCase {

    @Before
    public void deviceWithPictures() {
        DeviceImages.install();
    }

    @Test
    public void memeWithTwoCaptionsIsSavedAndPosted() throws Exception {
        signIn("memeiro");
        DeviceImages.add("png", 80, 60, 0x22AA22);
        ActivityController<MemeGeneratorActivity> meme = NewPhotoActivityTest.pick(R.id.fab_new_meme, MemeGeneratorActivity.class);
        MemeGeneratorActivity screen = meme.get();

        TextView upper = screen.findViewById(R.id.upper_text_decorated);
        ((EditText) screen.findViewById(R.id.upper_text)).setText("Quando o café acaba");
        ((EditText) screen.findViewById(R.id.lower_text)).setText("E ainda é segunda");
        assertEquals("Quando o café acaba", upper.getText().toString());
        // The decorated caption mirrors the edited text and uses a non-default typeface.
        assertNotEquals(Typeface.DEFAULT, upper.getTypeface());

        // Grow the top caption by 2sp, shrink the bottom one by 2sp.
        float size = upper.getTextSize();
        screen.findViewById(R.id.upper_add).performClick();
        screen.findViewById(R.id.lower_remove).performClick();
        // Text sizes are in pixels and the test takes one sp as density pixels: at density 1.5 the
        // top caption grows by 3px and the bottom one shrinks by 3px.
        float density = screen.getResources().getDisplayMetrics().density;
        assertEquals(size + 2 * density, upper.getTextSize(), 0.01);
        assertEquals(size - 2 * density, ((TextView) screen.findViewById(R.id.lower_text_decorated)).getTextSize(), 0.01);

        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The screen finishes once the meme is written; only then is its next started activity
        // read.
        waitUntil("the meme saved", screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        meme.pause().stop().destroy();
        // IMAGE_SOURCES holds a serializable list whose first element is the saved path; it must
        // lie in the app's media folder, decode to a bitmap and have been passed to the media
        // scanner.
        String saved = ((ArrayList<?>) next.getSerializableExtra("IMAGE_SOURCES")).get(0).toString();
        assertTrue(saved, saved.startsWith(ImageUtil.getMediaFolder()));
        assertTrue(BitmapFactory.decodeFile(saved).getWidth() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));

        ActivityController<NewPhotoActivity> newPhoto = Robolectric.buildActivity(NewPhotoActivity.class, next).setup();
        NewPhotoActivityTest.send(newPhoto.get(), "Segunda sem café", "Humor");
        waitUntil("the post sent", () -> newPhoto.get().isFinishing());
        newPhoto.pause().stop().destroy();
        Post posted = NewPhotoActivityTest.novos("Segunda sem café");
        // A meme goes out as post type 1, where the GIF path in NewPhotoActivityTest yields type
        // 2.
        assertEquals(1, posted.getType());
    }

    @Test
    public void memeWithoutCaptionIsNotSent() throws Exception {
        signIn("calado");
        DeviceImages.add("png", 20, 20, 0);
        ActivityController<MemeGeneratorActivity> meme = NewPhotoActivityTest.pick(R.id.fab_new_meme, MemeGeneratorActivity.class);

        shadowOf(meme.get()).clickMenuItem(R.id.action_send);
        // The toast is compared with the string resource, and no next activity may have been
        // started.
        assertEquals(meme.get().getString(R.string.meme_no_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(meme.get()).getNextStartedActivity());
        meme.pause().stop().destroy();
    }
}
