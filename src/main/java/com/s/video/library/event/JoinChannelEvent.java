/*
 * Event object carrying one channel id, fixed at construction with no setter.
 */
package com.s.video.library.event;

public class JoinChannelEvent {

   private String channelId;

  public JoinChannelEvent(String channelId) {
    this.channelId = channelId;
  }

  public String getChannelId() {
    return channelId;
  }
}
