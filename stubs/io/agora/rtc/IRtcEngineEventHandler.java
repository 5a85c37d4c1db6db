/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk, whose native library cannot load under Robolectric):
 * the event handler of the in-process RtcEngine stand-in. Events are posted to the main looper. With no camera,
 * microphone or network, the stand-in reports channel joins and leaves, users joining and leaving and connection
 * state; never face positions, remote video frames, rejoins or audio volumes.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        // Seconds in the channel.
        public int totalDuration;
    }

    public static class AudioVolumeInfo {
        public int uid;
    }

    public static class AgoraFacePositionInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] faces) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
