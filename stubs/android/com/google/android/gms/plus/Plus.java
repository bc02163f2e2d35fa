// Stand-in for Google+ sign-in's Plus: the API key for GoogleApiClient and the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class Accounts {

        private Accounts() {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccountName();
        }
    }
}
