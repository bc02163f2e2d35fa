package com.dorrono.naoentreaki.util;

import android.content.Context;
import android.util.Log;

import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

/**
 * Records screen views and events. No analytics service can be reached here, so each hit is
 * written to the log under this class's tag, with the screen name when the context provides one.
 */
public class GoogleTrackerUtil {

    private static final String TAG = GoogleTrackerUtil.class.getSimpleName();

    public static void trackView(Context context, String... labels) {
        Log.i(TAG, "view " + screenOf(context) + " " + join(labels));
    }

    public static void trackEvent(Context context, String category, String action, String... labels) {
        Log.i(TAG, "event " + screenOf(context) + " " + category + "/" + action + " " + join(labels));
    }

    private static String screenOf(Context context) {
        return context instanceof IGoogleTracker ? ((IGoogleTracker) context).getTrackViewName() : String.valueOf(context);
    }

    private static String join(String... labels) {
        StringBuilder builder = new StringBuilder();
        for (String label : labels) {
            builder.append(builder.length() > 0 ? "," : "").append(label);
        }
        return builder.toString();
    }
}
