package com.norrera.cordova;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.tasks.EvdeNorListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova wrapper for push.io
 */
public final class OpenSkyEvdeNorPlugin extends CordovaPlugin implements EvdeNorListener {
    /** Prefix for keys found in config.xml */
    static final String CONFIG_PREFIX = "com.norrera";

    static final String ACCOUNT_TOKEN_CONFIG_KEY = "com.norrera.push_io.account_token";
    static final String DEVELOPMENT_API_CONFIG_KEY = "com.norrera.push_io.api_key.android_development";
    static final String PRODUCTION_API_CONFIG_KEY = "com.norrera.push_io.api_key.android_production";
    static final String SMALL_ICON_CONFIG_KEY = "com.norrera.push_io.icons.android_small";
    static final String LARGE_ICON_CONFIG_KEY = "com.norrera.push_io.icons.android_large";
    static final String IN_PRODUCTION_CONFIG_KEY = "com.norrera.push_io.in_production";

    /** Indicates that a push notification was received */
    static final String NOTIFICATION_RECEIVED_EVENT = "openSkyEvdeNorPlugin.notificationReceived";
    /** Indicates that device registration was successful */
    static final String REGISTRATION_EVENT = "openSkyEvdeNorPlugin.deviceRegistration";

    /** Callback used to send events from this plugin */
    private CallbackContext listenerCallback = null;

    /** Configuration for this plugin */
    private PluginConfig pluginConfig;

    /** The push.io SDK instance */
    private EvdeNorManager evdeNorManager;

    /**
     * Broadcast receiver for incoming push notifications.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Filter limiting broadcast receiver scope.
     */
    private IntentFilter intentFilter =
            new IntentFilter("com.google.android.c2dm.intent.RECEIVE");

    /**
     * Permission a broadcaster must hold for its push intents to reach the receiver.
     */
    private static final String C2DM_SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

    /**
     * Captures the Intent that launched from a push notification click if the app was not already
     * in the foreground.
     */
    private Intent launchIntent = null;


    /**
     * Executes when all plugins have been loaded by Cordova; bootstraps the push.io mechanism.
     */
    protected void pluginInitialize() {
        initializeEvdeNor();
    }

    /**
     * Executes when the app is paused; we unregister from intent receipt to favor on-click
     * notification replay with the intent.
     *
     * @param multitasking {@code true} if multitasking is enabled
     */
    public void onPause(final boolean multitasking) {
        super.onPause(multitasking);
        // While paused nothing intercepts the broadcast, so pushes carry on to other receivers; a
        // later click on such a notification comes back as the activity intent that onResume picks
        // up.
        cordova.getActivity().unregisterReceiver(receiver);
    }

    /**
     * Executes when the Cordova activity resumes.  We keep an eye out for a push notification
     * that's waiting for the app to load before it can fire.
     *
     * @param multitasking {@code true} if multitasking is enabled
     */
    public void onResume(final boolean multitasking) {
        super.onResume(multitasking);
        // Only broadcasters holding the C2DM SEND permission can deliver to this receiver while
        // the activity is in the foreground.
        cordova.getActivity().registerReceiver(receiver, intentFilter, C2DM_SEND_PERMISSION, null);

        Intent intent = cordova.getActivity().getIntent();
        // Any action containing ".NOTIFICATIONPRESSED" matches, whatever its prefix.
        if (intent != null &&
            intent.getAction() != null &&
            intent.getAction().contains(".NOTIFICATIONPRESSED")) {
                // getIntent returns the same Intent on every resume until it is replaced, so this
                // flag stops one notification click from being captured again on each later
                // resume.
                boolean consumed = intent.getBooleanExtra("opensky-evdenor-consumed", false);
                if (!consumed) {
                    intent.putExtra("opensky-evdenor-consumed", true);
                    launchIntent = intent;
                }
        }
    }

