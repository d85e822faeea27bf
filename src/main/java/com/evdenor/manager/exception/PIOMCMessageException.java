package com.evdenor.manager.exception;

/**
 * Thrown when a Message Center request cannot be made
 */
public class PIOMCMessageException extends Exception {

    public PIOMCMessageException(String message) {
        super(message);
    }
}
