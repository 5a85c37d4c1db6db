/*
 * Holds response bytes; text() decodes them anew on each call and replaces malformed UTF-8 with
 * U+FFFD.
 */
package com.mibera.sdk.a;

import java.nio.charset.Charset;

/**
 * The bytes of a response body.
 */
class ResponseBody {

    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The body as UTF-8 text. */
    String text() {
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
