/*
 * Reads the ANDROID_ID secure setting through the application context's content resolver and
 * returns it.
 */
package com.dorrono.naoentreaki.util;

import android.provider.Settings;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;

public class DeviceID {

    public static String getDeviceID() {
        return Settings.Secure.getString(NaoEntreAkiApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
