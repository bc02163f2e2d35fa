/*
 * Drives the sign-in flows on Robolectric: home screen to login screen, login screen to the Google
 * or Facebook screen, then on to registration in UserActivity. Each test checks what the drawer
 * header and the application's stored provider, token and user end up holding. Started intents are
 * read off the application's shadow, and next builds each screen from the intent the previous one
 * asked for, so the tests follow the app's own hand-offs. Device accounts are faked through the
 * shadowed AccountManager and permissions through the application's shadow. Every controller the
 * helpers build is kept in started and torn down after each test.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dorrono.naoentreaki.AppTestCase;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {

    /**
     * Controllers built by next, home and registration; closeActivities pauses, stops and destroys
     * each one after every test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /** The last start the app asked for of the given class (the home tabs ask for the login screen more than once). */
    private static Intent startedIntent(Class<? extends Activity> type) {
        Intent found = null;
        // Each getNextStartedActivity call removes the intent from the queue, so this loop empties
        // it. Intents of other classes are dropped too, and a later call only sees starts made
        // after this one. The result is null when no match was queued.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Implicit intents carry no component, so those are skipped before comparing class
            // names.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        return found;
    }

    /**
     * Builds the screen the app last asked to start, using that same intent so its extras reach
     * the activity. It fails the test when no such start was queued and registers the controller
     * for teardown.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = startedIntent(type);
        assertNotNull(type.getSimpleName() + " was not started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Opens the home tabs without an intent; with no one signed in, they ask for the login screen,
     * which signInFrom then picks up through next.
     */
    private PostsActivity home() {
        ActivityController<PostsActivity> controller = Robolectric.buildActivity(PostsActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The nickname sits in the navigation drawer's first header view; tests poll it because it
     * fills in only after the user loads.
     */
    private static String drawerNick(PostsActivity home) {
        return ((TextView) home.mNavigationView.getHeaderView(0).findViewById(R.id.profile_username)).getText().toString();
    }

    /**
     * The account type decides which sign-in finds it: "com.google" for Google,
     * LoginManager.ACCOUNT_TYPE for Facebook.
     */
    private static void addAccount(String name, String type) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
    }

    /** Runs from the login screen the home screen opened, through its button, to the sign-in it opens. */
    private <T extends Activity> T signInFrom(int button, Class<T> type) {
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(button).performClick();
        return next(type);
    }

    @Test
    public void newGoogleAccountChoosesNickAndLandsInTheDrawer() {
        addAccount("ana.souza@gmail.com", "com.google");
        // Granting the accounts permission before the Google screen opens lets it read the account
        // without a permission request, unlike the registered-account test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PostsActivity home = home();
        GoogleAuthenticationActivity google = signInFrom(R.id.google_plus_button, GoogleAuthenticationActivity.class);
        waitUntil("the sign-in", google::isFinishing);

        // A new Google account is sent on to the registration screen, where the nick and the terms
        // are filled in.
        UserActivity user = next(UserActivity.class);
        user.nickname.setText("anasouza");
        user.acceptTerms.setChecked(true);
        user.save.performClick();
        waitUntil("the registration", user::isFinishing);

        assertEquals("anasouza", drawerNick(home));
        assertEquals("googleplus", NaoEntreAkiApplication.getProvider());
        // The token is the provider prefix followed by the account name, the same form the
        // registration helper builds by hand.
        assertEquals("google:ana.souza@gmail.com", NaoEntreAkiApplication.getToken());
        assertTrue(NaoEntreAkiApplication.getAuthorized().getUser().isRegistered());
    }

    @Test
    public void registeredGoogleAccountLandsInTheDrawerDirectly() {
        // Registering bia on the server and then clearing the stored session leaves the app signed
        // out while the server already knows the account.
        signIn("bia");
        NaoEntreAkiApplication.setAuthorized(null);
        addAccount("bia@gmail.com", "com.google");
        PostsActivity home = home();
        GoogleAuthenticationActivity google = signInFrom(R.id.google_plus_button, GoogleAuthenticationActivity.class);
        // Here the permission was not granted up front, so the screen requests it; the test waits
        // for the request, then grants it and delivers the result itself with the request code the
        // screen used.
        waitUntil("the permission request", () -> shadowOf(google).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        google.onRequestPermissionsResult(shadowOf(google).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the sign-in", google::isFinishing);

        // A registered account skips registration: no start of UserActivity is queued.
        assertNull(startedIntent(UserActivity.class));
        waitUntil("the drawer", () -> drawerNick(home).equals("bia"));
    }

    @Test
    public void facebookButtonRegistersTheFacebookAccount() {
        addAccount("carla", LoginManager.ACCOUNT_TYPE);
        PostsActivity home = home();
        FacebookAuthenticationActivity facebook = signInFrom(R.id.facebook_button, FacebookAuthenticationActivity.class);
        waitUntil("the sign-in", facebook::isFinishing);

        UserActivity user = next(UserActivity.class);
        // The registration form arrives with a nickname already filled in, "Carla" for the account
        // named "carla".
        assertEquals("Carla", user.nickname.getText().toString());
        user.acceptTerms.setChecked(true);
        user.save.performClick();
        waitUntil("the registration", user::isFinishing);

        assertEquals("Carla", drawerNick(home));
        assertEquals("facebook", NaoEntreAkiApplication.getProvider());
        assertEquals("facebook:carla", NaoEntreAkiApplication.getToken());
    }

    @Test
    public void editProfileShowsTheNickErrorThenSavesTheNewNick() {
        signIn("dani");
        PostsActivity home = home();
        waitUntil("the drawer", () -> drawerNick(home).equals("dani"));
        // Opens the edit-profile screen through the drawer's menu item, as a tap on it would.
        home.mNavigationView.getMenu().performIdentifierAction(R.id.nav_edit_profile, 0);
        UserActivity user = next(UserActivity.class);

        // An empty nick is refused on the spot with an error on the field; the save only goes
        // through once the nick is filled in again.
        user.nickname.setText("");
        user.save.performClick();
        assertEquals(user.getString(R.string.nickname_error), user.nickname.getError().toString());

        user.nickname.setText("daniela");
        user.save.performClick();
        waitUntil("the save", user::isFinishing);
        assertEquals("daniela", drawerNick(home));
    }

    /** The registration screen of a new Google account, as the sign-in opens it. */
    private UserActivity registration(String account) {
        // Authorizes a Google access token directly through UserBusiness and stores the result as
        // the app's session. It then opens UserActivity with EXTRA_FROM_OAUTH set, skipping the
        // login and Google screens.
        Authorization authorization = new Authorization();
        authorization.setProvider("googleplus");
        authorization.setAccessToken("google:" + account);
        // await blocks until the server answers, so the session is stored before the screen opens.
        Answer<Authorized> authorized = new Answer<Authorized>() {
        };
        UserBusiness.getInstance().authorize(authorization, authorized);
        NaoEntreAkiApplication.setAuthorized(authorized.await());
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, new Intent()
                .putExtra(UserActivity.EXTRA_FROM_OAUTH, true)).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void newUserMustAcceptTermsAndCancelSignsOut() {
        UserActivity user = registration("eva@gmail.com");

        // Saving without ticking the terms box only shows a toast.
        user.save.performClick();
        assertEquals(user.getString(R.string.accept_terms_message), ShadowToast.getTextOfLatestToast());

        // Cancelling a registration closes the screen and clears the stored session, so the user
        // ends up signed out.
        user.cancel.performClick();
        assertTrue(user.isFinishing());
        assertNull(NaoEntreAkiApplication.getAuthorized());
    }

    @Test
    public void upFromAnUnfinishedRegistrationSignsOut() {
        UserActivity user = registration("fabi@gmail.com");
        // The action bar's Up item behaves like cancel on an unfinished registration.
        shadowOf(user).clickMenuItem(android.R.id.home);
        assertTrue(user.isFinishing());
        assertNull(NaoEntreAkiApplication.getAuthorized());
    }

    @Test
    public void leavingTheGoogleScreenTwiceStaysOnTheLoginScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(login);
        login.get().findViewById(R.id.google_plus_button).performClick();
        // The pause-to-resume cycle stands for the user coming back from the Google screen. The
        // first check finds the Google start that the click queued.
        login.pause().stop().restart().start().resume();
        assertNotNull(startedIntent(GoogleAuthenticationActivity.class));
        // startedIntent drained the queue, so this check sees only starts made during the second
        // return. No new Google screen may open, and the login screen must stay open.
        login.pause().stop().restart().start().resume();
        assertNull(startedIntent(GoogleAuthenticationActivity.class));
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void googleConsentScreenIsAwaitedThenTheSignInGoesOn() {
        Account account = new Account("gil@gmail.com", "com.google");
        addAccount(account.name, account.type);
        home();
        GoogleAuthenticationActivity google = signInFrom(R.id.google_plus_button, GoogleAuthenticationActivity.class);
        waitUntil("the permission request", () -> shadowOf(google).getLastRequestedPermission() != null);
        // The account leaves the phone before the app reads it, so Google asks for it again.
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        google.onRequestPermissionsResult(shadowOf(google).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // One-element array so the lambda can keep the intent it found for the assertions after
        // the wait.
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        // Waits until the screen starts a screen for a result whose action is the add-account
        // settings action, rather than any earlier start.
        waitUntil("the consent screen", () -> (consent[0] = shadowOf(google).getNextStartedActivityForResult()) != null
                && Settings.ACTION_ADD_ACCOUNT.equals(consent[0].intent.getAction()));
        // Once pending calls settle, the screen must still be open, waiting for that screen's
        // result.
        settleCalls();
        assertFalse(google.isFinishing());

        // The account is back on the device before the test hands the consent screen's result to
        // the screen with the request code it used.
        addAccount(account.name, account.type);
        google.onActivityResult(consent[0].requestCode, Activity.RESULT_OK, null);
        waitUntil("the sign-in", google::isFinishing);
        assertNotNull(startedIntent(UserActivity.class));
    }
}
