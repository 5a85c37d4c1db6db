/*
 * Holds the state of the current call: the outgoing and incoming RTM invitations and a calling
 * flag. reSet clears all three, and the RTC leave-channel callback calls it, so leaving a channel
 * always returns this to idle.
 */
package com.s.video.agroa;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public class GlobalUtils {
    private LocalInvitation mLocalInvitation;
    private RemoteInvitation mRemoteInvitation;
    private boolean isCalling;

    public LocalInvitation getmLocalInvitation() {
        return mLocalInvitation;
    }

    public void setmLocalInvitation(LocalInvitation mLocalInvitation) {
        this.mLocalInvitation = mLocalInvitation;
    }

    public RemoteInvitation getmRemoteInvitation() {
        return mRemoteInvitation;
    }

    public void setmRemoteInvitation(RemoteInvitation mRemoteInvitation) {
        this.mRemoteInvitation = mRemoteInvitation;
    }

    public boolean isCalling() {
        return isCalling;
    }

    public void setCalling(boolean calling) {
        isCalling = calling;
    }

    public void reSet() {
        isCalling = false;
        mLocalInvitation = null;
        mRemoteInvitation = null;
    }
}
