/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: result of an asynchronous call, delivered on the
 * main looper.
 */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
