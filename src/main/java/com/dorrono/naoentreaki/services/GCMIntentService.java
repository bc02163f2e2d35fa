/*
 * Turns push messages delivered through SNSAbstractService callbacks into a system notification,
 * but only for a logged-in user who has notifications switched on. The other callbacks, where they
 * do anything, only log the payload. The notification shows the HTML-rendered title and
 * description from the message content. Tapping it and its single action both open
 * PostDetailsActivity for a Post built from the content URL.
 */
package com.dorrono.naoentreaki.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.dorrono.amazonsns.SNSAbstractService;
import com.dorrono.amazonsns.models.SNSData;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;

public class GCMIntentService extends SNSAbstractService {

    @Override
    protected void onMessageReceived(SNSData<?> sns) {
        Log.d(getClass().getSimpleName(), sns.toString());
        // isLogged is checked first, so getAuthorized is only read while a user is logged in;
        // otherwise the message is logged and dropped.
        if (NaoEntreAkiApplication.isLogged() && NaoEntreAkiApplication.getAuthorized().getUser().isNotificationsEnabled()) {
            // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so a later message
            // updates the extras of an existing matching PendingIntent instead of creating a new
            // one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_like_white)
                    .setColor(getResources().getColor(R.color.primary))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                    .setContentTitle(Html.fromHtml(sns.getContent().getTitle()))
                    .setContentText(Html.fromHtml(sns.getContent().getDescription()))
                    .setContentIntent(PendingIntent.getActivity(this, 0, PostDetailsActivity.newInstanceIntent(this, new Post(sns.getContent().getUrl())), PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_send, "Ver o post", PendingIntent.getActivity(this, 0, PostDetailsActivity.newInstanceIntent(this, new Post(sns.getContent().getUrl())), PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 makes each new message replace the notification shown for the
            // previous one.
            notificationManager.notify(0, builder.build());
        }
    }

    @Override
    protected void onDeletedReceived(SNSData<?> sns) {
        Log.d(getClass().getSimpleName(), sns.toString());
    }

    @Override
    protected void onErrorReceived(SNSData<?> sns) {
        Log.d(getClass().getSimpleName(), sns.toString());
    }

    @Override
    protected void emptyExtras() {
    }

    @Override
    protected void emptyData() {

    }

    @Override
    protected void emptyBuilder(SNSData<?> sns) {
        Log.d(getClass().getSimpleName(), sns.toString());
    }
}
