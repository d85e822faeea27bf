/*
 * Stand-in for the Facebook SDK (its served release does not resolve here, and sign-in is not
 * rebuilt). The error of a Graph request.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorUserTitle() {
        return null;
    }

    public String getErrorUserMessage() {
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
