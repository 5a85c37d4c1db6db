/*
 * Wraps a JSON text payload as one String; unlike most of the events alongside it, it has a
 * setter, so the content can be replaced.
 */
package com.s.video.event;

public class ChannelMessage {

    private String contentJson;

    public ChannelMessage(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }
}
