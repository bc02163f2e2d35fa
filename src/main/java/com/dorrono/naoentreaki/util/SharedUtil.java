/*
 * Keeps static flags for four sharing apps. All flags are false until analyseSharedApps runs, and
 * they keep their values until it runs again. The getters only read these flags, and getPackage
 * exposes the same package list by index so callers can map a position to a package name.
 */
package com.dorrono.naoentreaki.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Detects which sharing apps are installed on the device.
 */
public class SharedUtil {
    private static boolean mHasGooglePlus;
    private static boolean mHasFacebook;
    private static boolean mHasTwitter;
    private static boolean mHasWhatsapp;
    private static final String[] mPackagesArray = new String[]{"com.facebook.katana", "com.google.android.apps.plus", "com.twitter.android", "com.whatsapp"};

    public static boolean hasFacebook() {
        return mHasFacebook;
    }

    public static boolean hasGooglePlus() {
        return mHasGooglePlus;
    }

    public static boolean hasTwitter() {
        return mHasTwitter;
    }

    public static boolean hasWhatsapp() {
        return mHasWhatsapp;
    }

    public static void analyseSharedApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        boolean installed;
        // The array position drives the switch: index 0 sets the hasFacebook flag, 1
        // hasGooglePlus, 2 hasTwitter and 3 hasWhatsapp, so reordering mPackagesArray without
        // changing the cases assigns results to the wrong flags.
        for (int i = 0; i < mPackagesArray.length; i++) {
            installed = false;
            try {
                // A package that is not installed throws here, leaving installed false; the
                // exception is only logged.
                pm.getPackageInfo(mPackagesArray[i], PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception e) {
                Log.e(SharedUtil.class.getSimpleName(), e.getMessage());
            }

            switch (i) {
                case 0:
                    SharedUtil.mHasFacebook = installed;
                    break;
                case 1:
                    SharedUtil.mHasGooglePlus = installed;
                    break;
                case 2:
                    SharedUtil.mHasTwitter = installed;
                    break;
                case 3:
                    SharedUtil.mHasWhatsapp = installed;
                    break;
            }
        }
    }

    public static String getPackage(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return mPackagesArray[position];
    }
}
