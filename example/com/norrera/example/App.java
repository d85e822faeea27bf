/*
 * Drives the app's MainActivity under Robolectric the way a host would. start() launches it, and
 * each later method simulates one page call or device event and then calls settle(). settle() is
 * the shared barrier: it waits until the plugins' thread pool is back down to the baseline taken
 * at launch, idles the main looper, runs started services and launches started activities, and
 * repeats until nothing new is queued. An activity started for MainActivity tears down the current
 * controller and relaunches it through launch(), which also resets pool and poolBaseline. For that
 * reason every other method must run after start().
 */
package com.norrera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evdenor.manager.messagecenter.PIOMCMessage;
import com.evdenor.manager.messagecenter.PIOMCMessageError;
import com.evdenor.manager.messagecenter.PIOMCMessageListener;
import com.evdenor.manager.messagecenter.PIOMessageCenterManager;
import com.norrera.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for Norrera under Robolectric: starts MainActivity, then plays the web page's
 * cordova.exec calls and what the device does. Every plugin result, started activity and posted
 * notification is printed and kept in lines.
 */
public class App {
    /**
     * Synchronized because plugin results can be printed from pool threads while the test thread
     * is also printing.
     */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public final Application application = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    /**
     * Every notification seen so far, in posting order; settle() adds only ones not already here,
     * and tap() uses the last.
     */
    private final List<Notification> notifications = new ArrayList<>();
    /**
     * One counter shared by all services, so ids stay unique across calls: exec("A", ...) then
     * exec("B", ...) gives A1, then B2.
     */
    private int callbackId;
    /**
     * True while the activity is started and resumed, so launch() pauses and stops only an
     * activity that pause() has not already stopped.
     */
    private boolean inFront;
    private ThreadPoolExecutor pool;
    /**
     * Number of pool tasks still pending (queued or running) just after launch, such as Cordova's
     * load-timeout wait; settle() waits only until the pending count falls back to this.
     */
    private long poolBaseline;

    /** Launches MainActivity as the launcher icon does */
    public static App start() throws Exception {
        App app = new App();
        app.launch(null);
        return app;
    }

