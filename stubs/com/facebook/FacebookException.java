/*
 * Stand-in for the Facebook SDK (its served release does not resolve here, and sign-in is not
 * rebuilt). An error of the SDK.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
