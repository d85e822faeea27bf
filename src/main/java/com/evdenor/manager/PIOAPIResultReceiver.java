/*
 * Turns the service's result into a listener call: RESULT_SUCCESS goes to onSuccess, and any other
 * code goes to onFailure with the same response text. If no listener is registered, the result is
 * dropped.
 */
package com.evdenor.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands PIOAPIConnectorService's answer to the request's completion listener
 */
final class PIOAPIResultReceiver extends ResultReceiver {

    static final int RESULT_SUCCESS = 1;
    static final int RESULT_FAILURE = 0;
    static final String KEY_RESPONSE = "response";

    private PIOCompletionListener mCompletionListener;

    /**
     * The handler sets the thread onReceiveResult runs on; with null it runs on the thread that
     * sent the result.
     */
    PIOAPIResultReceiver(Handler handler) {
        super(handler);
    }

    void registerPIOCompletionListener(PIOCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCompletionListener == null) {
            return;
        }
        String response = resultData.getString(KEY_RESPONSE);
        if (resultCode == RESULT_SUCCESS) {
            mCompletionListener.onSuccess(response);
        } else {
            mCompletionListener.onFailure(response);
        }
    }
}
