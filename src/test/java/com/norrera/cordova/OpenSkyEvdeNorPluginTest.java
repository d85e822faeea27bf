/*
 * Drives the EvdeNor Cordova plugin through app.exec and checks what reaches the server, the JS
 * listener, the notification manager and the launch data. registerListener returns a list that
 * fills with kept-callback results, which event() decodes. The token is read from the app's
 * preferences so tests can compare it with what was sent. app.pause, push, tap and refresh
 * simulate the app leaving the front, a push arriving, the notification being tapped and a token
 * refresh.
 */
package com.norrera.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.evdenor.manager.EvdeNorManager;
import com.norrera.AppTestCase;
import com.norrera.example.App;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class OpenSkyEvdeNorPluginTest extends AppTestCase {

    private String exec(String action, String args) throws Exception {
        return app.exec("OpenSkyEvdeNorPlugin", action, args).toString();
    }

    private String registrationKey() {
        // The token the registration sends, read from the com.norrera preferences; null before any
        // is stored.
        return app.application.getSharedPreferences("com.norrera", Context.MODE_PRIVATE).getString("registration_key", null);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The event that the JS listener got, without its result status */
    private static JSONObject event(String result) throws Exception {
        // A listener result reads "OK {json} (keep callback)"; cutting the prefix and suffix
        // leaves the JSON event.
        return new JSONObject(result.substring("OK ".length(), result.length() - " (keep callback)".length()));
    }

    @Test
    public void registrationSendsDeviceIdAndTokenToListener() throws Exception {
        // The returned list fills as the plugin sends events, so it is read only after the call
        // that triggers one.
        List<String> listener = app.exec("OpenSkyEvdeNorPlugin", "registerListener", "[]");
        assertEquals("[OK \"OK\"]", exec("registerEvdeNor", "[]"));
        JSONObject event = event(listener.get(0));
        assertEquals("openSkyEvdeNorPlugin.deviceRegistration", event.getString("eventType"));
        String deviceId = EvdeNorManager.getInstance(app.application).getUUID();
        assertEquals(deviceId, event.getJSONObject("eventData").getString("deviceID"));
        assertEquals(registrationKey(), event.getJSONObject("eventData").getString("token"));
        assertTrue(lastRequest(), lastRequest().startsWith("register {account_token=norrera-account-token, api_key=norrera-development-key, categories=, device_id=" + deviceId + ", token=" + registrationKey()));
    }

    @Test
    public void refusedRegistrationIsLoggedNotSent() throws Exception {
        List<String> listener = app.exec("OpenSkyEvdeNorPlugin", "registerListener", "[]");
        // With an API key the server does not know, the plugin only logs the refusal and the
        // listener gets nothing.
        EvdeNorManager.getInstance(app.application).overwriteApiKey("unknown-key");
        exec("registerEvdeNor", "[]");
        assertEquals("Error received from EvdeNorManager: {\"status\":\"Unknown API key\"}", lastLog("OpenSkyEvdeNorPlugin"));
        assertTrue(listener.isEmpty());
    }

    @Test
    public void userIdGoesWithEveryRegistration() throws Exception {
        // Setting the user ID itself triggers a registration that carries it.
        assertEquals("[OK \"OK\"]", exec("setEvdeNorUserID", "[\"ada\"]"));
        assertTrue(lastRequest(), lastRequest().startsWith("register ") && lastRequest().endsWith(", user_id=ada}"));
        server.requests.clear();
        exec("registerEvdeNor", "[]");
        assertTrue(lastRequest(), lastRequest().endsWith(", user_id=ada}"));
        // Without the ID argument the action throws, and the plugin turns the uncaught exception
        // into an ERROR result naming the action.
        assertTrue(exec("setEvdeNorUserID", "[]").startsWith("[ERROR \"OpenSkyEvdeNorPlugin uncaught exception in setEvdeNorUserID(): "));
    }

    @Test
    public void categoriesAreKeptAcrossRestartsAndRegistered() throws Exception {
        exec("registerCategory", "[\"sale\"]");
        exec("registerCategory", "[\"news\"]");
        assertEquals("[OK \"OK\"]", exec("unregisterCategory", "[\"sale\"]"));
        // The registration after unregistering carries only the remaining category, followed by a
        // comma.
        assertTrue(lastRequest(), lastRequest().contains("categories=news,"));
        // Starting the app again with its preferences intact shows the categories were stored, not
        // just held in memory.
        app = App.start();
        assertEquals("[OK [\"news\"]]", exec("getCategories", "[]"));
    }

    @Test
    public void tokenRefreshRegistersTheNewToken() throws Exception {
        exec("registerEvdeNor", "[]");
        String token = registrationKey();
        // A refresh stores a different token and registers it straight away.
        app.refresh();
        assertNotEquals(token, registrationKey());
        assertTrue(lastRequest(), lastRequest().contains("token=" + registrationKey() + ","));
    }

    @Test
    public void pushInFrontReachesListenerAndPostsNoNotification() throws Exception {
        List<String> listener = app.exec("OpenSkyEvdeNorPlugin", "registerListener", "[]");
        // While the app is in front, the push goes only to the listener and no system notification
        // is posted.
        app.push(new JSONObject("{\"message\": \"Hello\", \"id\": \"p1\"}"));
        JSONObject event = event(listener.get(0));
        assertEquals("openSkyEvdeNorPlugin.notificationReceived", event.getString("eventType"));
        assertEquals("{\"id\":\"p1\",\"message\":\"Hello\"}", event.getJSONObject("eventData").toString());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void tappedPushOpensAppWithLaunchNotificationData() throws Exception {
        // In the background the same kind of push is posted as a notification instead.
        app.pause();
        app.push(new JSONObject("{\"message\": \"Hello away\", \"id\": \"p2\"}"));
        assertTrue(app.lines.contains("notification posted: Norrera: Hello away"));
        app.tap();
        // Opening from the notification counts as a push app open.
        assertTrue(lastRequest(), lastRequest().startsWith("engagement ") && lastRequest().endsWith("event=$PushAppOpen}"));
        String data = exec("getLaunchNotificationData", "[false]");
        JSONObject push = new JSONObject(data.substring("[OK ".length(), data.length() - 1));
        assertEquals("p2", push.getString("id"));
        assertEquals("Hello away", push.getString("message"));
        assertEquals("pushNotification", push.getString("evdeNorLaunchSource"));
        // The argument says whether to consume: false reads the data and keeps it, while true
        // returns it once more and clears it, after which "OK" comes back.
        assertEquals(data, exec("getLaunchNotificationData", "[false]"));
        assertEquals(data, exec("getLaunchNotificationData", "[true]"));
        assertEquals("[OK \"OK\"]", exec("getLaunchNotificationData", "[true]"));
        // The consumed flag keeps the same launch intent from being captured on a later resume.
        app.pause();
        app.resume();
        assertEquals("[OK \"OK\"]", exec("getLaunchNotificationData", "[false]"));
    }

    @Test
    public void tappedPushWithDeepLinkOpensTheLink() throws Exception {
        app.pause();
        app.push(new JSONObject("{\"message\": \"See the lamp\", \"deeplink\": \"norrera://product/7\"}"));
        app.tap();
        // The tap starts the activity on the link's URI instead of handing over push data.
        assertEquals("norrera://product/7", app.activity().getIntent().getDataString());
        // The app started afresh on the link, so the launch parameters give it.
        assertEquals("[OK \"norrera:\\/\\/product\\/7\"]", app.exec("LaunchParams", "get", "[]").toString());
        assertTrue(lastRequest(), lastRequest().endsWith("event=$DeepLinkAppOpen}"));
        // A deep-link push leaves no launch notification data behind.
        assertEquals("[OK \"OK\"]", exec("getLaunchNotificationData", "[false]"));
    }

    @Test
    public void notificationPreferencesFollowWhetherNotificationsAreEnabled() throws Exception {
        // Every preference follows whether notifications are enabled, while hasRegistered stays
        // true either way.
        assertEquals("[OK {\"android\":{\"allowsAlerts\":true,\"allowsBadges\":true,\"allowsSounds\":true,\"hasRegistered\":true}}]",
                exec("getPushNotificationPreferences", "[]"));
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        assertEquals("[OK {\"android\":{\"allowsAlerts\":false,\"allowsBadges\":false,\"allowsSounds\":false,\"hasRegistered\":true}}]",
                exec("getPushNotificationPreferences", "[]"));
    }

    @Test
    public void notificationSettingsScreenIsOpened() throws Exception {
        assertEquals("[OK \"OK\"]", exec("openAndroidNotificationPreferences", "[]"));
        // Intent.toString hides the extras, printing "(has extras)" in their place.
        assertTrue(app.lines.contains("activity started: Intent { act=android.settings.APP_NOTIFICATION_SETTINGS (has extras) }"));
    }

    @Test
    public void configDefaultsApplyToMissingKeysAndNonTrueValues() {
        OpenSkyEvdeNorPlugin plugin = (OpenSkyEvdeNorPlugin) app.pluginManager().getPlugin("OpenSkyEvdeNorPlugin");
        // PluginConfig is an inner class, so it is built on the plugin instance with plugin.new.
        OpenSkyEvdeNorPlugin.PluginConfig config = plugin.new PluginConfig(OpenSkyEvdeNorPlugin.CONFIG_PREFIX, app.activity());
        assertEquals("norrera-account-token", config.getString(OpenSkyEvdeNorPlugin.ACCOUNT_TOKEN_CONFIG_KEY, ""));
        assertEquals("none", config.getString(OpenSkyEvdeNorPlugin.SMALL_ICON_CONFIG_KEY, "none"));
        assertTrue(config.getBoolean(OpenSkyEvdeNorPlugin.LARGE_ICON_CONFIG_KEY, true));
        // A value other than true reads as false, even when the default is true.
        assertFalse(config.getBoolean(OpenSkyEvdeNorPlugin.IN_PRODUCTION_CONFIG_KEY, true));
    }
}
