/*
 * Lists the push event kinds, each pairing a description text with the link key string that
 * identifies it. keyOf maps a received key back to its constant.
 */
package com.s.video.library.entity;

import com.s.video.library.utils.StringUtils;

public enum PushEventEnum {
    Custom_PUSH("自定义推送", "custom"),
    LIKE("喜欢", "likedMe"),
    VEST_CALL("用户登录上线，推送一个在线主播", "calling"),                       // 用户登陆上线时推送
    Back_Recommend("后台推送主播", "recommendedAnchor"),
    Perfect_Info("完善资料赠送礼物", "perfect"),
    Consume_With_Anchor("主播上线，向指定主播消费金币达标的用户推送", "anchorOnline"),
    Big_R_To_Anchor("大R上线给指定主播推送", "bigROnline"),
    You_Like_Anchor("主播上线，给喜欢她的用户推送", "myLikeUser"),
    Live_Video_Push_Call("生活视频滑动七个推送", "calling"),
    Private_Video_UnPass("私密视频审核未通过", "privateVideo"),
    Anchor_Avatar_UnPass("主播头像审核未通过", "anchorAvatar"),
    Become_Anchor("成为主播", "becomeAnchor"),
    Anchor_Not_Login("主播一定时间未登录", "anchorNotLogin"),
    Sufficient_balance("C主播通话50秒以上，奖励一次主播给其他人打电话的推送", "sufficientBalance"),
    Charge_User_Not_Login("两天未登录的充值用户，UTC时间21点发送一条推送", "chargeUserNotLogin"), // 时间格里治时间晚上21点
    Half_Day_Charge_User_Not_Login("充值用户12小时未登录且一天内登录过,21点发送推送", "halfDayChargeUserNotLogin"),
    Chat_More_Than_One_Min_Anchor_Online("用户最后一次聊天60秒以上的主播上线", "chatMoreThanOneMinAnchorOnline"),
    Quality_Fake_Call("通话小于30秒推荐一个优质组假呼叫", "qualityFakeCall"),
    Free_Fake_Call("免费通话假呼叫", "freeFakeCall"),
    Charge_Then_Push("充值后推送", "chargePush"),
    Anchor_Fake_Push("主播假呼叫平衡主播接通电话", "anchorFakePush"),
    Anchor_Level_A_Online("A级主播上线，向3天内上线的付费用户发送push", "anchorLevelAOnline"),
    Chat_With_Anchor_Online("主播上线，向当天与该主播产生通话时间大于5分钟用户发送push", "chatWithAnchorOnline"),
    Big_R_Online("大R用户上线，向历史与该大R用户通话>=10min的主播发送push", "bigROnline"),
    Auto_Call("新版本假呼叫", "anchorFakePush"),
    Web("跳转网页", "web")
    ;

    PushEventEnum(String name, String linkKey) {
        this.name = name;
        this.linkKey = linkKey;
    }

    /**
     * This field is distinct from Enum.name(), which still returns the constant identifier such as
     * LIKE.
     */
    public String name;
    public String linkKey;

    /**
     * Returns null for an empty key or for one that matches no constant, so callers must check the
     * result. Matching is exact and case-sensitive.
     */
    public static PushEventEnum keyOf(String linkKey) {
        if (StringUtils.isEmpty(linkKey)) {
            return null;
        }
        // Scans in declaration order and returns the first hit, so shared keys resolve to the
        // earlier constant: "calling" to VEST_CALL, "bigROnline" to Big_R_To_Anchor and
        // "anchorFakePush" to Anchor_Fake_Push.
        for (PushEventEnum pee : PushEventEnum.values()) {
            if (pee.linkKey.equals(linkKey)) {
                return pee;
            }
        }
        return null;
    }

}
