/*
 * Read-only pair of a cover image address and a video address.
 */
package com.s.video.library.entity;

/**
 * An anchor guideline video.
 */
public class EducationalInfo {

    private String coverUrl;
    private String videoUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
