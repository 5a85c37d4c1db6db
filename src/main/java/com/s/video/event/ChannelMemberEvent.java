/*
 * Read-only bundle of a String tag, a user, a list of Agora RTM channel members and a flag saying
 * whether a dialog should be shown.
 */
package com.s.video.event;

import com.s.video.library.entity.BaseUserInfo;

import io.agora.rtm.RtmChannelMember;

import java.util.List;

public class ChannelMemberEvent {

    private String tag;
    private BaseUserInfo baseUserInfo;
    private List<RtmChannelMember> rtmChannelMembers;
    private boolean isShowDialog;//是否显示dialog

    public ChannelMemberEvent(String tag, BaseUserInfo baseUserInfo, List<RtmChannelMember> rtmChannelMembers, boolean isShowDialog) {
        this.tag = tag;
        this.isShowDialog = isShowDialog;
        this.baseUserInfo = baseUserInfo;
        // The list is stored by reference, not copied, so later changes made through the caller's
        // list show through getRtmChannelMembers.
        this.rtmChannelMembers = rtmChannelMembers;
    }

    public String getTag() {
        return tag;
    }

    public BaseUserInfo getBaseUserInfo() {
        return baseUserInfo;
    }

    public List<RtmChannelMember> getRtmChannelMembers() {
        return rtmChannelMembers;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }
}
