/*
 * Content-Type values the SDK can set on its API requests.
 */
package com.evdenor.manager;

final class EvdeNorConstants {

    static final String PIO_HTTP_CONTENT_TYPE_FORM_DATA = "application/x-www-form-urlencoded";

    static final String PIO_HTTP_CONTENT_TYPE_JSON = "application/json";
}
