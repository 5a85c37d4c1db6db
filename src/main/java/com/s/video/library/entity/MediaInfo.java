/*
 * Describes one picked file; path, mime type and MediaStore id are fixed at construction.
 */
package com.s.video.library.entity;

/**
 * A picked media file: path, mime type, MediaStore id and duration in milliseconds.
 */
public class MediaInfo {

    private String filePath;
    private String mimeType;
    private long mediaStoreId;
    private long duration;

    public MediaInfo(String filePath, String mimeType, long mediaStoreId) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.mediaStoreId = mediaStoreId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Duration is not a constructor argument, so it stays 0 until this is called.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
