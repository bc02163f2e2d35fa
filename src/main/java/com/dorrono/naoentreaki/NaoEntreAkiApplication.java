/*
 * Process-wide Android Application that owns static state the rest of the app reads through static
 * getters: the application context, host strings built lazily from resources, an OkHttp cache,
 * report reasons and an observable topics list. onCreate must run first, because the preference
 * and host getters all read getContext(). At startup it fetches top topics, which fill mTopicsList
 * and the update control. It also fetches report reasons when an authorization is stored, and
 * setAuthorized fetches them again once a user signs in. Login, token, provider and NSFW flags
 * live in PreferencesUtils rather than in fields here.
 */
package com.dorrono.naoentreaki;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.dorrono.naoentreaki.businesses.ReportBusiness;
import com.dorrono.naoentreaki.businesses.TopicBusiness;
import com.dorrono.naoentreaki.model.AppUpdateControl;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.ListTopic;
import com.dorrono.naoentreaki.model.Reason;
import com.dorrono.naoentreaki.model.Topic;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.PreferencesUtils;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.SharedUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;
import com.squareup.okhttp.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NaoEntreAkiApplication extends MultiDexApplication implements IGoogleTracker {

    /**
     * Passed to OkHttp's Cache as its maximum size in bytes, so the response cache holds at most
     * 1024 bytes.
     */
    private static final int CACHE_SIZE = 1024;
    /**
     * Appended as a path segment to the API and image hosts, giving the resource value plus "/v1".
     */
    private static final String CURRENT_API_VERSION = "v1";

    /**
     * Assigned in onCreate and null until then, so the static getters that call
     * getContext().getResources() would throw NullPointerException if used before the application
     * is created.
     */
    private static Context mAppContext = null;
    private static Application mApp;

    /**
     * These host strings are read from string resources on first use and then cached for the life
     * of the process.
     */
    private static String mApiHost;
    private static String mImageHost;
    private static String mHost;
    private static String mVideoHostApi;
    private static String mVideoToken;
    /**
     * Filled asynchronously by listReasons and stays null or empty until that request succeeds.
     */
    private static List<Reason> mReportReasons;

    /**
     * Created once in onCreate and reused; the topics callback clears and refills this same
     * instance so registered observers see each change.
     */
    private static ObservableArrayList<Topic> mTopicsList;
    private static Cache mCache;

    /**
     * Update info from the last successful topics response; while it is null, both update checks
     * return false.
     */
    private static AppUpdateControl mAppUpdateControl;

    public static Application getInstance() {
        return mApp;
    }

    public static Context getContext() {
        return mAppContext;
    }

    /**
     * Built on the first call from the api_host resource plus "/v1", then reused; this requires
     * onCreate to have run.
     */
    public static String getApiHost() {
        if (mApiHost == null) {
            mApiHost = getContext().getResources().getString(R.string.api_host) + "/" + CURRENT_API_VERSION;
        }

        return mApiHost;
    }

    public static String getImageHost() {
        if (mImageHost == null) {
            mImageHost = getContext().getResources().getString(R.string.image_host) + "/" + CURRENT_API_VERSION;
        }

        return mImageHost;
    }

    public static String getHost() {
        if (mHost == null) {
            mHost = getContext().getResources().getString(R.string.host);
        }

        return mHost;
    }

    public static String getVideoHostApi() {
        if(mVideoHostApi == null) {
            mVideoHostApi = getContext().getResources().getString(R.string.video_host_api);
        }

        return mVideoHostApi;
    }

    public static String getVideoToken() {
        if(mVideoToken == null) {
            mVideoToken = getContext().getResources().getString(R.string.video_token);
        }

        return mVideoToken;
    }

    /**
     * The first call creates a cache in a new random-UUID directory under java.io.tmpdir, so each
     * process start uses a fresh directory. If construction throws, the trace is printed, null is
     * returned and the next call tries again.
     */
    public static Cache getCache() {

        if (mCache == null) {
            try {

                mCache = new Cache(new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString()), CACHE_SIZE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mCache;
    }

    /**
     * Never returns null: before listReasons succeeds, or if it delivered null, an empty list is
     * created and stored. A later success replaces the list object rather than filling it, so
     * callers still holding the old list won't see the reasons.
     */
    public static List<Reason> getReportReasons() {

        if (mReportReasons == null) {
            mReportReasons = new ArrayList<>();
        }

        return mReportReasons;
    }

    public static Authorized getAuthorized() {
        return PreferencesUtils.getAuthorized(getContext());
    }

    /**
     * Persists the authorization, then fetches report reasons when it is non-null and no reasons
     * are loaded yet; passing null stores it and skips the fetch.
     */
    public static void setAuthorized(Authorized authorized) {

        PreferencesUtils.setAuthorized(getContext(), authorized);

        if (authorized != null && (mReportReasons == null || mReportReasons.size() <= 0)) {
            listReasons();
        }
    }

    /**
     * Attaches the user to the stored authorization, or to a new one when none is stored, and
     * saves it through setAuthorized, which may trigger the reasons fetch.
     */
    public static void updateUser(User user) {
        Authorized authorized = getAuthorized() != null ? getAuthorized().setUser(user) : new Authorized().setUser(user);
        setAuthorized(authorized);
    }

    /**
     * Same test as getAuthorized() != null: being logged in means an authorization is stored in
     * preferences.
     */
    public static boolean isLogged() {
        return PreferencesUtils.getAuthorized(getContext()) != null;
    }

    /**
     * True only when a stored authorization has a user and that user reports isValid().
     */
    public static boolean userIsValid() {
        return getAuthorized() != null && getAuthorized().getUser() != null && getAuthorized().getUser().isValid();
    }

    public static String getToken() {
        return PreferencesUtils.getToken(getContext());
    }

    public static void setToken(String token) {
        PreferencesUtils.setToken(getContext(), token);
    }

    public static String getProvider() {
        return PreferencesUtils.getProvider(getContext());
    }

    public static void setProvider(String provider) {
        PreferencesUtils.setProvider(getContext(), provider);
    }

    public static ObservableArrayList<Topic> getTopics() {
        return mTopicsList;
    }

    /**
     * Adds the observer to the shared topics list; before onCreate the list is null and the call
     * is silently dropped, so observers must register afterwards.
     */
    public static void registerTopicsObserver(ObservableList.OnListChangedCallback<ObservableArrayList<Topic>> topicsObserver) {
        if (mTopicsList != null) {
            mTopicsList.addOnListChangedCallback(topicsObserver);
        }
    }

    /**
     * True when the server sent an app version that differs, ignoring case, from "1.3.8": for
     * example "1.4.0" gives true, while "1.3.8" or an empty version gives false.
     */
    public static boolean shouldUpdate() {
        return mAppUpdateControl != null && !TextUtils.isEmpty(mAppUpdateControl.getAppVersion()) && !mAppUpdateControl.getAppVersion().equalsIgnoreCase("1.3.8");
    }

    /**
     * Reads the flag from the same update control, so it is false until topics have loaded.
     */
    public static boolean isMandatoryUpdate() {
        return mAppUpdateControl != null && mAppUpdateControl.isMandatoryUpdate();
    }

    public static boolean shouldShowNSFW() {
        return PreferencesUtils.shouldShowNSFW(getContext());
    }

    public static void showNSFW(boolean showNSFW) {
        PreferencesUtils.showNSFW(getContext(), showNSFW);
    }

    private static void getTopicsList() {

        TopicBusiness.getInstance().listTopTopics(new Callback<ListTopic>() {
            @Override
            public void success(ListTopic listTopic, Response response) {

                // Any success clears the list, even an empty one. A response without topics
                // therefore leaves observers with an empty list and keeps the previous update
                // control.
                if (mTopicsList != null) {
                    mTopicsList.clear();

                    if (listTopic != null && listTopic.getTopics() != null) {
                        mTopicsList.addAll(listTopic.getTopics());
                        mAppUpdateControl = listTopic.getUpdateControl();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list keeps whatever it held and the error is recorded as a
                // tracker event.
                GoogleTrackerUtil.trackEvent(mAppContext, "error", "get_topics", ResponseUtil.getErrorLog(error));
            }
        });
    }

    private static void listReasons() {

        // Dereferences getAuthorized(), so both callers first check that an authorization exists.
        ReportBusiness.getInstance().listReasons(getAuthorized().getAuth(), new Callback<List<Reason>>() {
            @Override
            public void success(List<Reason> reasons, Response response) {
                // Replaces the list object outright instead of adding to the existing one.
                mReportReasons = reasons;
            }

            @Override
            public void failure(RetrofitError error) {
                GoogleTrackerUtil.trackEvent(mAppContext, "error", "get_reasons", ResponseUtil.getErrorLog(error));
            }
        });
    }

    /**
     * Both branches enable downsampling; the logging branch also attaches a request logging
     * listener and lets FLog print only ERROR and above.
     */
    private static void initializeFresco(boolean enableLog) {

        if(enableLog) {

            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());

            Fresco.initialize(mAppContext,
                    ImagePipelineConfig.newBuilder(mAppContext)
                            .setRequestListeners(listeners)
                            .setDownsampleEnabled(true)
                            .build());

            FLog.setMinimumLoggingLevel(FLog.ERROR);
        }
        else {
            Fresco.initialize(mAppContext,
                    ImagePipelineConfig.newBuilder(mAppContext)
                            .setDownsampleEnabled(true)
                            .build());

        }

    }

    /**
     * Order matters here. mApp and mAppContext are assigned before anything that calls
     * getContext(). mTopicsList is created before getTopicsList so the success callback has a list
     * to fill instead of discarding the result.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;
        mAppContext = getApplicationContext();
        mTopicsList = new ObservableArrayList<>();

        getTopicsList();

        if(isLogged()) {
            listReasons();
        }

        SharedUtil.analyseSharedApps(mAppContext);
        PreferencesUtils.setRaitingAccessApp(mAppContext, 1);

        // Fresco is always started with request logging enabled on this path.
        initializeFresco(true);

        //comscore
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId(getResources().getString(R.string.comscore_customer_c2))
                .publisherSecret(getResources().getString(R.string.comscore_publisher_secret))
                .applicationName(getResources().getString(R.string.app_name))
                .build();

        // comScore receives a publisher configuration built from string resources and is then
        // started with this application.
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.start(this);
    }

    /**
     * Name this component reports through IGoogleTracker.
     */
    @Override
    public String getTrackViewName() {
        return "NEAKIApplication";
    }

    /**
     * When the UI is hidden (TRIM_MEMORY_UI_HIDDEN), the NSFW preference is set back to true, so
     * shouldShowNSFW() returns true after the user leaves the app.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            PreferencesUtils.showNSFW(getContext(), true);
        }
    }

}
