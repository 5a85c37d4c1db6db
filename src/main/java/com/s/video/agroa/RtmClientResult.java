package com.s.video.agroa;

import com.s.video.library.utils.UIHelper;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.Map;

/**
 * 本文档介绍了 Agora Signaling Callback 接口类功能和回调方法。
 * <p>
 * 使用 Signaling SDK 实现信令相关功能，接收登录状态、点对点消息等回调事件，需要继承 RtmClientListener 接口类。
 */
public abstract class RtmClientResult implements RtmClientListener {
    /**
     * 实现本地登陆实例连接状态改变事件的回调。
     *
     * @param state  表示 RTM 登陆连接的状态。详细描述请参看 ConnectionState。SDK 在回调本接口方法时，也会同时反馈状态变化的原因。
     * @param reason 表示 RTM 登录连接状态改变的原因。详细描述请参看 ConnectionChangeReason。
     */
    @Override
    public abstract void onConnectionStateChanged(int state, int reason);

    /**
     * 实现接收点对点消息的回调。
     *
     * @param rtmMessage 表示收到的点对点消息。
     * @param peerId 表示点对点聊天时，消息发送方用户 ID。本回调方法返回该发送方的用户 ID。
     */
    @Override
    public abstract void onMessageReceived(RtmMessage rtmMessage, String peerId);

    /**
     * 实现接收点对点的图片消息的回调。
     *
     * @param rtmImageMessage 表示收到的点对点的图片消息。
     * @param peerId 表示点对点聊天时，消息发送方用户 ID。本回调方法返回该发送方的用户 ID。
     */
    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {
        // Log-only default. Subclasses must implement onConnectionStateChanged and
        // onMessageReceived, and override this method to act on image messages.
        UIHelper.log("agora-->Rtm-->onImageMessageReceivedFromPeer");
    }

    /**
     * 实现接收点对点的文件消息的回调。
     *
     * @param rtmFileMessage 表示收到的点对点的文件消息。
     * @param peerId 表示点对点聊天时，消息发送方用户 ID。本回调方法返回该发送方的用户 ID。
     */
    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {
        // File messages are only logged; the file is neither downloaded nor passed on.
        UIHelper.log("agora-->Rtm-->onFileMessageReceivedFromPeer");
    }

    /**
     * 实现上传文件或图像到媒体服务器的进程回调。
     *
     * @param progress 表示当前上传任务的运行信息。详细描述参看接口 RtmMediaOperationProgress。
     * @param uid 表示文件上传事件产生的来源本地实例用户 ID。
     */
    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long uid) {
        // Progress is logged without its values; override to report upload state.
        UIHelper.log("agora-->Rtm-->onMediaUploadingProgress");
    }

    /**
     * 实现从媒体服务器下载文件或图像的进程回调。
     *
     * @param progress 表示当前文件下载任务的运行信息。详细描述参看接口 RtmMediaOperationProgress。
     * @param uid 表示文件下载事件的来源本地实例用户 ID。
     */
    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long uid) {
        // Same log-only default as for uploads.
        UIHelper.log("agora-->Rtm-->onMediaDownloadingProgress");
    }

    /**
     * 实现订阅用户在线状态变化的回调。
     *
     * @param peersStatus 表示用户的在线状态变化。详细描述参看接口 PeerOnlineStatus。
     */
    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
        // The status map is not read; override to track peers' online state.
        UIHelper.log("agora-->Rtm-->onPeersOnlineStatusChanged");
    }
}
