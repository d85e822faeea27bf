/*
 * Runs each request on the IntentService worker thread. The intent carries a serializable
 * parameter map and a ResultReceiver. Four reserved keys in the map give the URL, method, content
 * type and Accept header. The answer's body, or a short status text, goes back under KEY_RESPONSE
 * with RESULT_SUCCESS or RESULT_FAILURE.
 */
package com.evdenor.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Performs the HTTP request that PIOAPIConnector describes and answers through its result
 * receiver: the body of a 2xx answer as success, anything else as failure
 */
public class PIOAPIConnectorService extends IntentService {

    public PIOAPIConnectorService() {
        super("PIOAPIConnectorService");
    }

    /**
     * The caller must already have put the requestParams and resultReceiver extras that
     * onHandleIntent reads.
     */
    static void runIntentInService(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> requestParams = (HashMap<String, String>) intent.getSerializableExtra("requestParams");
        ResultReceiver resultReceiver = intent.getParcelableExtra("resultReceiver");

        // Removing the reserved keys leaves only the API parameters for the form body.
        String url = requestParams.remove("httpRequestUrl");
        String requestType = requestParams.remove("httpRequestType");
        String contentType = requestParams.remove("httpRequestContentType");
        String accept = requestParams.remove("httpRequestHeaderAccept");

        Bundle resultData = new Bundle();
        // Starts as failure; only a 2xx status switches it.
        int resultCode = PIOAPIResultReceiver.RESULT_FAILURE;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(requestType);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Only POST writes a body; any other method sends the URL alone.
            if ("POST".equals(requestType)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formEncode(requestParams).getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // For example, 204 divides to 2 and counts as success, while 404 divides to 4 and
            // counts as failure.
            boolean success = status / 100 == 2;
            InputStream body = success ? connection.getInputStream() : connection.getErrorStream();
            // The error stream can be null when the server sent no body; a 404 then answers "HTTP
            // 404".
            resultData.putString(PIOAPIResultReceiver.KEY_RESPONSE, body == null ? "HTTP " + status : PIOCommonUtils.readStream(body));
            if (success) {
                resultCode = PIOAPIResultReceiver.RESULT_SUCCESS;
            }
            connection.disconnect();
        } catch (IOException e) {
            PIOLogger.w("PIOAPICS oHI " + url + " " + e);
            // On a connection or I/O error the response is the exception's message and the code
            // stays failure.
            resultData.putString(PIOAPIResultReceiver.KEY_RESPONSE, e.getMessage());
        }
        // Exactly one answer is sent for each intent, whatever happened.
        resultReceiver.send(resultCode, resultData);
    }

    /**
     * {a: "x y", b: null} encodes as "a=x+y&b=", in the map's iteration order.
     */
    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
