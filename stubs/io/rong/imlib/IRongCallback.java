/*
 * Stand-in for RongCloud IMLib's IRongCallback (2.x/4.x API), in-process: the send callback that
 * RongIM.sendMessage reports to.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /**
     * In RongCloud, onSuccess means the server accepted the message, not that it reached the
     * target's inbox as it does here.
     */
    interface ISendMessageCallback {

        /** The message is in the sender's history of the in-process store. */
        void onAttached(Message message);

        /** The message reached the target's inbox. */
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
