/*
 * Event object holding an action, set at construction and changeable later, plus an optional
 * entrance that stays null until setEntrance is called.
 */
package com.s.video.library.event;

public class QueckMessageEvent {

   private String action;
   private String entrance;

  public QueckMessageEvent(String action) {
    this.action = action;
  }

  public String getAction() {
    return action;
  }

  public void setEntrance(String entrance) {
    this.entrance = entrance;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getEntrance() {
    return entrance;
  }
}
