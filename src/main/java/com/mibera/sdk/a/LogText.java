/*
 * Starts a StringBuilder so callers can append the rest of a line.
 */
package com.mibera.sdk.a;

/**
 * Builds log lines.
 */
class LogText {

    static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
