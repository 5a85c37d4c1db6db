/*
 * Turns Agora RTC engine callbacks into EventBus events and log lines. Face detection results are
 * throttled to one CallFaceCheckEvent every two seconds. Connection changes are logged with
 * readable descriptions and may post offline or disconnect events. Remote joins, departures and
 * volume reports are forwarded as they arrive. Leaving the channel resets the shared GlobalUtils
 * call state held by AgoraEngineManager.
 */
package com.s.video.agroa;

import com.s.video.event.CallFaceCheckEvent;
import com.s.video.event.ConnectionDisconnected;
import com.s.video.event.UserJoinedEvent;
import com.s.video.event.UserOfflineEvent;
import com.s.video.library.event.JoinChannelEvent;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;

import io.agora.rtc.IRtcEngineEventHandler;

public class RtcClientResult extends IRtcEngineEventHandler {

    //最后检测时间
    private long lastCheckTime = System.currentTimeMillis();

    /**
     * lastCheckTime starts at construction, so no face event is posted in the first two seconds,
     * and after that at most one every two seconds. For example, callbacks at 2.1 s and 3.0 s post
     * once, at 2.1 s, and the next can post at 4.1 s or later. An empty face array reports no
     * face.
     */
    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] vecRotation) {
        if (System.currentTimeMillis() - lastCheckTime >= 2 * 1000) {
            boolean isFacePresent = vecRotation.length > 0 ? true : false;
            lastCheckTime = System.currentTimeMillis();
            EventBusManager.Instance().post(new CallFaceCheckEvent(isFacePresent));
        }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        UIHelper.log("agora-->Rtc-->onConnectionStateChanged:" + getAgoraStateChangeValue(state) + ":" + getAgoraStateChangeReason(reason));
        // Reason 3, described below as a server ban, posts UserOfflineEvent with uid 0. State 1,
        // described as disconnected, posts ConnectionDisconnected unless the reason is 5,
        // described as leaving the channel, so a deliberate leave does not raise it. A ban that
        // also disconnects posts both events.
        if (reason == 3) {//被禁
            EventBusManager.Instance().post(new UserOfflineEvent(0));
        }
        // 连接断开且并非主动离开频道
        if (state == 1 && reason != 5) {
            EventBusManager.Instance().post(new ConnectionDisconnected(state, reason));
        }
    }

    /**
     * 本地用户加入频道成功时的回调。
     *
     * @param channel 频道名
     * @param uid 用户 ID
     * @param elapsed 从 joinChannel 开始到发生此事件过去的时间（毫秒）。
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Only the channel name is forwarded; uid and elapsed are dropped.
        EventBusManager.Instance().post(new JoinChannelEvent(channel));
        UIHelper.log("agora-->Rtc-->onJoinChannelSuccess");
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->onRejoinChannelSuccess");
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // Clears the calling flag and both invitations on every exit from the channel, whichever
        // side ended the call.
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        UIHelper.log("agora-->Rtc-->离开频道,通话时长:" + stats.totalDuration);
    }

    /**
     * 接受到第一帧远端视频并成功解码时的回调。
     *
     * @param uid 发送视频的用户/主播 ID
     * @param width 视频流宽度（像素）
     * @param height 视频流高度（像素）
     * @param elapsed 从本地用户调用 joinChannel 到发生此事件过去的时间（毫秒）。
     */
    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        UIHelper.log("agora-->Rtc-->接收到第一帧远端视频并成功解码时");
    }

    /**
     * 远端用户离开频道或掉线时的回调。
     *
     * @param uid 用户 ID
     * @param reason 离线原因
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        // Posted for every remote departure whatever the reason, carrying the remote uid rather
        // than the 0 used for the ban case.
        EventBusManager.Instance().post(new UserOfflineEvent(uid));
        UIHelper.log("agora-->Rtc-->远端用户离开频道或掉线时");
    }

    /**
     * 远端用户加入当前频道回调。
     *
     * @param uid 远端用户 ID
     * @param elapsed 加入频道延迟。从 joinChannel 到接收此回调的毫秒数。
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->远端用户加入当前频道回调。");
        EventBusManager.Instance().post(new UserJoinedEvent(uid));
    }

    /**
     * 提示频道内谁正在说话，以及说话者的音量。
     *
     * @param speakers 音量数组
     * @param totalVolume 混音后的总音量。
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // The AudioVolumeInfo array itself is the event, so subscribers must take
        // AudioVolumeInfo[]. It is posted on every indication without throttling.
        EventBusManager.Instance().post(speakers);
    }

    /**
     * 连接状态描述
     */
    private String getAgoraStateChangeValue(int state) {
        // Maps a state code to a log description; unknown codes get StringUtils.emptyFormat().
        String message = "";
        switch (state) {
            case 1:
                message = "网络连接断开.";
                break;
            case 2:
                message = "建立网络连接中.";
                break;
            case 3:
                message = "网络已连接.";
                break;
            case 5:
                message = "网络连接失败.";
                break;
            case 4:
                message = "重新建立网络连接中.";
                break;
            default:
                message = StringUtils.emptyFormat();
                break;
        }
        return message;
    }

    /**
     * 连接状态变化原因描述
     */
    private String getAgoraStateChangeReason(int reason) {
        // Used only for the log; the checks in onConnectionStateChanged compare the raw numbers,
        // not these strings.
        String message = "";
        switch (reason) {
            case 0:
                message = "建立网络连接中.";
                break;
            case 1:
                message = "成功加入频道.";
                break;
            case 2:
                message = "网络连接中断.";
                break;
            case 3:
                message = "网络连接被服务器禁止。可能服务端踢人场景时会报这个错.";
                break;
            case 4:
                message = "加入频道失败.";
                break;
            case 5:
                message = "离开频道.";
                break;
            case 6:
                message = "不是有效的 APP ID。请更换有效的 APP ID 重新加入频道.";
                break;
            case 7:
                message = "不是有效的频道名。请更换有效的频道名重新加入频道.";
                break;
            case 8:
                message = "生成的 Token 无效.";
                break;
            case 9:
                message = "当前使用的 Token 过期，不再有效，需要重新在你的服务端申请生成 Token.";
                break;
            case 10:
                message = "此用户被服务器禁止.";
                break;
            case 11:
                message = "由于设置了代理服务器，SDK 尝试重连.";
                break;
            case 12:
                message = "更新 Token 引起网络连接状态改变.";
                break;
            case 13:
                message = "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起.";
                break;
            case 14:
                message = "SDK 和服务器连接保活超时，进入自动重连状态.";
                break;
            default:
                message = StringUtils.emptyFormat();
                break;
        }
        return message;
    }
}
