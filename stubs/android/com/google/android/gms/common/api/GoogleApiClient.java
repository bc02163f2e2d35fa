// Stand-in for Google Play services' GoogleApiClient: "connects" by finding the device's Google
// account (AccountManager, type "com.google"), answering on the main looper like a real async connect.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        // The device account is signed in for every API and scope, so both are only accepted.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private String accountName;

    private final Runnable finishConnect = new Runnable() {
        @Override
        public void run() {
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            if (accounts.length > 0) {
                // Keeps the default account while it is still on the device.
                if (!hasAccount(accounts, accountName)) accountName = accounts[0].name;
                state = CONNECTED;
                for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
            } else {
                state = DISCONNECTED;
                // Resolved by adding a Google account to the device.
                Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                        .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{GOOGLE_ACCOUNT_TYPE});
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
                for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(result);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    private static boolean hasAccount(Account[] accounts, String name) {
        for (Account account : accounts) {
            if (account.name.equals(name)) return true;
        }
        return false;
    }

    /**
     * Does nothing while connecting or connected; otherwise the result arrives on the main looper.
     */
    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        handler.post(finishConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /**
     * The signed-in account's name (kept across disconnects), or null before the first sign-in.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Forgets the default account, so the next connect picks the device's account again.
     */
    public void clearAccountName() {
        accountName = null;
    }
}
