/*
 * Result codes sent to the page as the first argument of NativeApi.call. The fixed numeric code,
 * not the ordinal, is what gets sent.
 */
package com.renralia.joshige.chkai.en.webapi;

public enum WebApiStatus {
    SUCCESS(0),
    UNHANDLED_ERROR(1),
    CLASS_NOT_FOUND_ERROR(101),
    PARAM_ERROR(201);

    private final int statusCode;

    WebApiStatus(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
