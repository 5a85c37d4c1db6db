/*
 * Read-only pair of an avatar address and a flag that is true once the review turned that avatar
 * down.
 */
package com.s.video.library.entity;

/**
 * 审核中的头像: the avatar under review and whether the review rejected it.
 */
public class AuditAvatarInfo {

    private String avatar;
    private boolean auditUnPass;

    public String getAvatar() {
        return avatar;
    }

    public boolean isAuditUnPass() {
        return auditUnPass;
    }
}
