/*
 * Keeps one shared list of robot ("vest") users for a party room, adds each after a random delay,
 * and sends join, thank-you and timed chat messages for them. Scheduling uses Handler postDelayed,
 * so the work runs later rather than at call time. addVestUser and partyActivityDelayedReportMsg
 * act only when the current user's attach info has the party vest flag set. Every message is
 * wrapped in a VestSendMsg and posted on the event bus, and joins also post a ChannelBaseUser
 * event with code 3001.
 */
package com.s.video.manager;

import android.os.Handler;

import com.s.video.bloomer.R;
import com.s.video.entity.MessageType;
import com.s.video.event.ChannelBaseUser;
import com.s.video.event.VestSendMsg;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 马甲模块管理类
 */

public class VestManager {
    /**
     * 种子用户集合
     */
    private List<BaseUserInfo> userInfos = new ArrayList<>();

    /**
     * volatile lets the double-checked locking in Instance hand a fully built object to other
     * threads.
     */
    private volatile static VestManager instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static VestManager Instance() {
        if (instance == null) {
            synchronized (VestManager.class) {
                if (instance == null) {
                    instance = new VestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化机器人用户，每个用户在随机延迟后加入房间
     *
     * @param userInfoList 机器人用户列表
     */
    public void initReadyVestUsers(List<BaseUserInfo> userInfoList) {
        for (final BaseUserInfo vestUserInfo : userInfoList) {
            // nextInt(60) gives 0 to 59, so with the +1 below each user joins 1 to 60 seconds
            // later; for example, time 0 gives 1000 ms.
            int time = new Random().nextInt(60);

            UIHelper.log("\u673a\u5668\u4eba" + vestUserInfo.getNickName() + time + "\u540e\u52a0\u5165\u623f\u95f4.");

            // Each user gets its own delay, so join order follows the delays, not the list order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addVestUser(vestUserInfo);
                }
            }, (time + 1) * 1000);
        }
    }


    /**
     * 将种子用户加入列表并发送加入消息
     *
     * @param baseUserInfo 种子用户信息
     */
    public void addVestUser(BaseUserInfo baseUserInfo) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        List<BaseUserInfo> userInfos = getUserInfos();
        // The flag is read when the delayed join fires, not when it was scheduled.
        if (userAttachInfo.isPartyVestFlag()) {
            // There is no duplicate check, so adding the same user twice lists and announces it
            // twice.
            userInfos.add(baseUserInfo);
            //通知业务层加入实际视频列表
            EventBusManager.Instance().post(new ChannelBaseUser(3001, baseUserInfo));
            //发送机器人加入消息
            rtmChannelSendMessage(baseUserInfo, MessageType.RobotJoin, null);
        }
    }


    /**
     * Returns the live list, so changes made by callers affect the random picks in
     * partyActivityReportMsg.
     */
    public List<BaseUserInfo> getUserInfos() {
        return userInfos;
    }

    /**
     * 清除所有种子用户
     */
    public void clearVestUser() {
        if (userInfos != null) {
            userInfos.clear();
        }
    }

    /**
     * 礼物弹幕
     *
     * @param baseUserInfo 消息来源用户
     */
    public void obtainGiftCheck(BaseUserInfo baseUserInfo) {
        if (userInfos != null) {
            rtmChannelSendMessage(baseUserInfo, MessageType.Message, UIHelper.getString(R.string.lab_thanks_for_gifts));
        }
    }


    /**
     * 开启定时发言
     *
     * @param res 发言内容的字符串数组资源
     */
    public void partyActivityDelayedReportMsg(final int res) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        if (userAttachInfo.isPartyVestFlag()) {
            int delay = userAttachInfo.getVestDelay();
            // nextInt needs delay above zero; with delay 30, the wait is 30 to 59 seconds.
            int time = new Random().nextInt(delay) + delay;//延迟 delay 到 2*delay-1 秒
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs once; repeating speech needs another call to
                    // partyActivityDelayedReportMsg.
                    partyActivityReportMsg(res);
                }
            }, time * 1000);

        }
    }

    /**
     * 派对活动马甲定时发言
     */
    public void partyActivityReportMsg(int res) {
        // An empty list sends nothing, so timed speech appears only after at least one robot has
        // joined.
        if (userInfos != null && userInfos.size() > 0) {
            int size = userInfos.size();
            int index = new Random().nextInt(size);
            BaseUserInfo baseUserInfo = userInfos.get(index);
            String[] content = UIHelper.getStringArray(res);
            // The string array resource must be non-empty, or nextInt(0) throws.
            int contentIndex = new Random().nextInt(content.length);
            rtmChannelSendMessage(baseUserInfo, MessageType.Message, content[contentIndex]);
        }
    }

    //通过事件总线发送马甲用户消息
    private void rtmChannelSendMessage(BaseUserInfo baseUserInfo, MessageType messageType, String content) {
        VestSendMsg vestSendMsg = new VestSendMsg();
        vestSendMsg.setVestUserInfo(baseUserInfo);
        vestSendMsg.setMessageType(messageType);
        vestSendMsg.setContent(content);
        // content is null for robot join messages.
        EventBusManager.Instance().post(vestSendMsg);
    }
}
