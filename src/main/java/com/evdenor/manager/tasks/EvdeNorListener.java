package com.evdenor.manager.tasks;

/**
 * Told of the outcome of a device registration
 */
public interface EvdeNorListener {

    void onEvdeNorSuccess();

    void onEvdeNorError(String reason);
}
