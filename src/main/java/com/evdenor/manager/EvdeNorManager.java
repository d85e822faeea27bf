package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdenor.manager.tasks.EvdeNorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Entry point of the EvdeNor SDK: device registration, user id, categories and events
 */
public final class EvdeNorManager {

    /**
     * Result-extras key of a push broadcast that tells the SDK how the push was handled
     */
    public static final String PUSH_STATUS = "evdeNorPushStatus";

    /**
     * PUSH_STATUS value set when the app has handled the push itself
     */
    public static final int PUSH_HANDLED_IN_APP = 1;

    private static final String PREFS_NAME = "com.evdenor.manager";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_CATEGORIES = "categories";

    static boolean sLoggingEnabled;
    static int sLogLevel = Log.INFO;

    private static EvdeNorManager INSTANCE;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private EvdeNorListener mListener;

    private EvdeNorManager(Context applicationContext) {
        mContext = applicationContext;
        mPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PIOConfigurationManager.INSTANCE.init(applicationContext);
        PIOEngagementRequestManager.getInstance().init(applicationContext);
    }

    /**
     * Retrieves the manager of the application the context belongs to
     * @param context any context of the app
     * @return EvdeNorManager the SDK instance
     */
    public static synchronized EvdeNorManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (INSTANCE == null || INSTANCE.mContext != applicationContext) {
            INSTANCE = new EvdeNorManager(applicationContext);
        }
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        sLoggingEnabled = loggingEnabled;
    }

    /**
     * @param logLevel the lowest android.util.Log level that is logged
     */
    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public void overwriteAccountToken(String accountToken) {
        PIOConfigurationManager.INSTANCE.setAccountToken(accountToken);
    }

    public void overwriteApiKey(String apiKey) {
        PIOConfigurationManager.INSTANCE.setApiKey(apiKey);
    }

    /**
     * Sets the listener told of the outcome of each registration; null removes it
     */
    public void registerEvdeNorListener(EvdeNorListener listener) {
        mListener = listener;
    }

    /**
     * Registers the device, with its push token, user id and categories, with the API
     */
    public void ensureRegistration() {
        mContext.startService(new Intent(mContext, PIOGCMRegistrationIntentService.class));
    }

    /**
     * Keeps the user id, which goes with this and every later registration
     */
    public void registerUserId(String userId) {
        mPreferences.edit().putString(KEY_USER_ID, userId).commit();
        ensureRegistration();
    }

    String getUserId() {
        return mPreferences.getString(KEY_USER_ID, null);
    }

    public List<String> getRegisteredCategories() {
        return new ArrayList<>(mPreferences.getStringSet(KEY_CATEGORIES, new TreeSet<String>()));
    }

    public void registerCategory(String category) {
        Set<String> categories = new TreeSet<>(getRegisteredCategories());
        categories.add(category);
        mPreferences.edit().putStringSet(KEY_CATEGORIES, categories).commit();
        ensureRegistration();
    }

    public void unregisterCategory(String category) {
        Set<String> categories = new TreeSet<>(getRegisteredCategories());
        categories.remove(category);
        mPreferences.edit().putStringSet(KEY_CATEGORIES, categories).commit();
        ensureRegistration();
    }

    /**
     * The device id, made on first use and kept
     */
    public String getUUID() {
        String uuid = mPreferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * Posts an event for this device to the engagement API
     */
    public void trackEvent(String eventName) {
        PIOLogger.d("EvdeNorM tE " + eventName);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("api_key", PIOConfigurationManager.INSTANCE.getApiKey());
        requestParams.put("account_token", PIOConfigurationManager.INSTANCE.getAccountToken());
        requestParams.put("device_id", getUUID());
        requestParams.put("event", eventName);
        PIOEngagementRequestManager.getInstance().sendRequest(requestParams);
    }

    /**
     * Tells the listener the outcome of a registration
     * @param error null on success, else the reason it failed
     */
    void onRegistrationResult(String error) {
        if (mListener == null) {
            return;
        }
        if (error == null) {
            mListener.onEvdeNorSuccess();
        } else {
            mListener.onEvdeNorError(error);
        }
    }
}
