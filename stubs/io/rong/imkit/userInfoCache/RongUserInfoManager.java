/*
 * Stand-in for RongCloud IMKit's RongUserInfoManager (2.x/4.x API), in-process: the user-info cache. A user
 * not in the cache is asked of the app's user-info provider (once, until refreshUserInfoCache brings it);
 * refreshUserInfoCache fills the cache and redraws the kit's lists.
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (this) {
            this.provider = provider;
            this.cacheProvided = isCacheUserInfo;
            asked.clear();
        }
    }

    /**
     * @return the cached user info, else what the provider answers now (null while it looks the user up)
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        RongIM.UserInfoProvider currentProvider;
        synchronized (this) {
            UserInfo cached = cache.get(userId);
            if (cached != null || provider == null || asked.contains(userId)) {
                return cached;
            }
            asked.add(userId);
            currentProvider = provider;
        }
        UserInfo info = currentProvider.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                if (cacheProvided) {
                    cache.put(userId, info);
                } else {
                    asked.remove(userId);
                }
            }
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        synchronized (this) {
            cache.put(info.getUserId(), info);
            asked.remove(info.getUserId());
        }
        RongIMClient.getInstance().notifyStoreObservers();
    }
}
