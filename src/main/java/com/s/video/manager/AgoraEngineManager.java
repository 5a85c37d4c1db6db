/*
 * Holds one shared set of Agora objects: an RtcEngine, an RtmClient and the RtmCallManager taken
 * from that client, built in the constructor in that order because the call manager can only come
 * from an existing client. The RtcEngine can be torn down and rebuilt either for video calls or
 * for audio live rooms, and agoraType records which setup ran last. RTM login runs as a loop
 * between connectAgora and networkGetAgoraToken: a missing token, a failed login or an expired
 * token starts a server fetch whose callback logs in again. Incoming peer messages are parsed as
 * gift or cancel notices and passed on over the event bus or to the gift player screen, and a gift
 * animation that is not yet cached is downloaded first.
 */
package com.s.video.manager;

import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.s.video.agroa.AgoraTokenAsyncTask;
import com.s.video.agroa.GlobalUtils;
import com.s.video.agroa.RtcClientResult;
import com.s.video.agroa.RtmClientCallResult;
import com.s.video.agroa.RtmClientResult;
import com.s.video.entity.SendGiftInfo;
import com.s.video.event.RandomCancelEvent;
import com.s.video.event.RefreshCallEvent;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.AsyncGiftCache;
import com.s.video.utils.Tools;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.jni.LOGIN_ERR_CODE;

import java.io.File;

/**
 * 声网RtcEngine引擎初始化管理类.
 */
public class AgoraEngineManager implements AsyncGiftCache.OnGiftCacheListener {

    /**
     * Volatile so that the double-checked lock in Instance() never hands another thread a manager
     * whose constructor has not finished.
     */
    private static volatile AgoraEngineManager instance;
    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;
    private GlobalUtils globalUtils = new GlobalUtils();
    private RtmCallManager mRtmCallManager;
    /**
     * Set to 0 by the video setup and to 1 by the audio live setup, at the start of each init, so
     * it changes even when the engine creation that follows throws.
     */
    private int agoraType;

    public int getAgoraType() {
        return agoraType;
    }

