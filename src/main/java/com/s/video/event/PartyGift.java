/*
 * Read-only bundle of a user, a GiftInfo and a MicUser list, all set by the constructor.
 */
package com.s.video.event;

import com.s.video.entity.GiftInfo;
import com.s.video.entity.MicUser;
import com.s.video.library.entity.BaseUserInfo;

import java.util.List;

public class PartyGift {

    private GiftInfo giftInfo;
    private BaseUserInfo userInfo;
    private List<MicUser> micUsers;

    /**
     * Parameter order (user, gift, list) differs from the field order, so callers must pass the
     * user first.
     */
    public PartyGift(BaseUserInfo userInfo, GiftInfo giftInfo, List<MicUser> micUsers) {
        this.giftInfo = giftInfo;
        // The list is kept by reference, not copied.
        this.micUsers = micUsers;
        this.userInfo = userInfo;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public List<MicUser> getMicUsers() {
        return micUsers;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }
}
