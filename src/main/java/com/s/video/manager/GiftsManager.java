/*
 * Holds the process-wide gift list in a singleton that is created lazily behind a double-checked
 * lock.
 */
package com.s.video.manager;

import com.s.video.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftsManager {
    private static volatile GiftsManager instance;

    public static GiftsManager Instance() {
        if (instance == null) {
            synchronized (GiftsManager.class) {
                if (instance == null) {
                    instance = new GiftsManager();
                }
            }
        }
        return instance;
    }

    private List<GiftInfo> giftInfos = new ArrayList<>();

    /**
     * Returns the internal list itself, so a change a caller makes is seen by every other reader.
     */
    public List<GiftInfo> getGiftInfos() {
        return giftInfos;
    }

    /**
     * Replaces the contents rather than appending. The list is cleared first and only entries
     * whose isShowFlag is true are copied, so null or empty input leaves it empty. The caller's
     * list object is never kept.
     */
    public void setGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos.clear();
        if (giftInfos != null && giftInfos.size() > 0) {
            for (GiftInfo info : giftInfos) {
                if (info.isShowFlag()) {
                    this.giftInfos.add(info);
                }
            }
        }
    }
}
