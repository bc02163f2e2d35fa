/*
 * Signs the user in through Facebook, or signs out a user who is already logged in. The Facebook
 * access token goes to UserBusiness.authorize, and the Authorized reply is stored in
 * NaoEntreAkiApplication before any branch because finishLogin reads the user back from there. A
 * registered user is logged in at once. A valid unregistered user is first created on the backend,
 * and any other user goes to UserActivity to finish registering. Every path ends in finish(), and
 * failures only record a tracker event.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.events.AuthEvent;
import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Facebook twin of GoogleAuthenticationActivity: signs in with Facebook, authorizes the token
 * with the backend, then logs a registered user in or sends a new one to registration.
 */
public class FacebookAuthenticationActivity extends AppCompatActivity {

    /**
     * Sent to the backend as the provider, stored after login and used as the tracker action
     * label.
     */
    private static final String PROVIDER = "facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // A logged-in user gets logout instead, as on the Google screen.
        if (NaoEntreAkiApplication.isLogged()) {
            LoginManager.getInstance().logOut();
            // AuthEvent(false) tells EventBus subscribers that the session ended, and the return
            // skips the Facebook login below.
            EventBus.getDefault().post(new AuthEvent(false));
            finish();
            return;
        }

        // Registered before logIn below so the result has a handler; a cancel only tracks and
        // closes, and nothing reaches the backend.
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                authorize(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                GoogleTrackerUtil.trackEvent(FacebookAuthenticationActivity.this, "login", PROVIDER, "cancel");
                finish();
            }
        });
        LoginManager.getInstance().logIn(this);
    }

    private void authorize(final String token) {
        Authorization auth = new Authorization();
        auth.setProvider(PROVIDER);
        auth.setAccessToken(token);
        UserBusiness.getInstance().authorize(auth, new Callback<Authorized>() {
            @Override
            public void success(Authorized authorized, Response response) {
                // Stored before branching because finishLogin reads the user back through
                // getAuthorized; the create failure path clears it again so no half-done login is
                // left behind.
                NaoEntreAkiApplication.setAuthorized(authorized);

                if (authorized.getUser().isRegistered()) {
                    finishLogin(token);
                } else if (authorized.getUser().isValid()) {
                    // For a valid but unregistered user, creates the account from the user and
                    // auth just received, and logs in only if that call succeeds.
                    UserBusiness.getInstance().create(authorized.getUser(), authorized.getAuth(), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            finishLogin(token);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            NaoEntreAkiApplication.setAuthorized(null);
                            fail(error);
                        }
                    });
                } else {
                    // Neither registered nor valid: UserActivity is started as an OAuth flow
                    // carrying the token and provider, and this screen closes.
                    startActivity(new Intent(FacebookAuthenticationActivity.this, UserActivity.class)
                            .putExtra(UserActivity.EXTRA_FROM_OAUTH, true)
                            .putExtra(UserActivity.EXTRA_OAUTH_TOKEN, token)
                            .putExtra(UserActivity.EXTRA_OAUTH_PROVIDER, PROVIDER));
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error);
            }
        });
    }

    private void finishLogin(String token) {
        NaoEntreAkiApplication.setProvider(PROVIDER);
        NaoEntreAkiApplication.setToken(token);
        // The user is put under the key User's canonical class name, so a receiver has to read it
        // back with that same key.
        sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO")
                .putExtra(User.class.getCanonicalName(), NaoEntreAkiApplication.getAuthorized().getUser()));
        EventBus.getDefault().post(new AuthEvent(true));
        GoogleTrackerUtil.trackEvent(this, "login", PROVIDER, "success");
        finish();
    }

    private void fail(RetrofitError error) {
        // The tracker label is built from the error by ResponseUtil; the user sees no message
        // before the screen closes.
        GoogleTrackerUtil.trackEvent(this, "login", PROVIDER, ResponseUtil.getErrorLog(error));
        finish();
    }
}
