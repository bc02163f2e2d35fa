/*
 * Persists small app settings through Android SharedPreferences, and gives each key its own
 * private preferences file named after the package plus that key. Authentication values are stored
 * as strings, with the Authorized object kept as Gson JSON. Onboarding and NSFW settings are
 * booleans. The rating prompt uses four keys together: an access counter, a shown flag with its
 * timestamp, and a clicked flag, which wasRaitingShown combines to decide whether the prompt is
 * due. Every write uses apply(), so saving is asynchronous but reads in the same process see the
 * new value at once.
 */
package com.dorrono.naoentreaki.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.model.Authorized;

public class PreferencesUtils {
    /**
     * Each key also serves as its file-name suffix in getSharedPreferences, so renaming a key
     * leaves values saved under the old name unreachable.
     */
    private static final String AUTHORIZED = "pref_auth_authorized";
    private static final String PROVIDER = "pref_auth_provider";
    private static final String SHOW_NSFW = "pref_show_nsfw";
    private static final String TOKEN = "pref_auth_token";
    private static final String RAITING_SHOWN = "pref_raiting_show";
    private static final String RAITING_OK = "pref_raiting_ok";
    private static final String RAITING_ACCESS_APP = "pref_raiting_access";
    private static final String RAITING_SHOWN_TIME = "pref_raiting_whenshow";
    private static final String WALKEDTHROUGH = "V2.8ac0c8c486e333e67473cd3222f180d9";

    static {
        // Runs once when the class is first loaded and writes true, so a false saved by showNSFW
        // in an earlier process is replaced at the next class load.
        PreferencesUtils.showNSFW(NaoEntreAkiApplication.getContext(), true);
    }

    public static void setToken(Context context, String token) {
        PreferencesUtils.getSharedPreferences(context, TOKEN).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return PreferencesUtils.getSharedPreferences(context, TOKEN).getString(TOKEN, null);
    }

    public static void setProvider(Context context, String provider) {
        PreferencesUtils.getSharedPreferences(context, PROVIDER).edit().putString(PROVIDER, provider).apply();
    }

    public static String getProvider(Context context) {
        return PreferencesUtils.getSharedPreferences(context, PROVIDER).getString(PROVIDER, null);
    }

    public static void setAuthorized(
            Context context,
            Authorized authorized
    ) {

        Gson gson = new Gson();
        PreferencesUtils.getSharedPreferences(context, AUTHORIZED)
                .edit().putString(AUTHORIZED, gson.toJson(authorized)).apply();
    }

    public static Authorized getAuthorized(Context context) {
        Gson gson = new Gson();
        // When nothing has been stored, the string is null and Gson returns null, so callers get
        // null rather than an empty Authorized.
        return gson.fromJson(PreferencesUtils.getSharedPreferences(context, AUTHORIZED).getString(AUTHORIZED, null), Authorized.class);
    }

    public static void setWalkedthrough(Context context, boolean walkedthrough) {
        PreferencesUtils.getSharedPreferences(context, WALKEDTHROUGH).edit().putBoolean(WALKEDTHROUGH, walkedthrough).apply();
    }

    public static boolean isWalkedthough(Context context) {
        return PreferencesUtils.getSharedPreferences(context, WALKEDTHROUGH).getBoolean(WALKEDTHROUGH, false);
    }

    /**
     * Returns false when the prompt is due. Once the user has clicked to rate, it returns true
     * from then on. Otherwise the prompt is due if it was never shown and at least 3 accesses were
     * counted, or if 7 days have passed since it was last shown.
     */
    public static boolean wasRaitingShown(Context context) {
        boolean shown = true;
        if (!PreferencesUtils.getSharedPreferences(context, RAITING_OK).getBoolean(RAITING_OK, false)) {
            if (!PreferencesUtils.getSharedPreferences(context, RAITING_SHOWN).getBoolean(RAITING_SHOWN, false)
                    && PreferencesUtils.getSharedPreferences(context, RAITING_ACCESS_APP).getInt(RAITING_ACCESS_APP, 0) >= 3) {
                shown = false;
            } else {
                // If no timestamp is stored, the default of now makes it read as just shown, so a
                // never-shown prompt with fewer than 3 accesses stays hidden. 7*24*60*60*1000 is
                // 604,800,000 ms, which fits in an int. Example: shown at T and checked at T plus
                // 8 days gives T plus 7 days <= now, so the prompt is due again.
                long weekAfterShown = PreferencesUtils.getSharedPreferences(context, RAITING_SHOWN_TIME).getLong(RAITING_SHOWN_TIME, System.currentTimeMillis()) + (7 * 24 * 60 * 60 * 1000);
                if (weekAfterShown <= System.currentTimeMillis()) {
                    shown = false;
                }
            }
        }
        return shown;
    }
    /**
     * Adds time to the stored count instead of replacing it; a stored 2 plus 1 gives 3, which
     * reaches the threshold in wasRaitingShown.
     */
    public static void setRaitingAccessApp(Context context, int time){
        PreferencesUtils.getSharedPreferences(context, RAITING_ACCESS_APP).edit().putInt(RAITING_ACCESS_APP, PreferencesUtils.getSharedPreferences(context, RAITING_ACCESS_APP).getInt(RAITING_ACCESS_APP, 0) + time).apply();
    }
    public static void setRaitingShown(Context context) {
        PreferencesUtils.getSharedPreferences(context, RAITING_SHOWN).edit().putBoolean(RAITING_SHOWN, true).apply();
        // The timestamp is saved in its own file and starts the 7-day wait checked by
        // wasRaitingShown.
        PreferencesUtils.getSharedPreferences(context, RAITING_SHOWN_TIME).edit().putLong(RAITING_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    public static void setRaitingClicked(Context context, boolean clicked) {
        PreferencesUtils.getSharedPreferences(context, RAITING_OK).edit().putBoolean(RAITING_OK, clicked).apply();
    }

    public static boolean shouldShowNSFW(Context context) {
        // Returns true when no value has been stored.
        return PreferencesUtils.getSharedPreferences(context, SHOW_NSFW).getBoolean(PreferencesUtils.SHOW_NSFW, true);
    }

    public static void showNSFW(Context context, boolean value) {
        PreferencesUtils.getSharedPreferences(context, SHOW_NSFW).edit().putBoolean(SHOW_NSFW, value).apply();
    }

    private static SharedPreferences getSharedPreferences(
            Context context,
            String key
    ) {

        // MODE_PRIVATE limits the file to this app; the key pref_auth_token, for example, maps to
        // the file "<package>.pref_auth_token".
        return context.getSharedPreferences(context.getPackageName() + "." + key, Context.MODE_PRIVATE);
    }

}
