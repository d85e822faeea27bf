package com.evdenor.manager;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Extends InstanceIDListenerService to check if token refresh has occurred
 */
public class PIOInstanceIDListenerService extends InstanceIDListenerService{

    @Override
    public void onTokenRefresh() {

        // Token refresh has occurred. Starting intent service to re-register for new token.
        PIOLogger.i("PIOIIDLS oTR Token refreshed");
        // A refreshed token means registering again, so the registration service is restarted to
        // obtain the new token.
        Intent intent = new Intent(this, PIOGCMRegistrationIntentService.class);
        startService(intent);
    }
}
