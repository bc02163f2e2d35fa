/*
 * Downloads a post's video on an AsyncTask worker thread into the media folder, named with a
 * millisecond timestamp. It then registers the file in the device media store, posts a "Download
 * concluído" notification that opens it, and hands a FileProvider content URI to the listener. The
 * String arguments passed to execute are not read; the source is always the post's link. An
 * exception while downloading or registering the file is logged and yields false, and the listener
 * is then not called.
 */
package com.dorrono.naoentreaki.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.listeners.OnPostSharedListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileUtils extends AsyncTask<String, Void, Boolean> {

    private static final String NOTIFICATION_CHANNEL_ID = "download_channel_nea";
    /**
     * A fixed id, so each completed download replaces the previous download notification.
     */
    private static final int NOTIFICATION_ID = 3512;
    private Post mPost;
    private OnPostSharedListener listener;

    public DownloadFileUtils(Post mPost, OnPostSharedListener listener) {
        this.mPost = mPost;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            File file = new File(ImageUtil.getMediaFolder(), System.currentTimeMillis() + ".mp4");

            // Creating the folder and the empty file are best-effort steps: their results are only
            // logged and any exception is swallowed.
            try {
                Log.i(DownloadFileUtils.this.getClass().getSimpleName(), "MKDIRS["
                        + new File(ImageUtil.getMediaFolder()).mkdirs() + "]");
            } catch (Exception ignored) {}
            try {
                Log.i(DownloadFileUtils.this.getClass().getSimpleName(), "NEW FILE[" + file.createNewFile() + "]");
            } catch (Exception ignored) {}

            URL u = new URL(mPost.getLink());

            URLConnection conn = u.openConnection();
            // Both streams are closed by try-with-resources, even when the copy throws.
            try (DataInputStream stream = new DataInputStream(conn.getInputStream());
                 DataOutputStream fos = new DataOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int count; (count = stream.read(buffer)) != -1; ) {
                    fos.write(buffer, 0, count);
                }
            }

            // The same "video/mp4" type goes to both calls, so the file is filed in the Video
            // table and the notification opens it with that type.
            updateGallery("video/mp4", mPost.getTitle(), file.getAbsolutePath());
            notify("video/mp4", mPost.getTitle(), FileProvider.getUriForFile(
                    NaoEntreAkiApplication.getContext(),
                    "com.dorrono.naoentreaki.fileprovider",
                    file
            ));

            // Runs on the worker thread, not the UI thread, so the listener must not touch views
            // directly.
            if(listener != null) {
                listener.downloadFinished(true, FileProvider.getUriForFile(
                        NaoEntreAkiApplication.getContext(),
                        "com.dorrono.naoentreaki.fileprovider",
                        file
                ));
            }
        } catch(Exception ex) {
            Log.e(this.getClass().getSimpleName(), ex.getMessage() != null ? ex.getMessage() : "");
            return false;
        }

        return true;
    }

    /**
     * Picks the Images table when the MIME type starts with "image" and the Video table otherwise;
     * "video/mp4", for example, goes to Video.
     */
    public static void updateGallery(String type, String title, String path) {

        ContentValues values = new ContentValues(4);

        Uri uri;

        if(type.startsWith("image")) {
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
            // DATE_ADDED is stored in seconds, hence the division by 1000.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, type);
            values.put(MediaStore.Images.ImageColumns.DATA, path);

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            values.put(MediaStore.Video.VideoColumns.TITLE, title);
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, type);
            values.put(MediaStore.Video.VideoColumns.DATA, path);

            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // The row URI returned by the insert becomes the data of the scan broadcast.
        Uri saveUri = NaoEntreAkiApplication.getContext().getContentResolver().insert(uri, values);
        NaoEntreAkiApplication.getContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri)
        );
    }

    public static void notify(String type, String videoName, Uri uri) {
        try {
            NotificationManager notificationManager = (NotificationManager) NaoEntreAkiApplication
                    .getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null) {
                // Notification channels exist only from Android O onward. The channel is created
                // once, and later calls find it by its id.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if(notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID, "Notificações NEA",
                                NotificationManager.IMPORTANCE_HIGH
                        );
                        notificationChannel.setDescription("Canal de notificações do NEA");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                // The content intent and the action intent both open the file through ACTION_VIEW
                // with its MIME type and grant read access to the content URI. Titles pass through
                // Html.fromHtml, so markup in the post title is rendered.
                Notification notification = new NotificationCompat.Builder(
                        NaoEntreAkiApplication.getContext(),
                        NOTIFICATION_CHANNEL_ID
                ).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_like_white)
                        .setColor(NaoEntreAkiApplication.getContext().getResources().getColor(R.color.primary))
                        .setLargeIcon(BitmapFactory.decodeResource(NaoEntreAkiApplication.getContext()
                                .getResources(), R.drawable.ic_logo))
                        .setContentTitle(Html.fromHtml("Download concluído"))
                        .setContentText(Html.fromHtml(videoName))
                        .setContentIntent(PendingIntent.getActivity(NaoEntreAkiApplication.getContext(), 0,
                                (new Intent(Intent.ACTION_VIEW)).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                PendingIntent.FLAG_CANCEL_CURRENT))
                        .addAction(R.drawable.ic_send, "Abrir o arquivo",
                                PendingIntent.getActivity(NaoEntreAkiApplication.getContext(), 0,
                                        (new Intent(Intent.ACTION_VIEW)).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                        PendingIntent.FLAG_CANCEL_CURRENT)).build();
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch(Exception ex) {
            Log.e(DownloadFileUtils.class.getSimpleName(), ex.getMessage() != null ? ex.getMessage() : "");
        }
    }
}
