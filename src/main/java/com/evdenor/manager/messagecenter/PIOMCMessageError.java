package com.evdenor.manager.messagecenter;

/**
 * Enumerator for errors sent to the app in case of failed response from the server.
 */
public enum PIOMCMessageError {

    /**
     * This error is sent to the app when the server response was empty.
     */
    ERROR_EMPTY_RESPONSE("Empty Response Payload"),

    /**
     * This error is sent to the app when the server response was invalid.
     */
    ERROR_INVALID_PAYLOAD("Invalid Response Payload"),

    /**
     * This error is sent to the app when there is an issue with the Message Center endpoint.
     */
    ERROR_INVALID_URL("Invalid Url"),

    /**
     * This error is sent when the request for messages fails.
     *
     * @see PIOMCMessageError#getErrorDescription()
     */
    ERROR_INVALID_RESPONSE_STATUS("Invalid Server Response Status"),

    /**
     * This error is sent to the app when the server connection times out multiple times.
     */
    ERROR_MAX_RETRY_COUNT_REACHED("Request timeout due to max no. of retries reached.");

    private String errorMessage;
    /**
     * Not set by the constructor, so it is null until setErrorDescription is called. Each constant
     * is one shared instance, so a description once set stays visible to every later holder until
     * it is replaced.
     */
    private String errorDescription;

    PIOMCMessageError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Get the error message.
     *
     * @return the error message as string.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get the error description.
     * <p>
     * NOTE: This is not included in every error object, but is included in certain errors
     *
     * @return the error description as string
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * In the message center code, only ERROR_INVALID_RESPONSE_STATUS gets a description, taken
     * from the failed response's status field.
     */
    protected void setErrorDescription(String description) {
        errorDescription = description;
    }
}
