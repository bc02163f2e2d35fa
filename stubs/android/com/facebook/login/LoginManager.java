// Stand-in for the Facebook SDK's LoginManager. It signs in the device's Facebook account, found
// through AccountManager (type "com.facebook.auth.login"), and hands the token "facebook:" + the
// account name, which the stub server accepts with provider "facebook". With no such account the
// sign-in is cancelled. The answer comes on the main looper, as a real sign-in would.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;

public class LoginManager {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private String accountName;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        accountName = accounts.length > 0 ? accounts[0].name : null;
        final FacebookCallback<LoginResult> listener = callback;
        final String name = accountName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name != null) {
                    listener.onSuccess(new LoginResult("facebook:" + name));
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public void logOut() {
        accountName = null;
    }
}
