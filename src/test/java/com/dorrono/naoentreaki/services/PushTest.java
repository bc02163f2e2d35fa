/*
 * Tests the two push paths and the device subscription against the running app. Firebase messages
 * start a fresh FBMessagingService with title, body and url extras, while SNS messages go to one
 * GCMIntentService as a JSON payload; each resulting notification is read back through
 * Robolectric's NotificationManager shadow. postOpenedBy checks that a notification's content
 * intent targets PostDetailsActivity and decodes the Post it carries to get its saveAs key. The
 * subscription test polls SubscribeBusiness until the stored token matches.
 */
package com.dorrono.naoentreaki.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.businesses.SubscribeBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Subscribe;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.PostsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * Returns every notification posted so far through the shadow; tests that read get(0) rely on
     * just one being there.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void firebaseMessage(String title, String body, String url) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title).putExtra("body", body);
        // With a null url the extra is left out entirely, so the service sees a message with no
        // post to open.
        if (url != null) intent.putExtra("url", url);
        // Each call builds a new service and delivers its intent once with start id 1.
        Robolectric.buildService(FBMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Hands an SNS message to the one running GCMIntentService, as the push receiver does. */
    private static void snsMessage(ServiceController<GCMIntentService> service, int id, String payload) {
        // Callers pass a different id per message, so each is a separate start of the same service
        // instance.
        service.withIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", payload)).startCommand(0, id);
    }

    private static String postOpenedBy(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The post travels as JSON in an extra keyed by Post's canonical class name; only its
        // saveAs is compared.
        return new Gson().fromJson(intent.getStringExtra(Post.class.getCanonicalName()), Post.class).getSaveAs();
    }

    @Test
    public void firebaseMessageWithAPostShowsANotificationThatOpensIt() throws Exception {
        String saveAs = newPost(signIn("ana"), "Gato de chapéu", "animais");

        firebaseMessage("Nova resposta", "bia respondeu ao seu post", null);
        // A message without a url must post no notification at all.
        assertTrue(notifications().isEmpty());

        firebaseMessage("Nova resposta", "bia respondeu ao seu post", saveAs);
        Notification notification = notifications().get(0);
        assertEquals("Nova resposta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(saveAs, postOpenedBy(notification));
        ActivityController<PostDetailsActivity> details = Robolectric.buildActivity(PostDetailsActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        waitUntil("the post's title", () -> shows(details.get().getWindow().getDecorView(), "Gato de chapéu"));
        details.pause().stop().destroy();
    }

    private static boolean shows(View view, String text) {
        // Needs an exact match of the whole text; the depth-first search stops at the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void snsMessageShowsANotificationThatOpensThePost() {
        signIn("ana");
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
        snsMessage(service, 1, "{\"title\":\"Seu post bombou\",\"url\":\"gato-de-chapeu\"}");
        snsMessage(service, 2, "{\"title\":\"Seu post bombou\",\"description\":\"100 votos\",\"url\":\"gato-de-chapeu\"}");

        // Two messages about the same post must end in a single notification that opens that post.
        waitUntil("the notification", () -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        assertEquals("Seu post bombou", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("gato-de-chapeu", postOpenedBy(notifications().get(0)));
    }

    @Test
    public void loginRegistersThenUpdatesTheDeviceSubscription() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Authorized session = signIn("ana");
        String token = FirebaseInstanceId.getInstance().getToken();
        // Runs twice: first with no subscription stored for device-1, then with one holding
        // old-token, so opening the home screen must both register and update to the current
        // Firebase token.
        for (String before : new String[]{null, "old-token"}) {
            if (before != null) SubscribeBusiness.getInstance().updateSubscribe(session.getAuth(), new Subscribe("device-1", before, before));
            // Waits until the stored state matches the setup, null meaning no subscription, so
            // each pass starts from a known state.
            waitUntil("the subscription before", () -> Objects.equals(before, subscriptionToken(session)));
            ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
            waitUntil("the subscription", () -> token.equals(subscriptionToken(session)));
            controller.pause().stop().destroy();
        }
    }

    private static String subscriptionToken(Authorized session) {
        Answer<List<Subscribe>> answer = new Answer<List<Subscribe>>() {
        };
        // checkSubscribe hands its result to answer, and await() returns that list of
        // subscriptions for device-1.
        SubscribeBusiness.getInstance().checkSubscribe(session.getAuth(), "device-1", answer);
        List<Subscribe> subscribes = answer.await();
        // No subscription reads as null; otherwise the first one's token is taken.
        return subscribes.isEmpty() ? null : subscribes.get(0).getToken();
    }
}
