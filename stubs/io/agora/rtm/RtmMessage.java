/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: a text message. Each receiver gets its own copy.
 */
package io.agora.rtm;

/**
 * Holds text only, while Agora's RtmMessage also carries raw bytes and an offline-message flag.
 */
public class RtmMessage {
    private String text;

    RtmMessage() {
    }

    static RtmMessage copyOf(RtmMessage message) {
        RtmMessage copy = new RtmMessage();
        copy.text = message == null ? null : message.text;
        return copy;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
