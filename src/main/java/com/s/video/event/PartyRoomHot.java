/*
 * Read-only pair of an int code and a hot-count number, both fixed at construction.
 */
package com.s.video.event;

public class PartyRoomHot {

    private int code;
    private int hotNum;

    public PartyRoomHot(int code, int hotNum) {
        this.code = code;
        this.hotNum = hotNum;
    }

    public int getCode() {
        return code;
    }

    public int getHotNum() {
        return hotNum;
    }
}
