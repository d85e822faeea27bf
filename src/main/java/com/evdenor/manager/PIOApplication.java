/*
 * Tracks whether any of the app's activities is in the foreground and records how the app was
 * opened. In onCreate it registers itself for activity lifecycle callbacks. These callbacks mark
 * each activity's ComponentName OPEN on create, start and resume, and CLOSED on stop and destroy,
 * in one shared map that getCurrentAppStatus reads. On each resume of a counted activity it
 * inspects the launching intent's extras and tracks one app-open event through EvdeNorManager.
 */
package com.evdenor.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Wrapper around application class
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PIOApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static PIOApplication INSTANCE;

    // Maintains app status based on all the running activities
    private ConcurrentHashMap<ComponentName, Status> mActivityStatusMap;


    public static PIOApplication getInstance() {
        return INSTANCE;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        // Initialising the mActivityStatusMap only if it has not been set yet
        if (mActivityStatusMap == null) {
            mActivityStatusMap = new ConcurrentHashMap<>();
        }

        // Must come after the map is created, because every callback below writes to it.
        registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        PIOLogger.v("PIOA oAC " + activity.getComponentName());

        // This is an exact class match, so subclasses of EvdeNorActivityLauncher are still counted.
        if (activity.getClass().equals(EvdeNorActivityLauncher.class)) {

            PIOLogger.v("PIOA oAC Not counting PIO Activity " + activity.getComponentName());

        } else {

            // Entries are keyed by ComponentName, so several live instances of one activity class
            // share a single entry and the latest event decides its status.
            mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);

        }


    }


    @Override
    public void onActivityStarted(Activity activity) {
        PIOLogger.v("PIOA oAStr " + activity.getComponentName());

        if (activity.getClass().equals(EvdeNorActivityLauncher.class)) {
            
            PIOLogger.v("PIOA oAS Not counting PIO Activity " + activity.getComponentName());
        }else {

            mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        PIOLogger.v("PIOA oAR " + activity.getComponentName());

        if (activity.getClass().equals(EvdeNorActivityLauncher.class)) {
            
            PIOLogger.v("PIOA oAR Not counting PIO Activity " + activity.getComponentName());

        } else {

            mActivityStatusMap.put(activity.getComponentName(), Status.OPEN);
            // Runs on every counted resume, not only the first, so coming back to an activity from
            // the background tracks another app-open event.
            checkInAppMessageDisplayability(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Pausing leaves the status unchanged; an activity only counts as closed once it is
        // stopped or destroyed.
        PIOLogger.v("PIOA oAP " + activity.getComponentName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

        PIOLogger.v("PIOA oAStp " + activity.getComponentName());

        // Unlike the OPEN updates, this has no launcher-class check, so the launcher activity gets
        // a CLOSED entry that these callbacks never set to OPEN.
        mActivityStatusMap.put(activity.getComponentName(), Status.CLOSED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        PIOLogger.v("PIOA oASIS " + activity.getComponentName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        PIOLogger.v("PIOA oAD " + activity.getComponentName());

        mActivityStatusMap.put(activity.getComponentName(), Status.CLOSED);
    }

    /**
     * Checks the Activity's launch source and tracks the matching app open event
     * @param activity the resumed activity
     */
    private void checkInAppMessageDisplayability(Activity activity){

        PIOLogger.v("PIOA cIAMD activity: " + activity.getComponentName());

        Intent intent = activity.getIntent();


        if(intent != null){

            PIOLogger.v("PIOA cIAMD action: " +  intent.getAction());

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                PIOLogger.v("PIOA cIAMD extras not null");

                // Example: a source of "pushNotification" tracks $PushAppOpen and "deeplink"
                // tracks $DeepLinkAppOpen.
                if (bundle.containsKey("evdeNorLaunchSource")) {

                    String eventAction = bundle.getString("evdeNorLaunchSource");

                    PIOLogger.v("PIOA cIAMD source: " + eventAction);

                    if (!TextUtils.isEmpty(eventAction)) {

                        PIOLogger.v("PIOA cIAMD source: " + eventAction + ", const: " + "pushNotification");

                        if (eventAction.equals("pushNotification")) {

                            EvdeNorManager.getInstance(this).trackEvent("$PushAppOpen");

                        } else if (eventAction.equals("deeplink")) {

                            EvdeNorManager.getInstance(this).trackEvent("$DeepLinkAppOpen");

                        }

                        // Any non-empty source returns here, so an unrecognised value such as
                        // "email" tracks no event at all rather than falling through to
                        // $ExplicitAppOpen.
                        return;

                    }

                }

            }
        }

        // Reached when there is no intent, no extras, no source key, or a null or empty source
        // value.
        EvdeNorManager.getInstance(this).trackEvent("$ExplicitAppOpen");
    }

    /**
     * Returns the current application status
     * @return Status The current application status
     */
    Status getCurrentAppStatus() {

        if (mActivityStatusMap != null) {

            // Returns OPEN as soon as one entry is OPEN; an empty map, a null map, or all entries
            // CLOSED give CLOSED.
            for (Status activityStatus : mActivityStatusMap.values()) {

                if (activityStatus.equals(Status.OPEN)) {

                    return Status.OPEN;

                }

            }

        }

        return Status.CLOSED;
    }


    public enum Status {
        OPEN,
        CLOSED
    }

}
