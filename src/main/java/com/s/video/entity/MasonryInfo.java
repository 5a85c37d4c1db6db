/*
 * Holds one diamond entry: text content, an integer amount, a minutes description string and a
 * long timestamp, each with a getter and setter.
 */
package com.s.video.entity;

public class MasonryInfo {

    private String content;//内容
    private int masonry;//钻石
    private String minutesDesc;//分钟
    /**
     * No unit is fixed here; the field stores whatever long value the setter receives.
     */
    private long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMasonry() {
        return masonry;
    }

    public void setMasonry(int masonry) {
        this.masonry = masonry;
    }

    public String getMinutesDesc() {
        return minutesDesc;
    }

    public void setMinutesDesc(String minutesDesc) {
        this.minutesDesc = minutesDesc;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
