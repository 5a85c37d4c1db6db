/*
 * Holds the body bytes exactly as given; the array is not copied.
 */
package com.mibera.sdk.a;

/**
 * The bytes sent as a request body.
 */
class RequestBody {

    final byte[] bytes;

    RequestBody(byte[] bytes) {
        this.bytes = bytes;
    }
}
