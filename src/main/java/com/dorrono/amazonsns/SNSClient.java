package com.dorrono.amazonsns;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static entry point for SNS push registration. Listeners are called on the thread that runs the
 * operation, which is a background thread when the work comes from registerIfNeeded.
 */
public class SNSClient {

    private static CopyOnWriteArrayList<SNSClientListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(SNSClientListener listener) {
        // Duplicates are allowed. A listener added twice is notified twice, and each remove drops
        // one occurrence.
        listeners.add(listener);
    }

    public static void removeListener(SNSClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * Check if the device supports GPS and the api required.
     *
     * @param activity The current activity.
     * @return true if the GPS is supported.
     */
    public static boolean checkPlayServices(Activity activity) {
        return SNSHelper.hasApiSupport() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Check if all requirements to subscribe and receive push notifications are finished.
     *
     * @param context The current context.
     * @return true if were performed all requirements to subscribe.
     */
    public static boolean isNotificationEnabled(Context context) {
        return SNSHelper.hasApiSupport() && Preferences.isNotificationEnabled(context);
    }

    /**
     * Register and subscribe in a background Thread task.
     *
     * @param activity The current activity.
     */
    public static void registerIfNeeded(@NonNull final Activity activity) {
        // A thread starts when no registration id is stored or notifications are enabled.
        // performRegister checks again whether registration is actually needed.
        if (SNSHelper.hasApiSupport() && (Preferences.getRegistrationId(activity) == null || Preferences.isNotificationEnabled(activity))) {
            new Thread() {
                @Override
                public void run() {
                    performRegister(activity);
                }
            }.start();
        }
    }

    /**
     * Method used to check if token from GCM is the same as in AWS.
     * It updates the arn in AWS if it's different from the GCM.
     * Should be called in a background Thread.
     *
     * @param activity    The current activity.
     * @param arn         the arn in AWS.
     * @param regid       the token to check against the endpoint.
     * @return the current endpoint's token.
     */
    public static String checkForArnUpdateAndUpdate(@NonNull Activity activity, @NonNull String arn, String regid) {
        // The Enabled attribute is set to "true" only when checkForUpdate returns true. The token
        // is fetched either way.
        if (Actions.checkForUpdate(activity, arn, regid)) {
            HashMap<String, String> attribs = new HashMap<>();
            attribs.put("Enabled", "true");
            Actions.updateEndpointArn(activity, arn, attribs);
        }
        return Actions.fetchToken(activity, arn);
    }

    /**
     * Subscribe.
     *
     * @param activity Current activity.
     * @return true if the subscription will be performed.
     */
    protected static boolean subscribe(Activity activity) {
        // Returns true when notifications were already enabled or a new subscription ARN was
        // obtained. Subscribing needs a stored endpoint ARN, so registration runs first when
        // required.
        boolean canSubscribe = false;
        if (SNSHelper.hasApiSupport()) {
            if (SNSHelper.isNecessaryRegister(activity)) {
                performRegister(activity);
            }
            // If notification is already enabled is because would already posted.
            canSubscribe = isNotificationEnabled(activity);
            if (!canSubscribe) {
                String arn = Preferences.getEndpointArn(activity);
                if (!TextUtils.isEmpty(arn)) {
                    String subscriptionArn = Actions.subscribe(activity, arn);
                    if (!TextUtils.isEmpty(subscriptionArn)) {
                        Preferences.setNotificationEnabled(activity, true);
                        // Both values are stored before listeners run, because
                        // notifyListenersWithSubscribe reads them back from Preferences.
                        Preferences.setSubscriptionArn(activity, subscriptionArn);
                        canSubscribe = true;
                        notifyListenersWithSubscribe(activity);
                    }
                }
            }
        }
        return canSubscribe;
    }

    /**
     * Unsubscribe.
     *
     * @param context Activity of the Application.
     */
    protected static boolean unsubscribe(Context context) {
        boolean hasUnsubscribeDone = false;
        if (SNSHelper.hasApiSupport()) {
            // Being already disabled counts as a successful unsubscribe.
            boolean alreadyDisabled = !isNotificationEnabled(context);
            if (!alreadyDisabled) {
                String arn = Preferences.getSubscriptionArn(context);
                // An empty stored subscription ARN gives false and leaves the enabled flag set.
                hasUnsubscribeDone = !TextUtils.isEmpty(arn) && Actions.unsubscribe(context, arn);
                if (hasUnsubscribeDone) {
                    Preferences.setNotificationEnabled(context, false);
                    Preferences.setSubscriptionArn(context, null);
                    notifyListenersWithUnsubscribe(context);
                }
            } else {
                hasUnsubscribeDone = true;
            }
        }
        return hasUnsubscribeDone;
    }

    /**
     * There are three paths. With no previous registration, the device registers on the server.
     * With an unchanged id, only the app version is saved. With a different id, the old endpoint
     * is torn down and a new one registered. If the teardown fails, nothing is registered. Listeners
     * are not told when the teardown or the registration fails.
     */
    private static void performRegister(Activity activity) {
        if (checkPlayServices(activity) && SNSHelper.isNecessaryRegister(activity)) {
            String registrationId = SNSHelper.register(activity);
            if (!TextUtils.isEmpty(registrationId)) {
                boolean canPerformServerRegister = !SNSHelper.isPreviousRegistered(activity);
                if (canPerformServerRegister) {
                    if (registerInServer(activity, registrationId) != null)
                        notifyListenersWithSubscribe(activity);
                } else {
                    String prevRegistrationId = Preferences.getRegistrationId(activity);
                    if (TextUtils.isEmpty(prevRegistrationId))
                        prevRegistrationId = "";
                    // The comparison ignores case. A missing stored id becomes "", so any new
                    // non-empty id counts as different.
                    if (prevRegistrationId.equalsIgnoreCase(registrationId)) {
                        SNSHelper.saveAppVersion(activity);
                        notifyListenersWithSubscribe(activity);
                    } else {
                        boolean unregisterInServerDone = unregisterInServer(activity);
                        if (unregisterInServerDone && registerInServer(activity, registrationId) != null) {
                            notifyListenersWithSubscribe(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * If subscribing or fetching the token fails, the new endpoint is deleted again. Preferences
     * are saved only when the endpoint, subscription and token all exist. Returns the subscription
     * ARN, or null.
     */
    private static String registerInServer(@NonNull Context context, String registrationId) {
        String subscriptionArn = null;
        String endpointArn = Actions.createPlatformEndpoint(context, registrationId);
        if (TextUtils.isEmpty(endpointArn))
            return subscriptionArn;
        else {
            // Subscribes.
            subscriptionArn = Actions.subscribe(context, endpointArn);
            if (TextUtils.isEmpty(subscriptionArn)) {
                Actions.deleteEndpoint(context, endpointArn);
                subscriptionArn = null;
            } else {
                String upToDateToken = Actions.fetchToken(context, endpointArn);
                if (TextUtils.isEmpty(upToDateToken)) {
                    Actions.deleteEndpoint(context, endpointArn);
                    subscriptionArn = null;
                } else {
                    SNSHelper.savePreferences(context, registrationId, endpointArn, subscriptionArn, upToDateToken);
                }
            }
        }
        return subscriptionArn;
    }

    /**
     * Unsubscribes first (skipped when the flag is off or no ARN is stored), then deletes the
     * endpoint. Preferences are cleared only when both succeed, so the stored ARNs remain for a
     * later attempt.
     */
    private static boolean unregisterInServer(@NonNull Context context) {
        boolean unsubscribed = !Preferences.isNotificationEnabled(context);
        if (!unsubscribed) {
            String arn = Preferences.getSubscriptionArn(context);
            unsubscribed = TextUtils.isEmpty(arn) || Actions.unsubscribe(context, arn);
        }
        if (unsubscribed) {
            String arn = Preferences.getEndpointArn(context);
            if (TextUtils.isEmpty(arn) || Actions.deleteEndpoint(context, arn)) {
                SNSHelper.cleanPreferences(context);
                return true;
            }
        }
        return false;
    }

    private static void notifyListenersWithSubscribe(Context context) {
        for (SNSClientListener listener : listeners) {
            // Values are read and decrypted again for every listener.
            listener.onSubscribe(context, Preferences.getEndpointArn(context), Preferences.getSubscriptionArn(context), Preferences.getToken(context));
        }
    }

    private static void notifyListenersWithUnsubscribe(Context context) {
        for (SNSClientListener listener : listeners) {
            listener.onUnsubscribe(context);
        }
    }
}