    /** Starts the app afresh with the intent */
    private void launch(Intent intent) throws Exception {
        // The old activity is destroyed before the new one is built, so only one MainActivity is
        // alive at a time.
        if (controller != null) {
            if (inFront) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        inFront = true;
        SystemWebView webView = (SystemWebView) activity().findViewById(100);
        print("MainActivity started, loading " + webView.getUrl());
        // The page loads, as the WebView would report it. Cordova's load timeout then keeps waiting
        // in the thread pool, so only work beyond it is waited for.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // All plugins share one Cordova interface, so any plugin yields the pool; this relies on a
        // plugin named LaunchParams being available.
        pool = (ThreadPoolExecutor) pluginManager().getPlugin("LaunchParams").cordova.getThreadPool();
        // Gives the work started by onPageFinished time to reach the pool, so that it is counted
        // in the baseline.
        Thread.sleep(10);
        // Pending equals submitted minus completed: for example, 3 submitted and 2 completed gives
        // a baseline of 1.
        poolBaseline = pool.getTaskCount() - pool.getCompletedTaskCount();
        // settle() reads pool and poolBaseline, so it can only run after both are set.
        settle();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /**
     * Looked up from the current activity on every call, so it follows a relaunch.
     */
    public PluginManager pluginManager() {
        return ((SystemWebView) activity().findViewById(100)).getCordovaWebView().getPluginManager();
    }

    /** What cordova.exec does; returns the call's results, which later results join */
    public List<String> exec(String service, String action, String args) throws Exception {
        final String id = service + ++callbackId;
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        // With no web view attached, results never reach a page; the override captures each one
        // here instead.
        CallbackContext callbackContext = new CallbackContext(id, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // The status number indexes Cordova's Status enum, so 1 prints as OK; a full line
                // looks like "OK {"a":1} (keep callback)".
                String printed = PluginResult.Status.values()[result.getStatus()] + " "
                        + (result.getMessageType() == PluginResult.MESSAGE_TYPE_NULL ? "null" : result.getMessage())
                        + (result.getKeepCallback() ? " (keep callback)" : "");
                // This is the same list that exec returns, so results sent later with keep
                // callback keep appending to it.
                results.add(printed);
                print(id + " " + printed);
            }
        };
        CordovaPlugin plugin = pluginManager().getPlugin(service);
        try {
            // A false return is how a plugin reports an action it does not know; it becomes
            // INVALID_ACTION, as cordova.exec would report it.
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            // Malformed args end up here and are answered with JSON_EXCEPTION instead of failing
            // the step.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        // Results sent from the pool or the main looper while settling are already in the list
        // when it is returned.
        settle();
        return results;
    }

    /** A deep link reaches the running activity */
    public void open(String uri) throws Exception {
        // newIntent delivers onNewIntent to the running activity without relaunching it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        settle();
    }

    public void pause() throws Exception {
        // inFront is cleared so that a later relaunch does not stop the activity a second time.
        controller.pause().stop();
        inFront = false;
        settle();
    }

    public void resume() throws Exception {
        // restart() expects the activity stopped, which pause() ensures.
        controller.restart().resume();
        inFront = true;
        settle();
    }

    /** The activity that the app started for result answers with the extras */
    public void result(int resultCode, JSONObject extras) throws Exception {
        // Takes the oldest start-for-result that has not yet been answered; each call consumes
        // one, and its request code routes the answer.
        ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each extra is put as a String, whatever its JSON type.
            data.putExtra(key, extras.getString(key));
        }
        shadowOf(activity()).callOnActivityResult(started.requestCode, resultCode, data);
        settle();
    }

    /** A push arrives as GCM sends it: an ordered broadcast that only SEND holders may deliver */
    public void push(JSONObject fields) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(application.getPackageName());
        // GCM sets the app's package name as the broadcast's category, so receivers filtering on
        // it match.
        push.addCategory(application.getPackageName());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            push.putExtra(key, fields.getString(key));
        }
        // Receivers guarded by SEND only accept a broadcast whose sender holds that permission.
        shadowOf(application).grantPermissions("com.google.android.c2dm.permission.SEND");
        // Android delivers to manifest receivers at the priority they declare; Robolectric gives
        // them 0.
        for (ResolveInfo declared : application.getPackageManager().queryBroadcastReceivers(push, 0)) {
            // Copying each declared priority onto the matching registered receiver makes delivery
            // follow the manifest order. That lets an earlier receiver set PUSH_STATUS before
            // PIOBroadcastReceiver reads it.
            for (ShadowApplication.Wrapper registered : shadowOf(application).getRegisteredReceivers()) {
                if (registered.broadcastReceiver.getClass().getName().equals(declared.activityInfo.name)) {
                    registered.intentFilter.setPriority(declared.priority);
                }
            }
        }
        // Only receivers that hold the package's C2D_MESSAGE permission receive the push.
        application.sendOrderedBroadcast(push, com.norrera.Manifest.permission.C2D_MESSAGE);
        settle();
    }

    /** The newest notification is tapped */
    public void tap() throws Exception {
        // Throws if no notification has been posted yet. Under Robolectric the send records a
        // started activity, which settle() then launches.
        notifications.get(notifications.size() - 1).contentIntent.send();
        settle();
    }

    /** The push token is refreshed */
    public void refresh() throws Exception {
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(application.getPackageName());
        // The class name resolved from the manifest makes the intent explicit, so runService can
        // build the service from it.
        refresh.setClassName(application, application.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        application.startService(refresh);
        settle();
    }

    /** The app asks the message center for a center's messages */
    public void messages(String name) throws Exception {
        // The listener prints either outcome; settle() lets the request's service run and its
        // answer arrive.
        new PIOMessageCenterManager(application).fetchMessagesForMessageCenter(name, new PIOMCMessageListener() {
            @Override
            public void onSuccess(String messageCenterName, List<PIOMCMessage> messages) {
                print(messageCenterName + ": " + messages.size() + " messages");
                for (PIOMCMessage m : messages) {
                    // Timestamps print as epoch milliseconds, and a missing expiry prints as null.
                    print("  " + m.getId() + " subject=" + m.getSubject() + " message=" + m.getMessage()
                            + " sent=" + m.getSentTimestamp().getTime() + " expiry=" + (m.getExpiryTimestamp() == null ? null : m.getExpiryTimestamp().getTime())
                            + " icon=" + m.getIconUrl() + " deeplink=" + m.getDeeplinkUrl()
                            + " richUrl=" + m.getRichMessageUrl() + " richHtml=" + m.getRichMessageHtml() + " center=" + m.getMessageCenterName());
                }
            }

            @Override
            public void onFailure(String messageCenterName, PIOMCMessageError error) {
                print(messageCenterName + ": " + error + " (" + error.getErrorMessage() + ") " + error.getErrorDescription());
            }
        });
        settle();
    }

    /**
     * Lets the app's work finish: the plugins' thread pool, the main looper, and the services it
     * starts, each run as Android runs it. Prints the activities started and notifications posted.
     */
    public void settle() throws Exception {
        // Order matters: the pool drains first, then the main looper runs what it posted. Services
        // run one at a time, and each restarts the loop, since a service can queue more work.
        // Activities come last, and the loop ends only when no service or activity is pending.
        while (true) {
            // Lets work submitted just before this call reach the pool's count.
            Thread.sleep(10);
            // For example, with a baseline of 1 and one exec task added, the count is 2 and the
            // wait lasts until it is back to 1; there is no time limit.
            while (pool.getTaskCount() - pool.getCompletedTaskCount() > poolBaseline) {
                Thread.sleep(5);
            }
            // Runs everything posted to the main looper, including callbacks posted by pool work.
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started == null) {
                break;
            }
            // Null when no activity matches, for example a link to another app; then the intent is
            // only printed.
            ComponentName component = started.resolveActivity(application.getPackageManager());
            print("activity started: " + started + (component == null ? "" : " -> " + component.getShortClassName()));
            if (component != null && component.getClassName().equals(MainActivity.class.getName())) {
                // Relaunching through launch() keeps controller and the pool baseline on the new
                // instance.
                launch(started);
            } else if (component != null) {
                // Other activities, such as EvdeNorActivityLauncher, are built and set up, and
                // anything they start is picked up on the next pass.
                Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup();
            }
        }
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            // Notification does not override equals, so this compares identity; each posted
            // notification is printed only once across settles.
            if (!notifications.contains(notification)) {
                notifications.add(notification);
                print("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * Calls onCreate, then onStartCommand with flags 0 and start id 1. It polls every 5 ms until
     * the service has stopped itself or 10 seconds have passed, then destroys it either way.
     */
    private void runService(Intent intent) throws Exception {
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        for (long deadline = System.currentTimeMillis() + 10000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(5);
        }
        service.destroy();
    }
}
