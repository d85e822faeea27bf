package com.evdenor.manager;

/**
 * The API's request types, each with its path under the API's base URL
 */
enum EvdeNorHttpRequestType {
    TYPE_REGISTRATION("register"),
    TYPE_ENGAGEMENT("engagement"),
    TYPE_MESSAGE_CENTER("messagecenter/");

    final String path;

    EvdeNorHttpRequestType(String path) {
        this.path = path;
    }
}
