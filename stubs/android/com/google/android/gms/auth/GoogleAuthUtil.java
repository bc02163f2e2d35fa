// Stand-in for Google Play services' GoogleAuthUtil: hands a token for a Google account on the device.
// The token is "google:" + the account name, which the stub server accepts with provider "googleplus".
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * Throws UserRecoverableAuthException, whose intent adds a Google account, when the account is
     * not on the device.
     */
    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) return "google:" + accountName;
        }
        throw new UserRecoverableAuthException("No Google account " + accountName + " on this device",
                new Intent(Settings.ACTION_ADD_ACCOUNT)
                        .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{GOOGLE_ACCOUNT_TYPE}));
    }
}
