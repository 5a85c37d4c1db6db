/*
 * Keeps at most one ContactRegularlyUtil countdown per user id in a shared map, held by a
 * singleton that is created lazily.
 */
package com.s.video.manager;

import android.os.CountDownTimer;

import com.s.video.utils.ContactRegularlyUtil;

import java.util.HashMap;

public class UserMsgManager {
    private static volatile UserMsgManager instance;

    public static UserMsgManager Instance() {
        if (instance == null) {
            synchronized (UserMsgManager.class) {
                if (instance == null) {
                    instance = new UserMsgManager();
                }
            }
        }
        return instance;
    }

    private HashMap<String, CountDownTimer> hashMap = new HashMap<>();

    public HashMap<String, CountDownTimer> getHashMap() {
        return hashMap;
    }

    /**
     * Cancels the timer before removing it so it stops ticking. An unknown id just does a remove
     * with no effect.
     */
    public void removeCountDown(String userId) {
        CountDownTimer contactRegularlyUtil = hashMap.get(userId);
        if (contactRegularlyUtil != null) {
            contactRegularlyUtil.cancel();
        }
        hashMap.remove(userId);
    }

    /**
     * Adds a timer only when the id has none, so a repeated call keeps the existing one. This
     * method does not call start on it.
     */
    public void addCountDown(String userId) {
        if (hashMap.get(userId) == null) {
            ContactRegularlyUtil contactRegularlyUtil = new ContactRegularlyUtil(userId);
            hashMap.put(userId, contactRegularlyUtil);
        }
    }
}
