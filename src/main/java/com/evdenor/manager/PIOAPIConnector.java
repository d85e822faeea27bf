package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to perform HTTP Connection using IntentService
 */
final class PIOAPIConnector {
    /**
     * Establishes a connection with the API endpoint
     * @param context Context to pass to the service for external API access
     * @param requestParams Request params
     * @param requestListener Network request status listener
     */
    public void connectUrl(final Context context, final Map<String, String> requestParams, final PIOCompletionListener requestListener) {

        // Logs the request parameters.
        PIOCommonUtils.dumpMap(requestParams);

        // Creating resultReceiver
        final PIOAPIResultReceiver resultReceiver = new PIOAPIResultReceiver(new Handler(Looper.getMainLooper()));
        // The receiver posts to the main looper, so the listener's callbacks run on the main
        // thread.
        resultReceiver.registerPIOCompletionListener(requestListener);

        // Copy into a HashMap so it can be put into the intent as a Serializable
        final HashMap<String, String> hashRequestParams = new HashMap<>(requestParams);

        // Creating connector intent and putting requestParams and resultReceiver in it
        final Intent connectorIntent = new Intent(context, PIOAPIConnectorService.class);
        // The HashMap copy is sent, not requestParams, so later changes the caller makes to its
        // map do not alter this request.
        connectorIntent.putExtra("requestParams", hashRequestParams);
        connectorIntent.putExtra("resultReceiver", resultReceiver);

        // Starting the intent service that performs the network call
        PIOAPIConnectorService.runIntentInService(context, connectorIntent);

    }
}
