/*
 * Declares the two actions a swipe-card host must provide: starting a video call with a given
 * user, and liking or passing on the shown user.
 */
package com.s.video.bloomer;

import com.s.video.library.activity.BaseActivity;
import com.s.video.library.entity.BaseUserInfo;

/**
 * Host that adapter/DiscoverAdapter expects for its swipe cards: the card buttons call these. No
 * screen opens it in this app; the discover lists run in DiscoverNewActivity.
 */
public abstract class DiscoverActivity extends BaseActivity {

    public abstract void startVideoCall(BaseUserInfo baseUserInfo);

    /**
     * @param isLike true for a like, false to pass on the shown user
     */
    public abstract void userOperate(boolean isLike);
}
