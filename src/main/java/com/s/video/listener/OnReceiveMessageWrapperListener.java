/*
 * Handles each incoming RongIM message by clearing a countdown kept per sender and user, logging
 * the content as JSON, and publishing the message again as a sticky ShowMessageEvent for other
 * components.
 */
package com.s.video.listener;

import com.google.gson.Gson;
import com.s.video.event.ShowMessageEvent;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.UserMsgManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener {
    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {

        String userId = AppUserManager.Instance().getUserId();
        String authorId = message.getSenderUserId();

        // The countdown key is the sender id, an underscore, then the current user id; for
        // example, sender "a" and user "b" give "a_b".
        String countDownId = authorId + "_" + userId;
        UserMsgManager.Instance().removeCountDown(countDownId);

        UIHelper.log("=========================OnReceiveMessageWrapperListener====onReceived====" + new Gson().toJson(message.getContent()));

        EventBusManager.Instance().postSticky(new ShowMessageEvent(message, left, hasPackage, offline));

        // Returns false; the posted event, not this value, carries the message onward in the app.
        return false;
    }
}
