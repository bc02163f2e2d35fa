/*
 * Robolectric tests of sharing a post and of saving its image or video to the device from a
 * long-press menu. Each action first asks for storage permission. grantStorage checks that
 * request, grants both storage permissions and replays the result to the activity with the
 * listener's request code. Before each test, shared storage is mounted with its public folders
 * inside it and FileProvider's folder cache is cleared; the MediaScanner shadow completes each
 * scan at once.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.Feed;
import com.dorrono.naoentreaki.FrescoOnJvm;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.DeviceImages;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.dorrono.naoentreaki.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static com.dorrono.naoentreaki.Feed.waitForPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the media scanner shadow below beside the Fresco shadows, and instruments the Fresco
 * native package.
 */
@Config(shadows = {OnPostSharedListenerTest.MediaScanner.class, FrescoOnJvm.ShadowBitmaps.class},
        instrumentedPackages = FrescoOnJvm.NATIVE_CODE)
public class OnPostSharedListenerTest extends AppTestCase {

    /** The device's media scanner, which Robolectric leaves out: it reports each path as scanned. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Reports each path as scanned, with a null content URI, before scanFile returns.
            for (String path : paths) callback.onScanCompleted(path, null);
        }
    }

    // Both storage permissions, granted together as the system dialog would.
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Shared storage as on the phone: mounted, with the public folders (Pictures...) inside it. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory root is the storage directory itself, so Pictures and the other
        // public folders sit inside the mounted storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the folders it resolved, which are the storage of an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Grants storage as the user would in the system dialog the app asked for. */
    private static void grantStorage(PostsActivity activity) {
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as a started activity; taking it here keeps it from
        // being returned where a test expects the chooser.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The grant is made at the application first, so the activity's own permission checks pass
        // when it handles the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(OnPostSharedListener.REQUEST_IMAGE_WRITE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil("the granted action", () -> true);
    }

    @Test
    public void shareCountsOnTheServerAndSendsTheShareIntent() throws Exception {
        String saveAs = newPost(signIn("ana"), "Um post para compartilhar", "humor");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        // The row starts at "0 compartilhamentos"; after the share it should read "1
        // compartilhamento", and the server's count should be 1.
        waitForPost("Um post para compartilhar", R.id.shared_count, "0 compartilhamentos").findViewById(R.id.share).performClick();
        grantStorage(controller.get());
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        waitForPost("Um post para compartilhar", R.id.shared_count, "1 compartilhamento");
        assertEquals(1, Feed.post(saveAs).getShares());
        Feed.close(controller);
    }

    /** Long-presses the thumbnail of the first post and picks the first entry of the menu. */
    private static void saveFromMenu(PostsActivity activity, View thumbnail, String entry) {
        // Only a down event is sent; a second of looper time passes the long-press timeout, so the
        // view's long-press handler opens the menu.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        thumbnail.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(entry, menu.getListView().getAdapter().getItem(0));
        shadowOf(menu.getListView()).performItemClick(0);
        grantStorage(activity);
    }

    @Test
    public void longPressSavesTheImageIntoTheMediaFolder() throws Exception {
        FrescoOnJvm.initialize();
        String saveAs = newPost(signIn("ana"), "Um post para salvar", "humor");
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        FrescoOnJvm.show(controller.get());
        SimpleDraweeView thumbnail = waitForPost("Um post para salvar", R.id.title, "Um post para salvar").findViewById(R.id.thumbnail);
        waitUntil("the image", () -> thumbnail.getHierarchy().hasImage());
        saveFromMenu(controller.get(), thumbnail, "Salvar imagem");

        // The saved file is named by the post thumbnail's generateFileName inside the app's media
        // folder, and it must not be empty.
        File saved = new File(ImageUtil.getMediaFolder(), Feed.post(saveAs).getThumbnail().generateFileName());
        assertTrue(saved.length() > 0);
        // The FileProvider under the app's authority must map the media folder to the
        // media/Pictures/NaoEntreAki path.
        assertEquals("content://com.dorrono.naoentreaki.fileprovider/media/Pictures/NaoEntreAki/" + saved.getName(),
                FileProvider.getUriForFile(controller.get(), "com.dorrono.naoentreaki.fileprovider", saved).toString());
        Feed.close(controller);
    }

    @Test
    public void longPressDownloadsTheVideoIntoTheMediaFolderAndItsNotificationOpensIt() throws Exception {
        Authorized ana = signIn("ana");
        Post post = Feed.post(newPost(ana, "Um video para baixar", "humor"));
        post.setLink(Feed.gifv());
        Feed.save(ana, post);
        // The media store takes the file's path from an app of target 25, as the device's does.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        saveFromMenu(controller.get(), waitForPost("Um video para baixar", R.id.title, "Um video para baixar").findViewById(R.id.thumbnail),
                "Fazer download como vídeo");
        File folder = new File(ImageUtil.getMediaFolder());
        // The download counts as done once the folder holds exactly one non-empty file.
        waitUntil("the download", () -> folder.list() != null && folder.list().length == 1 && folder.listFiles()[0].length() > 0);
        assertTrue(folder.list()[0].endsWith(".mp4"));
        NotificationManager notifications = (NotificationManager) NaoEntreAkiApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The first notification's content intent is unwrapped through its shadow to read the
        // intent it opens.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The opening intent must carry the read-URI grant, masked out from its other flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Feed.close(controller);
    }
}
