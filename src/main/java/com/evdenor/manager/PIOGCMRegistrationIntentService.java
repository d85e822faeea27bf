/*
 * Runs on the IntentService worker thread. It fetches a push token for the configured sender id
 * and stores it in preferences named after the package. It then builds the registration parameters
 * from the configuration and the manager's stored device id, user id and categories, and hands
 * them to PIORegistrationRequestManager.
 */
package com.evdenor.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the push token and registers the device with the API
 */
public class PIOGCMRegistrationIntentService extends IntentService {

    public PIOGCMRegistrationIntentService() {
        super("PIOGCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(this);
        // Sender id comes from evdenor_config.json, read when EvdeNorManager was created just
        // above.
        String token = InstanceID.getInstance(this).getToken(PIOConfigurationManager.INSTANCE.getSenderId(), "GCM");
        PIOLogger.i("PIOGCMRIS oHI Push token: " + token);
        // Read back by the app as its device registration key.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("registration_key", token).commit();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("api_key", PIOConfigurationManager.INSTANCE.getApiKey());
        requestParams.put("account_token", PIOConfigurationManager.INSTANCE.getAccountToken());
        requestParams.put("device_id", evdeNorManager.getUUID());
        requestParams.put("token", token);
        // Null when no user id has been registered.
        requestParams.put("user_id", evdeNorManager.getUserId());
        // ["news", "sports"] becomes "news,sports", and no categories becomes an empty string.
        requestParams.put("categories", TextUtils.join(",", evdeNorManager.getRegisteredCategories()));

        PIORegistrationRequestManager requestManager = new PIORegistrationRequestManager();
        requestManager.init(getApplicationContext());
        requestManager.sendRequest(requestParams);
    }
}
