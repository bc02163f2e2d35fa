/*
 * Signs a user in, opens the settings screen, and checks its version label and terms link. It then
 * turns notifications off and checks the change reaches both the locally stored user and the
 * server's copy. Last, it delivers a push message to the messaging service and checks that no
 * notification is posted. The message is delivered only after the setting is saved, so the empty
 * notification list can be credited to that setting.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.services.FBMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void notificationsOffIsSavedAndStopsTheNextMessage() {
        Authorized session = signIn("ana");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals("Versão 1.3.8", settings.version.getText().toString());
        settings.terms.performClick();
        assertEquals(UseTermsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertTrue(settings.enableNotifications.isChecked());
        settings.enableNotifications.performClick();
        // The click saves asynchronously, so the test polls the application's stored user until
        // its flag flips rather than asserting at once.
        waitUntil("the stored user", () -> !NaoEntreAkiApplication.getAuthorized().getUser().isNotificationsEnabled());
        // Callback for the server call; await blocks until the answer arrives, so the next
        // assertion reads the server's copy rather than the local one.
        Answer<User> onServer = new Answer<User>() {
        };
        UserBusiness.getInstance().getLoggedUserInfo(session.getAuth(), onServer);
        assertFalse(onServer.await().isNotificationsEnabled());

        // The message travels as title, body and url string extras; create followed by
        // startCommand hands it to the service as a delivered intent.
        Robolectric.buildService(FBMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Nova resposta").putExtra("body", "bia respondeu").putExtra("url", "gato")).create().startCommand(0, 1);
        // An empty list on the shadowed notification manager shows the disabled setting kept the
        // message from being posted.
        assertTrue(shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Runs the screen through its remaining lifecycle so it does not stay alive after the
        // test.
        controller.pause().stop().destroy();
    }
}