    public static AgoraEngineManager Instance() {
        // The outer check avoids locking once the manager exists. The inner check stops two
        // threads that both saw null from each building a manager, and with it a second engine and
        // client.
        if (instance == null) {
            synchronized (AgoraEngineManager.class) {
                if (instance == null) {
                    instance = new AgoraEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * initRtmCallManager reads mRtmClient, so it must run after initRtmClient. If client creation
     * throws, mRtmClient stays null and no call manager is made.
     */
    public AgoraEngineManager() {
        initVideoCallRtcEngine();
        initRtmClient();
        initRtmCallManager();
    }

    private void initRtmCallManager() {
        // mRtmClient is null when initRtmClient failed, and getmRtmCallManager then returns null.
        if (mRtmClient != null) {
            mRtmCallManager = mRtmClient.getRtmCallManager();
            mRtmCallManager.setEventListener(new RtmClientCallResult());
            UIHelper.log("agora-->初始化RtmCallManager成功.");
        }
    }

    private void initVideoCallRtcEngine() {
        try {
            agoraType = 0;
            // On any exception only a log line is written, and mRtcEngine keeps whatever value it
            // had before, which is null on the first run.
            mRtcEngine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcClientResult());

            // 视频通话开启视频模式.
            mRtcEngine.enableVideo();
            // 开启人脸检测.
            mRtcEngine.enableFaceDetection(true);
            // 音量调节.
            mRtcEngine.adjustPlaybackSignalVolume(200);
            mRtcEngine.adjustRecordingSignalVolume(200);

            // 美颜开启.
            mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions());
            // VideoEncoderConfiguration.VD_640x360, 视频图像的分辨率及网络适配方面决策.
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            mRtcEngine.setVideoEncoderConfiguration(configuration);
            mRtcEngine.setLogFile(SDCard.rtcLogFilePath());
            UIHelper.log("agora-->初始化视频通话RtcEngine成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化视频通话RtcEngine异常:" + e.getMessage());
        }
    }

    /**
     * RtcEngine.destroy() is static and releases the current engine before a new one is created.
     * The null check skips it when no engine was ever built. The rebuild sets agoraType back to 0.
     */
    public void destroyRtcReCreateVideoCallRtcEngine() {
        if (mRtcEngine != null) {
            RtcEngine.destroy();
        }
        initVideoCallRtcEngine();
    }

    /**
     * Audio-only setup for live rooms. It uses the chatroom audio scenario, the live-broadcasting
     * channel profile and periodic volume reports, and unlike the video setup it never calls
     * enableVideo.
     */
    private void initAudioLiveRtcEngine() {
        try {
            agoraType = 1;
            mRtcEngine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcClientResult());
            // 这里音频模式选择的是聊天室模式.
            mRtcEngine.setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.DEFAULT), Constants.AudioScenario.getValue(Constants.AudioScenario.CHATROOM_ENTERTAINMENT));
            mRtcEngine.enableAudioVolumeIndication(2000, 3, false);
            /**
             * 设置频道模式（Channel Profile）为直播.
             */
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            // 音量调节.
            mRtcEngine.adjustPlaybackSignalVolume(200);
            mRtcEngine.adjustRecordingSignalVolume(200);
            mRtcEngine.enableAudio();
            mRtcEngine.setLogFile(SDCard.rtcLogFilePath());
            UIHelper.log("agora-->初始化音频直播RtcEngine成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化音频直播RtcEngine异常:" + e.getMessage());
        }
    }

    /**
     * Mirrors destroyRtcReCreateVideoCallRtcEngine but rebuilds with the audio setup, leaving
     * agoraType at 1.
     */
    public void destroyRtcReCreateAudioLiveRtcEngine() {
        if (mRtcEngine != null) {
            RtcEngine.destroy();
        }
        initAudioLiveRtcEngine();
    }

    // RTM客户端.
    private void initRtmClient() {
        try {
            // The listener below lives as long as the client. Its token-expiry callback re-enters
            // the fetch-and-login loop through networkGetAgoraToken.
            mRtmClient = RtmClient.createInstance(App.mContext, "YOUR_AGORA_APP_ID", new RtmClientResult() {

                @Override
                public void onTokenExpired() {
                    UIHelper.log("agora-->Token已过期.");
                    // Without a stored user id nothing is fetched, and the client stays logged out
                    // until connectAgora runs again.
                    BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
                    // 过期后使用用户ID进行服务器Token获取,然后进行连接.
                    if (userInfo != null && !StringUtils.isEmpty(userInfo.getUserId())) {
                        networkGetAgoraToken(userInfo.getUserId(), "Token已过期");
                    }
                }

                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    // Only state codes 1 to 5 are logged and any other state is ignored. The
                    // appended reason text comes from getAgoraStateChangeReason.
                    if (state == 1) {
                        UIHelper.log("agora-->SDK未连接到RTM系统,开始重新连接." + getAgoraStateChangeReason(reason));
                    } else if (state == 2) {
                        UIHelper.log("agora-->正在登陆声网RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 3) {
                        UIHelper.log("agora-->成功登陆声网RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 4) {
                        UIHelper.log("agora-->网络中断,正在尝试自动重连RTM系统." + getAgoraStateChangeReason(reason));
                    } else if (state == 5) {
                        UIHelper.log("agora-->停止登录RTM系统." + getAgoraStateChangeReason(reason));
                    }
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    UIHelper.log("agora-->Rtm-->onMessageReceived-->" + message.getText());
                    // The text is read as a SendGiftInfo JSON payload. Empty text, malformed JSON
                    // and a null parse result are all dropped without posting any event.
                    String sendGiftJson = message.getText();
                    if (!StringUtils.isEmpty(sendGiftJson)) {
                        Gson gson = new Gson();
                        SendGiftInfo sendGiftInfo;
                        try {
                            sendGiftInfo = gson.fromJson(sendGiftJson, SendGiftInfo.class);
                        } catch (JsonSyntaxException e) {
                            UIHelper.log("agora-->Rtm-->消息解析异常:" + e.getMessage());
                            return;
                        }
                        // Gson can return null without throwing, so this guard keeps the getters
                        // below from being called on null.
                        if (sendGiftInfo == null) {
                            return;
                        }
                        // 礼物播放标记.
                        if (sendGiftInfo.getMsgType() == 1) {
                            // 发送礼物者无需缓存检测及跳转到礼物播放页面.
                            if (sendGiftInfo.isMsgSendGiftFlag()) {
                                // Subscribers receive the parsed SendGiftInfo object itself.
                                EventBusManager.Instance().post(sendGiftInfo);
                                return;
                            }

                            // 检查礼物缓存文件,如果不存在,那么进行缓存.
                            File svgaFile = getCacheFile(sendGiftInfo.getSvgUrl(), "svga");
                            if (svgaFile.exists()) {
                                // svga文件夹下存在这个文件,那么进行播放.
                                String name = svgaFile.getName();

                                // 刷新通话页面礼物图标.
                                EventBusManager.Instance().post(new RefreshCallEvent());
                                // Strips the extension: a file named abc123.svga gives svgaName
                                // abc123, which is passed to GiftPlayActivity as an extra.
                                String svgaName = name.substring(0, name.lastIndexOf("."));

                                ARouter.getInstance().build("/app/GiftPlayActivity")
                                        .withString("svgaName", svgaName)
                                        .navigation();
                            } else {
                                // 如果不存在缓存文件,那么进行下载.
                                AsyncGiftCache asyncGiftCache = new AsyncGiftCache(AgoraEngineManager.this);
                                asyncGiftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendGiftInfo.getSvgUrl());
                            }
                        } else if (sendGiftInfo.getMsgType() == 2) {
                            // 通知随机配对取消.
                            RandomCancelEvent event = new RandomCancelEvent(sendGiftInfo.getUserId());
                            EventBusManager.Instance().post(event);
                        }

                    }
                }

                // Only builds the path and downloads nothing, but it creates the folder so the
                // download can later write there. The suffix runs from the last dot of the URL, so
                // a URL ending in gift.svga gives .svga.
                private File getCacheFile(String icon, String path) {
                    String fileName = Tools.md5(icon);
                    String urlSuffix = icon.substring(icon.lastIndexOf("."));
                    String cachePath = App.mContext.getCacheDir().getAbsolutePath();
                    File parentFile = new File(cachePath, "/" + path + "/");
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    return new File(parentFile, fileName + urlSuffix);
                }

                // Turns the change-reason code into a log text. Unknown codes get
                // StringUtils.emptyFormat().
                private String getAgoraStateChangeReason(int reason) {
                    String error;
                    switch (reason) {
                        case 1:
                            error = "正在登录RTM系统.";
                            break;
                        case 2:
                            error = "登录RTM系统成功.";
                            break;
                        case 3:
                            error = "登录RTM系统失败.";
                            break;
                        case 4:
                            error = "登录RTM系统超过6秒,停止登录.";
                            break;
                        case 5:
                            error = "与RTM系统的连接被中断.";
                            break;
                        case 6:
                            error = "用户已调用logout()方法登出RTM系统.";
                            break;
                        default:
                            error = StringUtils.emptyFormat();
                    }
                    return error;
                }
            });
            // Runs only when createInstance succeeded. A failure goes straight to the catch and
            // leaves mRtmClient null.
            mRtmClient.setLogFile(SDCard.rtmLogFilePath());
            UIHelper.log("agora-->初始化RtmClient成功.");

        } catch (Exception e) {
            UIHelper.log("agora-->初始化RtmClient异常:" + e.getMessage());
        }
    }

    /**
     * 登录声网RTM系统.
     *
     * @param userId 用户的唯一ID.
     * @param token  声网Token.
     */
    private void connectAgora(String userId, String token) {
        // Does nothing when the RTM client was never created, which also ends the fetch-and-login
        // loop.
        if (mRtmClient != null) {
            // 对用户进行RtmClient登陆.
            if (StringUtils.isEmpty(token)) {
                // 如果获取不到token那么进行服务器token获取.
                networkGetAgoraToken(userId, "没有获取到声网Token");
                return;
            }
            // userId is captured by the callback so that a failed login can fetch a new token for
            // the same user.
            mRtmClient.login(token, userId, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    UIHelper.log("agora-->声网RTM连接成功.");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    String errorValue = getErrorValue(errorInfo.getErrorCode());
                    // Success and already-logged-in codes are excluded so that an existing session
                    // does not start another fetch. Every other code starts a token fetch, whose
                    // result calls connectAgora again.
                    if (errorInfo.getErrorCode() != LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue()
                            && errorInfo.getErrorCode() != LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue()) {
                        // 有可能出现Token无效或token过期.
                        // 如果连接失败,那么将重新获取token.
                        networkGetAgoraToken(userId, errorValue);
                    }
                    UIHelper.log("agora-->声网RTM连接失败." + errorValue);
                }

                // Maps a LOGIN_ERR_CODE value to readable text. The same text is passed to the
                // token task as the reason for fetching.
                private String getErrorValue(int errorInfo) {
                    String error;
                    if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_OK.swigValue()) {
                        error = "登录成功.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_REJECTED.swigValue()) {
                        error = "登录被服务器拒绝.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_ARGUMENT.swigValue()) {
                        error = "无效的登录参数.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_APP_ID.swigValue()) {
                        error = "App ID 无效.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_INVALID_TOKEN.swigValue()) {
                        error = "Token 无效.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_TOKEN_EXPIRED.swigValue()) {
                        error = "Token 已过期，登录被拒绝.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_NOT_AUTHORIZED.swigValue()) {
                        error = "Token 验证失败.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_ALREADY_LOGGED_IN.swigValue()) {
                        error = "用户已登录，或已正在登录 Agora RTM 系统.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_TIMEOUT.swigValue()) {
                        error = "登录超时。目前的超时设置为 6 秒。你需要再次登录.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_TOO_OFTEN.swigValue()) {
                        error = "登录或登出过于频繁.";
                    } else if (errorInfo == LOGIN_ERR_CODE.LOGIN_ERR_NOT_INITIALIZED.swigValue()) {
                        error = "SDK 未完成初始化.";
                    } else {
                        error = StringUtils.emptyFormat();
                    }
                    return error;
                }
            });
        }
    }

    /**
     * 服务器Token获取.
     *
     * @param userId 用户的唯一ID.
     * @param error  获取Token的原因.
     */
    public void networkGetAgoraToken(String userId, String error) {
        UIHelper.log("agora-->服务器获取声网Token.");
        // The task runs on the shared thread pool with userId and the reason text as arguments.
        // Its listener hands the token to connectAgora, where an empty token starts yet another
        // fetch.
        AgoraTokenAsyncTask agoraTokenAsyncTask = new AgoraTokenAsyncTask(new AgoraTokenAsyncTask.AgoraTokenListener() {
            @Override
            public void getAgoraToken(String token) {
                UIHelper.log("agora-->获取到声网token:" + token);
                connectAgora(userId, token);
            }
        });
        agoraTokenAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, error);
    }

    /**
     * Returns the current engine, which is replaced by each destroy-and-recreate call, so a
     * reference taken before a rebuild points at the destroyed engine.
     */
    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    public RtmClient getmRtmClient() {
        return mRtmClient;
    }

    public GlobalUtils getGlobalUtils() {
        return globalUtils;
    }

    public RtmCallManager getmRtmCallManager() {
        return mRtmCallManager;
    }

    /**
     * Only logs out of RTM, with no callback. The RtcEngine and the call manager are left as they
     * are.
     */
    public void release() {
        if (mRtmClient != null)
            mRtmClient.logout(null);
    }

    /**
     * Called back by AsyncGiftCache after a gift download. A null or missing file shows nothing;
     * otherwise it repeats the cached-file branch of onMessageReceived.
     */
    @Override
    public void onPostExecute(File file) {
        if (file != null) {
            if (file.exists()) {
                String name = file.getName();
                EventBusManager.Instance().post(new RefreshCallEvent());
                String svgaName = name.substring(0, name.lastIndexOf("."));
                ARouter.getInstance().build("/app/GiftPlayActivity")
                        .withString("svgaName", svgaName)
                        .navigation();
            }
        }
    }
}
