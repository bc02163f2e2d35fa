/*
 * Turns incoming Firebase data messages into a system notification that opens a post. A message is
 * shown only when a user is logged in and that user has notifications enabled, and only if the
 * payload carries non-empty "title", "body" and "url" values. On Android O and later it first
 * makes sure the notification channel exists, then builds one notification that links to
 * PostDetailsActivity for the given post URL.
 */
package com.dorrono.naoentreaki.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;

public class FBMessagingService extends FirebaseMessagingService {
    /**
     * A fixed id means each new message replaces the notification already showing rather than
     * stacking a new one.
     */
    private static final int NOTIFICATION_ID = 1917;
    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * must stay equal or the notification has no channel on Android O and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "nao_entre_aki_notification_channel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages arriving while logged out, or with notifications disabled, are dropped without
        // any log.
        if (NaoEntreAkiApplication.isLogged() && NaoEntreAkiApplication.getAuthorized().getUser().isNotificationsEnabled()) {
            String title = remoteMessage.getData().get("title");
            String description = remoteMessage.getData().get("body");
            String urlPost = remoteMessage.getData().get("url");

            // All three data fields must be present and non-empty; a message missing any of them
            // only produces the error log below.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(urlPost)) {

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (manager == null) {
                    Log.e(getClass().getCanonicalName(), "NOTIFICATIONMANAGER IS NULL");
                } else {
                    // Notification channels exist only from API 26 (O); the channel is created
                    // once and later messages reuse it, so changing its settings here does not
                    // affect a channel that already exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {

                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notificações NEA", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setDescription("Canal de notificações do NEA");
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);

                            manager.createNotificationChannel(notificationChannel);

                        }
                    }

                    // Title and body are rendered through Html.fromHtml, so HTML tags in the
                    // payload show as formatting. Both the tap action and the "Ver o post" button
                    // open a Post built from the URL. They use request code 0 with
                    // FLAG_UPDATE_CURRENT, so a newer message replaces the extras of the pending
                    // intent.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_like_white)
                            .setColor(getResources().getColor(R.color.primary))
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(description))
                            .setContentIntent(PendingIntent.getActivity(this, 0, PostDetailsActivity.newInstanceIntent(this, new Post(urlPost)), PendingIntent.FLAG_UPDATE_CURRENT))
                            .addAction(R.drawable.ic_send, "Ver o post", PendingIntent.getActivity(this, 0, PostDetailsActivity.newInstanceIntent(this, new Post(urlPost)), PendingIntent.FLAG_UPDATE_CURRENT));

                    // Posting under NOTIFICATION_ID shows the notification, replacing any earlier
                    // one from this service.
                    manager.notify(NOTIFICATION_ID, builder.build());
                }
            } else {
                Log.e(getClass().getCanonicalName(), "NÃO VEIO TITLE/DESCRIPTION/URL");
            }
        }
    }
}
