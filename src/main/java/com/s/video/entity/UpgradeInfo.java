/*
 * Built whole by the constructor and never changed; lists is an ArrayList so the object stays
 * serializable, and getLists hands that same list out typed as a List.
 */
package com.s.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One VIP benefit page: icon, title, description and its list of points. Passed between the pay
 * fragments as a serializable list.
 */
public class UpgradeInfo implements Serializable {

    private int iconResId;
    private String title;
    private String desc;
    /**
     * Stored as given, with no copy, so changes the caller later makes to that list show through
     * getLists.
     */
    private ArrayList<String> lists;

    public UpgradeInfo(int iconResId, String title, String desc, ArrayList<String> lists) {
        this.iconResId = iconResId;
        this.title = title;
        this.desc = desc;
        this.lists = lists;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getLists() {
        return lists;
    }
}
