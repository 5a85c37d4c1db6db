/*
 * Translates RTM channel callbacks into EventBus events tagged with integer codes. Member count
 * changes and member departures are forwarded directly. Each text message is parsed as JSON into
 * MessageData and dispatched on its message type to an event built from the relevant fields.
 * Attribute updates, member joins, image messages and file messages are ignored, so joins reach
 * subscribers only through Join or RobotJoin messages.
 */
package com.s.video.agroa;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.MessageData;
import com.s.video.entity.MessageType;
import com.s.video.entity.MicUser;
import com.s.video.event.ChannelBaseUser;
import com.s.video.event.ChannelMemberUser;
import com.s.video.event.ChannelMessage;
import com.s.video.event.ChannelMicUser;
import com.s.video.event.InviteUserEvent;
import com.s.video.event.MemberCountUpdate;
import com.s.video.event.PartyGift;
import com.s.video.event.PartyRoomHot;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.manager.EventBusManager;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.util.List;

public class RtmChannelResult implements RtmChannelListener {

    @Override
    public void onMemberCountUpdated(int memberCount) {
        EventBusManager.Instance().post(new MemberCountUpdate(2000, memberCount));
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        // A presence departure is posted with code 5000, while a Leave message from the same
        // member is posted as ChannelMemberUser with code 4000. Subscribers can tell the two
        // sources apart by the code.
        EventBusManager.Instance().post(new ChannelMemberUser(5000, member.getUserId()));
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        MessageData messageData;
        // Text that is not valid JSON for MessageData is dropped without any event, and a null
        // parse result is dropped as well.
        try {
            messageData = new Gson().fromJson(message.getText(), MessageData.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (messageData == null) {
            return;
        }
        // Types are compared against MessageType ids in order and the first match wins; a type
        // matching none posts nothing. Join and RobotJoin share one event and code.
        if (messageData.getMessageType() == MessageType.Join.getId() || messageData.getMessageType() == MessageType.RobotJoin.getId()) {//用户新加入
            EventBusManager.Instance().post(new ChannelBaseUser(3000, messageData.getUserInfo()));
        } else if (messageData.getMessageType() == MessageType.RobotAllUsers.getId()) {//全部用户信息
            EventBusManager.Instance().post(new ChannelMicUser(3001, messageData.getMicUsers()));
        } else if (messageData.getMessageType() == MessageType.Leave.getId()) {//离开房间
            // Uses the sender's RTM user id, not a field of the message body.
            EventBusManager.Instance().post(new ChannelMemberUser(4000, fromMember.getUserId()));
        } else if (messageData.getMessageType() == MessageType.UpperMic.getId()) {//上麦
            EventBusManager.Instance().post(new ChannelMicUser(6000, messageData.getMicUsers()));
        } else if (messageData.getMessageType() == MessageType.DownMic.getId()) {//下麦
            // DownMic carries both the user and the mic list, unlike UpperMic, which forwards only
            // the list.
            EventBusManager.Instance().post(new ChannelMicUser(7000, messageData.getUserInfo(), messageData.getMicUsers()));
        } else if (messageData.getMessageType() == MessageType.MicUsers.getId()) {//麦上用户信息
            EventBusManager.Instance().post(new ChannelMicUser(8000, messageData.getMicUsers()));
        } else if (messageData.getMessageType() == MessageType.UpdateRoom.getId()) {//更新热度
            // The content must be a decimal integer; otherwise parseInt throws
            // NumberFormatException out of this callback, outside the JSON catch above.
            int hot = Integer.parseInt(messageData.getContent());
            EventBusManager.Instance().post(new PartyRoomHot(9000, hot));
        } else if (messageData.getMessageType() == MessageType.InviteUsers.getId()) {//邀请用户
            // Invite, set-admin and cancel-admin all use InviteUserEvent and differ only in the
            // code 10000, 10001 or 10002.
            BaseUserInfo userInfo = messageData.getUserInfo();
            List<MicUser> micUsers = messageData.getMicUsers();
            EventBusManager.Instance().post(new InviteUserEvent(10000, userInfo, micUsers));
        } else if (messageData.getMessageType() == MessageType.AdminUsers.getId()) {//设置管理员
            BaseUserInfo userInfo = messageData.getUserInfo();
            List<MicUser> micUsers = messageData.getMicUsers();
            EventBusManager.Instance().post(new InviteUserEvent(10001, userInfo, micUsers));
        } else if (messageData.getMessageType() == MessageType.CancelAdminUsers.getId()) {//取消管理员
            BaseUserInfo userInfo = messageData.getUserInfo();
            List<MicUser> micUsers = messageData.getMicUsers();
            EventBusManager.Instance().post(new InviteUserEvent(10002, userInfo, micUsers));
        } else if (messageData.getMessageType() == MessageType.Message.getId()) {//消息信息
            // Chat messages pass the original JSON text rather than the parsed object, so
            // subscribers must parse it again.
            EventBusManager.Instance().post(new ChannelMessage(message.getText()));
        } else if (messageData.getMessageType() == MessageType.SendGift.getId()) {//礼物
            GiftInfo giftInfo = messageData.getGift();
            BaseUserInfo userInfo = messageData.getUserInfo();
            List<MicUser> micUsers = messageData.getMicUsers();
            // PartyGift is built without a code, unlike the other events.
            EventBusManager.Instance().post(new PartyGift(userInfo, giftInfo, micUsers));
        } else if (messageData.getMessageType() == MessageType.ChristmasAskFor.getId()) {
            // Handled like a plain message, passing the raw text.
            EventBusManager.Instance().post(new ChannelMessage(message.getText()));
        }
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }
}
