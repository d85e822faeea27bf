/*
 * Turns a notification tap into a fresh launch. A push with a deep link becomes a VIEW intent
 * limited to this package; otherwise the package's launch intent gets a NOTIFICATIONPRESSED action
 * and all of the push's extras. Either one is tagged with its launch source.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opened by a tapped push notification: starts the app afresh with the push, or with the push's
 * deep link, then finishes
 */
public class EvdeNorActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deeplink = getIntent().getStringExtra(PIOBroadcastReceiver.EXTRA_DEEPLINK);
        Intent launchIntent;
        if (!TextUtils.isEmpty(deeplink)) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).setPackage(getPackageName());
            launchIntent.putExtra("evdeNorLaunchSource", "deeplink");
        } else {
            launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setAction(getPackageName() + ".NOTIFICATIONPRESSED");
            launchIntent.putExtras(getIntent());
            launchIntent.putExtra("evdeNorLaunchSource", "pushNotification");
        }
        // NEW_TASK together with CLEAR_TASK discards the app's existing activities, so the
        // launched one starts alone.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        finish();
    }
}