    /**
     * Initializes the push.io infrastructure.
     */
    private void initializeEvdeNor() {
        EvdeNorManager.setLoggingEnabled(true);
        EvdeNorManager.setLogLevel(Log.VERBOSE);
        evdeNorManager = EvdeNorManager.getInstance(cordova.getActivity());
        PluginConfig config = getPluginConfig(cordova.getActivity());

        // A missing key passes the default string straight to the SDK. No error is raised here.
        final String accountToken = config.getString(ACCOUNT_TOKEN_CONFIG_KEY, "");
        evdeNorManager.overwriteAccountToken(accountToken);

        // Boolean.parseBoolean is true only for "true" in any case, so a missing key or any other
        // value selects the development API key.
        final boolean inProduction = config.getBoolean(IN_PRODUCTION_CONFIG_KEY, false);
        final String apiKey;
        if (inProduction) {
            LOG.d(getClass().getSimpleName(), "Push.io: Configuring for production push notifications.");
            apiKey = config.getString(PRODUCTION_API_CONFIG_KEY, "");
        } else {
            LOG.d(getClass().getSimpleName(), "Push.io: Configuring for development push notifications.");
            apiKey = config.getString(DEVELOPMENT_API_CONFIG_KEY, "");
        }
        evdeNorManager.overwriteApiKey(apiKey);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // capture the notification
                Bundle extras = receiver.getResultExtras(true);
                // The result extras tell the push.io SDK this push was handled in the app, and
                // aborting stops this ordered broadcast from reaching later receivers. Both happen
                // before handleReceive so the push is claimed even if forwarding to JS fails.
                extras.putInt(EvdeNorManager.PUSH_STATUS, EvdeNorManager.PUSH_HANDLED_IN_APP);
                receiver.setResultExtras(extras);
                receiver.abortBroadcast();
                handleReceive(intent);
            }
        };
        // The receiver is registered here as well as in onResume, so pushes are intercepted as
        // soon as the plugin initializes.
        cordova.getActivity().registerReceiver(receiver, intentFilter, C2DM_SEND_PERMISSION, null);
    }

    /**
     * Execute a native function called from JavaScript to enable push notification receipt.
     */
    public synchronized boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for a null or unknown action, which Cordova reports to JS as an invalid
        // action. Known actions return true even when they fail, because the error has already
        // been sent through the callback.
        boolean callbackInvoked = false;

        //Push.io setup
        if (action != null) {
            if (action.equals("registerListener")) {
                try {
                    // Replaces any earlier listener; only the most recent callback receives
                    // events.
                    registerListener(callbackContext);
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in registerListener(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("setEvdeNorUserID")) {
                try {
                    setEvdeNorUserID(args, callbackContext);                                 //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in setEvdeNorUserID(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("registerEvdeNor")) {
                try {
                    registerEvdeNor(callbackContext);                                    //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in registerEvdeNor(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("getLaunchNotificationData")) {
                try {
                    getLaunchNotificationData(args, callbackContext);                   //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in getLaunchNotificationData(): " +
                            e.getMessage());
                }
                callbackInvoked = true;

            //Push Notification Preferences
            } else if (action.equals("getPushNotificationPreferences")) {
                try {
                    getPushNotificationPreferences(callbackContext);                    //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in getPushNotificationPreferences(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("openAndroidNotificationPreferences")) {
                try {
                    openAndroidNotificationPreferences(callbackContext);                //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in openAndroidNotificationPreferences(): " +
                            e.getMessage());
                }
                callbackInvoked = true;

            //push.io Categories
            } else if (action.equals("getCategories")) {
                try {
                    getCategories(callbackContext);             //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in getCategories(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("registerCategory")) {
                try {
                    registerCategory(args, callbackContext);    //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in registerCategory(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            } else if (action.equals("unregisterCategory")) {
                try {
                    unregisterCategory(args, callbackContext);  //callback.success() for this method
                }
                catch (final Exception e) {
                    callbackContext.error("OpenSkyEvdeNorPlugin uncaught exception in unregisterCategory(): " +
                            e.getMessage());
                }
                callbackInvoked = true;
            }
        }

        return callbackInvoked;
    }

    /**
     * Assigns a callback to notify JS of asynchronous events.  Note as only one callback is
     * currently supported, it must be invoked before a notification is received or it will not WAI
     */
    private synchronized void registerListener(final CallbackContext callbackContext) throws JSONException {
        // we save the callback context so it can be used by notifyListener() to send info to the
        // cordova JS side
        listenerCallback = callbackContext;
    }

    /**
     * Sets the current user
     */
    private synchronized void setEvdeNorUserID(final JSONArray args, final CallbackContext callback) throws JSONException {
        // A missing or non-string argument throws JSONException here, and execute turns it into an
        // error callback.
        final String userID = args.getString(0);
        evdeNorManager.registerUserId(userID);
        LOG.d(getClass().getSimpleName(), "Push.io: registerUserID completed successfully for user ID: " + userID);
        callback.success();
    }

    /**
     * Enables push.io receipt on the device
     */
    private synchronized void registerEvdeNor(final CallbackContext callback) {
        evdeNorManager.registerEvdeNorListener(this);

        evdeNorManager.ensureRegistration();
        LOG.d(getClass().getSimpleName(), "Push.io: registerEvdeNor completed successfully.");
        // Success is reported before the SDK finishes registering. The outcome arrives later
        // through onEvdeNorSuccess as REGISTRATION_EVENT, or is only logged by onEvdeNorError.
        callback.success();
    }

    /**
     * Grabs the push notification data that launched the app if it's waiting for us, then
     * clears it if requested.  The data is passed to the callback, or nothing if there is none.
     */
    private synchronized void getLaunchNotificationData(final JSONArray args, final CallbackContext callback) throws JSONException {
        final boolean shouldClear = args.getBoolean(0);
        // The intent is copied before any clearing so it is still returned on the call that clears
        // it; without clearing, every later call returns the same data.
        Intent localLaunchIntent = launchIntent;
        if (shouldClear) {
            launchIntent = null;
        }

        if (localLaunchIntent == null) {
            callback.success();
        } else {
            final Map<String, Object> resultMap = new HashMap<String, Object>();

            // Every extra is copied, including the consumed flag set in onResume, so JS sees that
            // key too.
            for (final String extraKey : localLaunchIntent.getExtras().keySet()) {
                resultMap.put(extraKey, localLaunchIntent.getExtras().get(extraKey));
            }
            final JSONObject eventData = new JSONObject(resultMap);

            callback.success(eventData);
        }
    }

    /**
     * Obtains state information about push notification preferences on the current platform.  For
     * Android, alerts, sounds and badges are all reported from whether notifications are enabled
     * for the app.
     */
    private synchronized void getPushNotificationPreferences(final CallbackContext callback) {
        final Context context = cordova.getActivity().getApplicationContext();
        boolean allowsNotifications = NotificationManagerCompat.from(context).areNotificationsEnabled();

        final Map<String, Object> nestedResultMap = new HashMap<String, Object>();
        // Always true on Android. The three allow flags all copy the single app-wide
        // notifications-enabled state.
        nestedResultMap.put("hasRegistered", true);
        nestedResultMap.put("allowsAlerts", allowsNotifications);
        nestedResultMap.put("allowsSounds", allowsNotifications);
        nestedResultMap.put("allowsBadges", allowsNotifications);

        final Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("android", nestedResultMap);

        final JSONObject eventData = new JSONObject(resultMap);
        callback.success(eventData);
    }

    /**
     * Opens Android notification settings for the app.  Not supported on iOS.
     *
     * JavaScript method: openAndroidNotificationPreferences()
     */
    private synchronized void openAndroidNotificationPreferences(final CallbackContext callback)
                                            throws JSONException {
        final Intent settingsIntent = new Intent();
        // "app_package" and "app_uid" are the extras older Android releases read.
        // "android.provider.extra.APP_PACKAGE" is the Settings.EXTRA_APP_PACKAGE value read by
        // newer releases, so both are set.
        settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        settingsIntent.putExtra("app_package", cordova.getActivity().getPackageName());
        settingsIntent.putExtra("app_uid", cordova.getActivity().getApplicationInfo().uid);

        settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", cordova.getActivity().getPackageName());
        cordova.getActivity().startActivity(settingsIntent);

        callback.success();
    }

    /**
     * Obtains a list of watched push.io categories.  This is a list of category
     * names, not a list of category ids.
     */
    private synchronized void getCategories(final CallbackContext callback) throws JSONException {
        List<String> categories = evdeNorManager.getRegisteredCategories();
        JSONArray results = new JSONArray(categories);
        callback.success(results);
    }

    /**
     * Registers a category name for notifications.
     */
    private synchronized void registerCategory(final JSONArray args, final CallbackContext callback)
                                            throws JSONException {
        final String category = args.getString(0);
        evdeNorManager.registerCategory(category);
        callback.success();
    }

    /**
     * Unregisters a category name from notifications.
     */
    private synchronized void unregisterCategory(final JSONArray args, final CallbackContext callback)
                                            throws JSONException {
        final String category = args.getString(0);
        evdeNorManager.unregisterCategory(category);
        callback.success();
    }

    /** Called if the class successfully registered as a push.io listener. */
    public void onEvdeNorSuccess() {
        // Clears the listener after the first success, so later SDK callbacks are ignored until
        // registerEvdeNor registers it again.
        evdeNorManager.registerEvdeNorListener(null);

        // send the device registration message back to JS
        String deviceID = evdeNorManager.getUUID();
        String token = "";
        try {
            Activity mainActivity = cordova.getActivity();
            String PACKAGE_NAME = mainActivity.getApplicationContext().getPackageName();
            SharedPreferences prefs = mainActivity.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
            // A missing key yields null, and JSONObject.put with a null value removes the key, so
            // the event then has no "token" entry. An exception instead leaves token as the empty
            // string.
            token = prefs.getString("registration_key", null);
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Unable to obtain device registration key for push notifications from shared preferences: " + e.toString());
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("deviceID", deviceID);
            eventData.put("token", token);
            notifyListener(REGISTRATION_EVENT, eventData);
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Error building event data map: " + e.toString());
        }

    }

    /** Called if the class failed to successfully register as a push.io listener. */
    public void onEvdeNorError(final String res) {
        Log.d(getClass().getSimpleName(), "Error received from EvdeNorManager: " + res);
    }

    /**
     * Called when we receive an intent with a push notification payload.  Copies the payload
     * into a JSONObject and passes it to notifyListener for dispatching.
     */
    private void handleReceive(final Intent intent) {
        // A null intent is only logged; no event goes to JS.
        if (intent == null ) {
            Log.d(getClass().getSimpleName(), "handleReceive() received a null intent.");
        } else {
            final Map<String, Object> resultMap = new HashMap<String, Object>();

            // All extras are forwarded as they are, and JSONObject wraps each value when the map
            // is converted.
            for (final String extraKey : intent.getExtras().keySet()) {
                resultMap.put(extraKey, intent.getExtras().get(extraKey));
            }
            JSONObject eventData = new JSONObject(resultMap);

            try {
                notifyListener(NOTIFICATION_RECEIVED_EVENT, eventData);
            } catch (JSONException ex) {
                Log.d(getClass().getSimpleName(), "Error when delegating to notifyListener() from handleReceive(): " + ex.getMessage());
            }
        }
    }

    /**
     * Sends an event to the registered listener callback, if any.
     */
    private void notifyListener(final String eventType, final JSONObject data) throws JSONException {
        final JSONObject message = new JSONObject();

        message.put("eventType", eventType);
        message.put("eventData", data);

        // Events raised before registerListener has run are dropped, not queued.
        if (listenerCallback != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, message);
            // Keeping the callback lets the same JS callback receive every later event instead of
            // being closed after the first.
            result.setKeepCallback(true);
            listenerCallback.sendPluginResult(result);
        }
    }

    /**
     * Obtains the plugin's configuration, creating it if necessary.
     */
    private PluginConfig getPluginConfig(final Context context) {
        // Built once. Later calls return the first result and ignore the context they pass in.
        if (pluginConfig == null) {
            pluginConfig = new PluginConfig(CONFIG_PREFIX, context);
        }

        return pluginConfig;
    }

    /**
     * Contains plugin configuration keys and their values.  Obtained from parsing the cordova
     * config.xml file.
     */
    class PluginConfig {
        private String configKeyPrefix = "";
        private Map<String, String> configValues = new HashMap<String, String>();

        PluginConfig(final String configKeyPrefix, final Context context) {
            this.configKeyPrefix = configKeyPrefix;
            parseConfig(context);
        }

        String getString(final String key, final String defaultValue) {
            // A stored value is returned as is, even if it is empty. The default applies only when
            // the key was never stored.
            return configValues.containsKey(key) ? configValues.get(key) : defaultValue;
        }

        boolean getBoolean(final String key, final boolean defaultValue) {
            return configValues.containsKey(key) ? Boolean.parseBoolean(configValues.get(key)) : defaultValue;
        }

        private void parseConfig(Context context) {
            int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
            // getIdentifier returns 0 when the app has no config.xml resource. Every lookup then
            // returns its default.
            if (id == 0) {
                // no config.xml file so nothing to do.  A configurable plugin doesn't know what
                // info it needs so there's no telling what error to report to the script layer.
                return;
            }

            XmlResourceParser xml = context.getResources().getXml(id);

            // we're very specific about what we're looking for
            int eventType = -1;
            // eventType starts at -1 so the first pass skips the tag checks and just advances the
            // parser. The loop ends only when the parser reports END_DOCUMENT.
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (xml.getName().equals("preference")) {
                        // Names are lowercased before storage and lookups in getString/getBoolean
                        // match exactly, so every key constant and the prefix must be all
                        // lowercase or it will never be found.
                        String name = xml.getAttributeValue(null, "name").toLowerCase(Locale.US);
                        String value = xml.getAttributeValue(null, "value");

                        // Only prefixed preferences that have a value attribute are kept. A
                        // repeated name overwrites the earlier value.
                        if (name.startsWith(configKeyPrefix) && value != null) {
                            configValues.put(name, value);
                            LOG.v("OpenSkyEvdeNorPlugin", "Found " + name + " in config.xml");
                        }
                    }
                }
                try {
                    eventType = xml.next();
                } catch (Exception e) {
                    LOG.e("OpenSkyEvdeNorPlugin", "Error parsing config file", e);
                }
            }
            xml.close();
        }

    }
}
