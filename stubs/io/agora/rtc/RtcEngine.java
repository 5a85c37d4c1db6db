/*
 * Stand-in for the Agora RTC SDK engine (io.agora.rtc:full-sdk, whose native library cannot load under
 * Robolectric): in-process only. An engine records its settings; engines of this process that join the same
 * channel see each other (onUserJoined / onUserOffline; in live broadcasting only broadcasters are seen). No audio
 * or video is sent or rendered: views and canvases are accepted and left blank. There is no camera: while an engine
 * with video enabled is in a channel, it captures a blank (black) 640x360 frame a second, handed to the raw-data
 * module (MediaPreProcessing), and with face detection on it reports that frame's faces: none. Events are posted to
 * the main looper; an engine released by destroy() leaves its channel and reports nothing more.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class RtcEngine {
    // Return codes.
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int ERR_NOT_INITIALIZED = -7;
    // Connection states and reasons for onConnectionStateChanged; reasons for onUserOffline.
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int REASON_CONNECTING = 0;
    private static final int REASON_JOIN_SUCCESS = 1;
    private static final int REASON_LEAVE_CHANNEL = 5;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int USER_OFFLINE_BECOME_AUDIENCE = 2;
    // The blank camera's frame size (the app's encoder configuration asks for 640x360).
    private static final int CAMERA_WIDTH = 640;
    private static final int CAMERA_HEIGHT = 360;

    // Channel name -> engines in it, in join order. Guarded by RtcEngine.class.
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<>();
    // The engine of the process, as destroy() sees it: the one created last.
    private static RtcEngine sLatest;
    private static int sNextUid = 1;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private boolean destroyed;

    // Recorded settings.
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean faceDetectionEnabled;
    private boolean beautyEnabled;
    private BeautyOptions beautyOptions;
    private VideoEncoderConfiguration encoderConfiguration;
    private int playbackSignalVolume = 100;
    private int recordingSignalVolume = 100;
    private int audioProfile;
    private int audioScenario;
    private int volumeIndicationInterval;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean frontCamera = true;
    private String logFile;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    // The channel this engine is in (null if none), its uid there and when it joined.
    private String channel;
    private int uid;
    private long joinTime;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sLatest = new RtcEngine(context, appId, handler);
        return sLatest;
    }

    /**
     * Releases the engine created last: it leaves its channel (without onLeaveChannel) and reports nothing more.
     */
    public static synchronized void destroy() {
        if (sLatest != null) {
            sLatest.leaveChannel();
            sLatest.destroyed = true;
            sLatest = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
            if (channel != null) return ERR_REFUSED;
            List<RtcEngine> engines = sChannels.get(channelName);
            if (engines == null) {
                engines = new ArrayList<>();
                sChannels.put(channelName, engines);
            }
            // With optionalUid 0 this stub hands out the next value of a counter that starts at 1,
            // skipping any uid an engine in the channel already holds, so two engines get 1 and
            // then 2. The SDK picks such a uid itself, so real uids need not be small or
            // sequential.
            uid = optionalUid != 0 ? optionalUid : newUid(engines);
            channel = channelName;
            joinTime = SystemClock.elapsedRealtime();
            int joinedUid = uid;
            notifyHandler(h -> h.onConnectionStateChanged(STATE_CONNECTING, REASON_CONNECTING));
            notifyHandler(h -> h.onConnectionStateChanged(STATE_CONNECTED, REASON_JOIN_SUCCESS));
            notifyHandler(h -> h.onJoinChannelSuccess(channelName, joinedUid, elapsed()));
            for (RtcEngine other : engines) {
                if (other.isSeen()) {
                    int otherUid = other.uid;
                    notifyHandler(h -> h.onUserJoined(otherUid, elapsed()));
                }
            }
            engines.add(this);
            if (isSeen()) {
                announceJoined();
            }
            if (videoEnabled) {
                capture(channelName);
            }
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channel == null) return 0;
            if (isSeen()) {
                announceOffline(USER_OFFLINE_QUIT);
            }
            List<RtcEngine> engines = sChannels.get(channel);
            engines.remove(this);
            if (engines.isEmpty()) sChannels.remove(channel);
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
            channel = null;
            remoteCanvases.clear();
            notifyHandler(h -> h.onLeaveChannel(stats));
            notifyHandler(h -> h.onConnectionStateChanged(STATE_DISCONNECTED, REASON_LEAVE_CHANNEL));
            return 0;
        }
    }

    public int setChannelProfile(int profile) {
        return changeVisibility(profile, clientRole);
    }

    public int setClientRole(int role) {
        return changeVisibility(channelProfile, role);
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
    }

    public void switchCamera() {
        // Only the flag flips and the blank frames stay the same, while the SDK switches between
        // the front and rear camera.
        frontCamera = !frontCamera;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void enableAudio() {
        audioEnabled = true;
    }

    public void enableFaceDetection(boolean enabled) {
        faceDetectionEnabled = enabled;
    }

    public void adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
    }

    public void adjustRecordingSignalVolume(int volume) {
        recordingSignalVolume = volume;
    }

    public void setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
    }

    public void setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
    }

    public void enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // Only the interval is recorded. smooth and reportVad are ignored, and
        // onAudioVolumeIndication never fires here, whereas the SDK reports speaker volumes at
        // that interval once this is enabled.
        volumeIndicationInterval = interval;
    }

    public void setLogFile(String filePath) {
        // Only the path is kept and nothing is written there, whereas the SDK writes its log to
        // that file.
        logFile = filePath;
    }

    // While this engine stays in the channel: a blank frame a second, and no face in it.
    private void capture(String channelName) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (RtcEngine.class) {
                if (destroyed || !channelName.equals(channel)) return;
            }
            byte[] frame = new byte[CAMERA_WIDTH * CAMERA_HEIGHT * 3 / 2];
            java.util.Arrays.fill(frame, 0, CAMERA_WIDTH * CAMERA_HEIGHT, (byte) 16);
            java.util.Arrays.fill(frame, CAMERA_WIDTH * CAMERA_HEIGHT, frame.length, (byte) 128);
            io.agora.advancedvideo.rawdata.MediaPreProcessing.captured(frame, CAMERA_WIDTH, CAMERA_HEIGHT);
            if (faceDetectionEnabled && handler != null) {
                handler.onFacePositionChanged(CAMERA_WIDTH, CAMERA_HEIGHT, new IRtcEngineEventHandler.AgoraFacePositionInfo[0]);
            }
            capture(channelName);
        }, 1000);
    }

    // Records profile and role; in a channel, the others see this engine appear or go as it becomes seen or not.
    private int changeVisibility(int profile, int role) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            boolean wasSeen = isSeen();
            channelProfile = profile;
            clientRole = role;
            if (channel != null && wasSeen != isSeen()) {
                if (wasSeen) {
                    announceOffline(USER_OFFLINE_BECOME_AUDIENCE);
                } else {
                    announceJoined();
                }
            }
            return 0;
        }
    }

    // Whether the others in the channel see this engine: in live broadcasting, audiences are not seen.
    private boolean isSeen() {
        return channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private void announceJoined() {
        int joinedUid = uid;
        for (RtcEngine other : sChannels.get(channel)) {
            if (other != this) other.notifyHandler(h -> h.onUserJoined(joinedUid, other.elapsed()));
        }
    }

    private void announceOffline(int reason) {
        int leftUid = uid;
        for (RtcEngine other : sChannels.get(channel)) {
            if (other != this) other.notifyHandler(h -> h.onUserOffline(leftUid, reason));
        }
    }

    private static int newUid(List<RtcEngine> engines) {
        int candidate;
        boolean taken;
        do {
            candidate = sNextUid++;
            taken = false;
            for (RtcEngine engine : engines) {
                taken |= engine.uid == candidate;
            }
        } while (taken);
        return candidate;
    }

    // Milliseconds since this engine joined its channel.
    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    /**
     * Runs each event of an engine, the way its process would. A test that keeps the app users of several devices in
     * one process sets this to make the owner's device current while its event runs; by default it just runs it.
     */
    public static BiConsumer<RtcEngine, Runnable> dispatcher = (owner, event) -> event.run();

    private void notifyHandler(Event event) {
        // Handlers run on the main thread here. The SDK calls IRtcEngineEventHandler on a thread
        // of its own, so a handler that touches views works in this stub but has to hop to the UI
        // thread with the SDK.
        new Handler(Looper.getMainLooper()).post(() -> dispatcher.accept(this, () -> {
            if (!destroyed && handler != null) event.on(handler);
        }));
    }

    private interface Event {
        void on(IRtcEngineEventHandler handler);
    }
}
