/*
 * Forwards the post id from each refresh broadcast to every registered fragment, which does the
 * actual removal.
 */
package com.dorrono.naoentreaki.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrono.naoentreaki.ui.fragments.RefreshableFragment;

/**
 * Receives the removal of a post and removes it from the fragments
 */
public class RefreshRequestBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_REFRESH = "com.dorrono.naoentreaki.RRBR.ACTION_REFRESH";
    /**
     * Extra key for the id of the post to drop; if the intent lacks it, each fragment's remove
     * receives null.
     */
    public static final String POST_ID = "com.dorrono.naoentreaki.POST_ID";

    private final RefreshableFragment[] fragments;

    public RefreshRequestBroadcastReceiver(final RefreshableFragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for( RefreshableFragment fragment : fragments){
            fragment.remove(intent.getStringExtra(POST_ID) );
        }

    }
}
