/*
 * Set once by the constructor; partyId and userId have no getters, so only type is read back in
 * code and the rest travel as payload.
 */
package com.s.video.entity;

/**
 * Party status report. type 1 join, 2 in party, 3 on mic, 4 off mic, 5 forced off mic.
 */
public class PartyStatusInfo {

    private String partyId;
    private int type;
    private String userId;

    public PartyStatusInfo(String partyId, int type, String userId) {
        this.partyId = partyId;
        this.type = type;
        this.userId = userId;
    }

    public int getType() {
        return type;
    }
}
