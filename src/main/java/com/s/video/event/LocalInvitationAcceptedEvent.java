/*
 * Wraps an Agora RTM LocalInvitation, stored by reference as passed and returned unchanged by its
 * single getter.
 */
package com.s.video.event;

import io.agora.rtm.LocalInvitation;

public class LocalInvitationAcceptedEvent {

    private LocalInvitation localInvitation;

    public LocalInvitationAcceptedEvent(LocalInvitation localInvitation) {
        this.localInvitation = localInvitation;
    }

    public LocalInvitation getLocalInvitation() {
        return localInvitation;
    }
}
