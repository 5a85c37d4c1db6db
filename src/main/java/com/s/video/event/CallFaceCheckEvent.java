/*
 * Read-only carrier of one flag saying whether a face was detected, set only by the constructor.
 */
package com.s.video.event;

public class CallFaceCheckEvent {

    private boolean haveFaceFlag;

    public CallFaceCheckEvent(boolean haveFaceFlag) {
        this.haveFaceFlag = haveFaceFlag;
    }

    public boolean isHaveFaceFlag() {
        return haveFaceFlag;
    }
}
