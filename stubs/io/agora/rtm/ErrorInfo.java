/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: the error a ResultCallback receives.
 */
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;

    ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
