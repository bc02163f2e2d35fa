/*
 * Persists push-registration state with one value per SharedPreferences file, and wraps the
 * registration id, endpoint ARN and subscription ARN in Base64, then DES, then Base64 again. Each
 * getter and setter first resolves its file through getSharedPreferences, whose name joins the
 * package name, Attributes.getVersion and the value's constant, then reads or writes the entry
 * under that same constant. String setters run encryptString before a synchronous commit, and the
 * matching getters run decryptString, which turns a missing entry or any failure into null. Values
 * written under one Attributes.getVersion result are not seen when it returns another.
 */
package com.dorrono.amazonsns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Preferences {
    /**
     * Key material for both directions; KEY.getBytes() on these eight ASCII characters gives the
     * eight bytes a DES key uses.
     */
    private static final String KEY = "t#H@G&5?";
    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "DES";

    /**
     * Each of these constants serves twice: as the last part of its preferences file name and as
     * the entry key inside that file.
     */
    private static final String REGISTRARION_ID = "yAZaTr*nUha-u5ug8H*=rUkE_4";
    private static final String REGISTERED_APP_VERSION = "zaCH6B6a-rAfaf?uCuB#";
    private static final String NOTIFICATION_ENABLED = "VAwE*hET7exebREq";
    private static final String SUBSCRIPTION_ARN = "vaza2eph+n+7U!r!phux$webra$Ebr@p";
    private static final String ENDPOINT_ARN = "_@thane" + "pheC-u56" + "6d-2ej" + "7wr5br" + "ecrus";
    /**
     * Unlike the id and ARN values, the token is stored and returned exactly as given, without
     * encryptString or decryptString.
     */
    private static final String TOKEN = "ajeihsYmasQks+!mfpk=@3fk3_2";

    protected static String getEndpointArn(Context context) {
        String encrypted = getSharedPreferences(context, ENDPOINT_ARN).getString(ENDPOINT_ARN, null);
        return decryptString(encrypted);
    }

    protected static void setEndpointArn(Context context, String endpointArn) {
        getSharedPreferences(context, ENDPOINT_ARN).edit().putString(ENDPOINT_ARN, encryptString(endpointArn)).commit();
    }

    /**
     * Defaults to false when nothing has been committed under the current file name.
     */
    protected static boolean isNotificationEnabled(Context context) {
        return getSharedPreferences(context, NOTIFICATION_ENABLED).getBoolean(NOTIFICATION_ENABLED, false);
    }

    protected static void setNotificationEnabled(Context context, boolean enabled) {
        getSharedPreferences(context, NOTIFICATION_ENABLED).edit().putBoolean(NOTIFICATION_ENABLED, enabled).commit();
    }

    /**
     * Returns 0 when no version has been saved under the current file name.
     */
    protected static int getRegisteredAppVersion(Context context) {
        return getSharedPreferences(context, REGISTERED_APP_VERSION).getInt(REGISTERED_APP_VERSION, 0);
    }

    protected static void setRegisteredAppVersion(Context context, int version) {
        getSharedPreferences(context, REGISTERED_APP_VERSION).edit().putInt(REGISTERED_APP_VERSION, version).commit();
    }

    protected static String getRegistrationId(Context context) {
        String encrypted = getSharedPreferences(context, REGISTRARION_ID).getString(REGISTRARION_ID, null);
        return decryptString(encrypted);
    }

    protected static void setRegistrationId(Context context, String registrationId) {
        String encrypted = encryptString(registrationId);
        getSharedPreferences(context, REGISTRARION_ID).edit().putString(REGISTRARION_ID, encrypted).commit();
    }

    protected static String getSubscriptionArn(Context context) {
        String encrypted = getSharedPreferences(context, SUBSCRIPTION_ARN).getString(SUBSCRIPTION_ARN, null);
        return decryptString(encrypted);
    }

    /**
     * encryptString(null) returns null, and putString with null removes the entry, so clearing the
     * subscription ARN makes getSubscriptionArn return null.
     */
    protected static void setSubscriptionArn(Context context, String subscriptionArn) {
        String encrypted = encryptString(subscriptionArn);
        getSharedPreferences(context, SUBSCRIPTION_ARN).edit().putString(SUBSCRIPTION_ARN, encrypted).commit();
    }

    protected static String getToken(Context context) {
        return getSharedPreferences(context, TOKEN).getString(TOKEN, null);
    }

    protected static void setToken(Context context, String token) {
        getSharedPreferences(context, TOKEN).edit().putString(TOKEN, token).commit();
    }

    /**
     * Reverses encryptString by Base64-decoding the stored text, DES-decrypting it, then
     * Base64-decoding the result; null input, malformed Base64, a key mismatch or bad padding all
     * end in the catch and yield null.
     */
    private static String decryptString(String str) {
        String result = null;
        try {
            if (str != null) {
                Cipher desCipher = Cipher.getInstance(ALGORITHM);
                SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
                desCipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] bytesToDecrypt = Base64.decode(str.getBytes(), Base64.DEFAULT);
                byte[] decryptedBytes = desCipher.doFinal(bytesToDecrypt);
                String decryptedString = new String(decryptedBytes);
                // The decrypted bytes are the Base64 text made in encryptString, so this second
                // decode is needed to recover the caller's value.
                result = new String(Base64.decode(decryptedString, Base64.DEFAULT));
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Base64-encodes the input, DES-encrypts that text and Base64-encodes the ciphertext so it
     * fits in a string preference; returns null for null input or when any step throws.
     */
    @SuppressLint("TrulyRandom")
    private static String encryptString(String str) {
        String result = null;
        try {
            if (str != null) {
                byte[] b64 = Base64.encode(str.getBytes(), Base64.DEFAULT);
                String encodedString = new String(b64, CHARSET);
                SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                byte[] plainTextBytes = cipher.doFinal(encodedString.getBytes());
                result = Base64.encodeToString(plainTextBytes, Base64.DEFAULT);
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Gives every value its own private preferences file; for package "a.b", a version result V
     * and constant K, the file is named "a.b.V.K".
     */
    private static SharedPreferences getSharedPreferences(Context context, String key) {
        String packageName = context.getPackageName();
        // Falls back to a fixed name when the context reports an empty or null package name, so
        // the file name never starts with "null." or ".".
        if (TextUtils.isEmpty(packageName))
            packageName = "com.dorrono.amazon.sns";
        String preferenceKey = packageName + "." + versionedKey(context, key);
        return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    }

    private static String versionedKey(Context context, String key) {
        return Attributes.getVersion(context) + "." + key;
    }
}
