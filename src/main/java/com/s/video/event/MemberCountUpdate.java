/*
 * Pairs a source code with a member count, so subscribers can tell counts of different origin
 * apart through getCode.
 */
package com.s.video.event;

/**
 * Member count of an RTM channel. code 2000 marks a count from the channel listener.
 */
public class MemberCountUpdate {

    private int code;
    private int count;

    public MemberCountUpdate(int code, int count) {
        this.code = code;
        this.count = count;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
