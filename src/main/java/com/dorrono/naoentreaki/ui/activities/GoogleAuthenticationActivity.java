/*
 * Signs the user in with Google: onCreate builds a Play services client with three scopes,
 * onPostCreate connects it, and onConnected, once GET_ACCOUNTS is granted, starts GetTokenTask
 * with the account name. Connection failures are resolved through their resolution screen, and a
 * token that needs consent opens a screen whose result returns to onActivityResult. GetTokenTask
 * exchanges the token through UserBusiness.authorize and either logs in through finishLogin,
 * creates the user first, or hands off to UserActivity. The flags mSignInClicked and
 * mIntentInProgress, shared by every callback, decide whether a connection fetches a token and
 * whether a failure is resolved or ignored.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.events.AuthEvent;
import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoogleAuthenticationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>, IGoogleTracker {

    /**
     * Code to identify sign-in on connect
     */
    private static final int RC_SIGN_IN = 0;
    // Scopes requested from the Google API client
    private static final String SCOPE_LOGIN = "https://www.googleapis.com/auth/plus.login";

    private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

    private static final String SCOPE_PROFILE = "https://www.googleapis.com/auth/plus.me";

    // Request codes
    private static final int REQ_SIGN_IN_REQUIRED = 878;

    //Request Permission
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 231;

    /**
     * Holds the activity for the anonymous listener in showPermissionDialog, where a bare this
     * would be the listener itself.
     */
    private final GoogleAuthenticationActivity act = this;

    // Client Object
    private GoogleApiClient mGoogleApiClient;

    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIntentInProgress;

    // Should connection errors be resolved and the token fetched?
    private boolean mSignInClicked;

    // Store the connection result from onConnectionFailed callbacks.
    private ConnectionResult mConnectionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // Built on the application context; onPostCreate and onStart connect it and onStop
        // disconnects it, so the screen reconnects each time it comes back to the front.
        mGoogleApiClient = new GoogleApiClient.Builder(NaoEntreAkiApplication.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(SCOPE_LOGIN))
                .addScope(new Scope(SCOPE_EMAIL))
                .addScope(new Scope(SCOPE_PROFILE))
                .build();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A user who already has a session is logged out instead. Otherwise mSignInClicked is set
        // first, so the coming onConnected fetches a token and onConnectionFailed resolves errors
        // rather than closing the screen.
        if (!NaoEntreAkiApplication.isLogged()) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        } else {
            logout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQ_SIGN_IN_REQUIRED is the consent screen opened by GetTokenTask, and RC_SIGN_IN is the
        // resolution screen opened by resolveSignInError.
        if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == RESULT_OK) {
            // After we authorize the app, we should be able to get the token. A client still
            // reconnecting after onStart fetches it in onConnected instead.
            if (mGoogleApiClient.isConnected()) new GetTokenTask().execute(new String[]{Plus.AccountApi.getAccountName(mGoogleApiClient)});
            else mSignInClicked = true;
        } else if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further errors.
            if (resultCode != RESULT_OK) mSignInClicked = false;
            // Releasing the flag lets onConnectionFailed act on the next failure. The reconnect is
            // skipped while a connect is already under way.
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A logout waits for the connection, which clearing the default account needs.
        if (NaoEntreAkiApplication.isLogged()) {
            logout();
            return;
        }

        // The token fetch needs GET_ACCOUNTS. When it is missing, mSignInClicked stays set, so the
        // token is fetched later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);

        } else {
            if (mSignInClicked) {
                // Same as code above.
                new GetTokenTask().execute(new String[]{Plus.AccountApi.getAccountName(mGoogleApiClient)});
            }
            // Cleared after any connection that has the permission, so reconnects in onStart after
            // returning to this screen do not fetch a token again.
            mSignInClicked = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once, which brings the flow back to
        // onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Every failure is tracked with whether it has a resolution and its error code, even one
        // ignored below.
        GoogleTrackerUtil.trackEvent(this,
                "login",
                "google",
                "[resolution:" + result.hasResolution() + "] " +
                        "[errorCode:" + result.getErrorCode() + "]");

        // While a resolution screen is open, further failures are dropped; onActivityResult clears
        // the flag and reconnects once that screen closes.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can resolve it
            mConnectionResult = result;

            if (mSignInClicked) {
                // Sign in is in progress, so we should proceed to resolve any errors that came up.
                resolveSignInError();
            } else {
                // A failure while no sign-in was requested just closes the screen, logging out a
                // logged-in user without clearing the default account.
                if (NaoEntreAkiApplication.isLogged()) logout();
                else finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Whether GET_ACCOUNTS was granted is decided by RequestPermissionActivity from the
        // request code and the grant results.
        boolean userPermissionAccounts = RequestPermissionActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // A grant fetches the token only while a sign-in is pending. Any other outcome, including
        // a grant with nothing pending, shows the rationale dialog again, whose negative button
        // closes the screen.
        if (mSignInClicked && userPermissionAccounts) {

            new GetTokenTask().execute(new String[]{Plus.AccountApi.getAccountName(mGoogleApiClient)});
            mSignInClicked = false;

        } else {
            showPermissionDialog("O App do Não Entre Aki precisa de acesso aos suas contatos pra funcionar corretamente",
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
        }

    }

    @Override
    public void onResult(@NonNull People.LoadPeopleResult loadPeopleResult) {

    }

    /**
     * Attempt to resolve any errors that occur during process sign in
     */
    private void resolveSignInError() {
        // Only a failure with a resolution is acted on; one without a resolution leaves the screen
        // waiting with nothing started.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before the screen starts, so failures that arrive while it is shown are
                // ignored in onConnectionFailed.
                mIntentInProgress = true;
                startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();

                GoogleTrackerUtil.trackEvent(this,
                        "login",
                        "google",
                        "[message:" + e.getMessage() + "]");

                // When the intent cannot be sent, the flag is released and a reconnect is tried,
                // which can fail again and reach this method with a new result.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Stores the session, notifies the app about the login and closes this screen
     */
    private void finishLogin(String token ) {
        // Provider and token are stored before the broadcast. The broadcast reads the user from
        // the authorized state that the authorize callback set earlier.
        NaoEntreAkiApplication.setProvider("googleplus");
        NaoEntreAkiApplication.setToken(token);
        sendBroadcast(new Intent("com.dorrono.naoentreaki.ACTION_USER_INFO")
                .putExtra(User.class.getCanonicalName(), NaoEntreAkiApplication.getAuthorized().getUser()));

        // AuthEvent(true) marks a finished login for subscribers; logout posts AuthEvent(false).
        EventBus.getDefault().post(new AuthEvent(true));

        finish();

        // Still runs, because finish only schedules the screen to close.
        GoogleTrackerUtil.trackEvent(this,
                "login",
                "google",
                "success");
    }

    public void logout() {

        // The default account is cleared only while connected, so a connect under way is awaited
        // (onConnected logs out). The logout event is posted either way.
        if (mGoogleApiClient.isConnecting()) return;
        // The default account can only be cleared on a connected client, which is why a connect in
        // progress is awaited above. Setting the field to null afterwards is why onStop checks it
        // for null.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        GoogleTrackerUtil.trackEvent(this,
                "logout",
                "google");

        EventBus.getDefault().post(new AuthEvent(false));

        finish();
    }

    @Override
    public String getTrackViewName() {
        // The tracked view name is the simple class name, here GoogleAuthenticationActivity.
        return getClass().getSimpleName();
    }

    /**
     * The positive button asks for the permissions again with the same request code, so the answer
     * comes back to onRequestPermissionsResult. The negative button closes the screen.
     */
    public void showPermissionDialog(String message, final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(this)
                .setTitle("Permissão do App")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(act,
                                permissions,
                                requestCode);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * An Async task with retrieves the token of the current logged user on a separate thread
     */
    private class GetTokenTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs off the main thread and returns null if either exception is caught. After the consent
         * screen is opened the task is cancelled, so onPostExecute does not run.
         */
        @Override
        protected String doInBackground(String... userAccount) {

            // Stays null when either exception is caught, and onPostExecute treats null as a
            // failed fetch.
            String token = null;

            try {
                // getToken blocks, which is why it runs here. The token asks only for the email
                // scope, prefixed with oauth2: to form the scope string GoogleAuthUtil expects.
                token = GoogleAuthUtil.getToken(GoogleAuthenticationActivity.this, userAccount[0], "oauth2:" + SCOPE_EMAIL);

            } catch (UserRecoverableAuthException urae) {
                urae.printStackTrace();

                GoogleTrackerUtil.trackEvent(GoogleAuthenticationActivity.this,
                        "login",
                        "google",
                        "[message:" + urae.getMessage() + "]");

                // If we need to authorize the app, Intent == UI
                // If it is successful, onActivityResult will deal with it, so no null token is sent
                GoogleAuthenticationActivity.this.startActivityForResult(urae.getIntent(), REQ_SIGN_IN_REQUIRED);
                // Without the cancel, onPostExecute would receive null and close the screen before
                // the consent result arrives.
                cancel(false);

            } catch (Exception e) {
                e.printStackTrace();

                GoogleTrackerUtil.trackEvent(GoogleAuthenticationActivity.this,
                        "login",
                        "google",
                        "[message:" + e.getMessage() + "]");

            }

            return token;
        }

        /**
         * Runs on the main thread. A null token, from a failed fetch, only closes the screen.
         */
        @Override
        protected void onPostExecute(final String token) {
            if (token == null) {
                finish();
                return;
            }
            // The Google token is sent as a googleplus authorization to the app's own backend,
            // which answers with an Authorized holding the user and the backend auth.
            Authorization auth = new Authorization();
            auth.setProvider("googleplus");
            auth.setAccessToken(token);
            UserBusiness.getInstance().authorize(auth, new retrofit.Callback<Authorized>() {


                @Override
                public void success(Authorized authorized, Response response) {

                    // Authorized!
                    NaoEntreAkiApplication.setAuthorized(authorized);

                    // There are three outcomes. A registered user logs in directly; an
                    // unregistered but valid user is created first; any other user is sent to
                    // UserActivity to complete the profile.
                    if (!authorized.getUser().isRegistered()) {

                        if (authorized.getUser().isValid()) {

                            UserBusiness.getInstance().create(authorized.getUser(), authorized.getAuth(), new retrofit.Callback<Object>() {

                                @Override
                                public void success(Object o, Response response) {

                                    finishLogin(token);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                    // Drops the authorized state set just above, so a failed
                                    // creation leaves no partial session behind.
                                    NaoEntreAkiApplication.setAuthorized(null);

                                    GoogleTrackerUtil.trackEvent(GoogleAuthenticationActivity.this,
                                            "login",
                                            "google",
                                            ResponseUtil.getErrorLog(error));

                                    finish();
                                }
                            });
                        } else {

                            // The token and provider travel as extras so UserActivity can finish
                            // the OAuth registration. No token or provider is stored here, and no
                            // AuthEvent is posted.
                            Intent intent = new Intent(GoogleAuthenticationActivity.this, UserActivity.class)
                                    .putExtra("FROM_OAUTH", true)
                                    .putExtra("OAUTH_TOKEN", token)
                                    .putExtra("OAUTH_PROVIDER", "googleplus");
                            startActivity(intent);

                        GoogleTrackerUtil.trackEvent(GoogleAuthenticationActivity.this,
                                "login",
                                "google",
                                "success");

                            finish();
                        }
                    } else {
                        finishLogin(token);
                    }
                }



                @Override
                public void failure(RetrofitError error) {

                    // An authorize failure is tracked with the error log from ResponseUtil and
                    // only closes the screen, with no event posted.
                    GoogleTrackerUtil.trackEvent(GoogleAuthenticationActivity.this,
                            "login",
                            "google",
                            ResponseUtil.getErrorLog(error));

                    finish();
                }
            });
        }
    }
}
