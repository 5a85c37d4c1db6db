/*
 * Pairs an HTTP status code, of any value, with the fully read body.
 */
package com.mibera.sdk.a;

/**
 * The status code and body of an HTTP response.
 */
class HttpResponse {

    final int statusCode;
    final ResponseBody body;

    HttpResponse(int statusCode, ResponseBody body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
