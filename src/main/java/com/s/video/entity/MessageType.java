/*
 * Lists the message kinds, each with an explicit id from 1 to 14, so the ids stay the same even if
 * the constants are reordered.
 */
package com.s.video.entity;

public enum MessageType {
    Join(1),Message(2),Leave(3),UpperMic(4),DownMic(5),SendGift(6),MicUsers(7),UpdateRoom(8)
    ,AdminUsers(9),CancelAdminUsers(10),InviteUsers(11),RobotJoin(12),RobotAllUsers(13)
    ,ChristmasAskFor(14);
    private int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
