/*
 * Drives one launch of the home screen under Robolectric and reports what it showed. The activity
 * is set up, the test polls until the application holds topics and some RefreshableFragment has
 * its list, then draws the decor view into a bitmap, writes it as a PNG and walks the view tree
 * for visible texts. Nothing is asserted, so only the two waits and the file write can fail.
 */
package com.dorrono.naoentreaki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: does the phone's part of a first start. The app is created, the
 * launcher screen opens and loads its first lists from the stub server; the screen is saved as
 * target/start.png and the texts it shows are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        PostsActivity activity = controller.get();
        waitUntil("topics", () -> !NaoEntreAkiApplication.getTopics().isEmpty());
        // The scan covers every fragment the activity holds and succeeds as soon as any one
        // refreshable fragment has a list, not all of them.
        waitUntil("the first list", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RefreshableFragment && ((RefreshableFragment) fragment).getListPost() != null) return true;
            }
            return false;
        });

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has produced; under the
        // class's NATIVE graphics mode the Canvas draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the PNG lands in a target folder under the working directory;
        // FileOutputStream fails if that folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Topics: " + NaoEntreAkiApplication.getTopics().size());
        System.out.println("Screen texts:");
        printTexts(screen);
        System.out.println("Screen saved to " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE is skipped with its whole subtree,
     * and empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
