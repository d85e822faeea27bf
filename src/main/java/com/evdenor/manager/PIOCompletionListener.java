package com.evdenor.manager;

/**
 * Told of the outcome of an API request
 */
public interface PIOCompletionListener {

    void onSuccess(String response);

    void onFailure(String reason);
}
