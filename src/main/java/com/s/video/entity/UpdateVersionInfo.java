/*
 * Holds the outcome of an update check as a Serializable bean: whether an update is needed, a
 * store link and the text describing the change.
 */
package com.s.video.entity;

import java.io.Serializable;

public class UpdateVersionInfo implements Serializable {

    /**
     * Defaults to false, so an instance whose setter was never called reports that no update is
     * needed.
     */
    private boolean needUpdate;
    private String shopUrl;
    private String updateContent;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
