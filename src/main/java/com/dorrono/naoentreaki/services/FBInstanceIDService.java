/*
 * Handles Firebase instance ID token refreshes by fetching the current token and logging it at
 * info level; nothing here stores or sends it.
 */
package com.dorrono.naoentreaki.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FBInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i(getClass().getCanonicalName(), token);
    }
}
