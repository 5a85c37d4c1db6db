/*
 * Two item type constants, each mapped to a fixed integer that getType returns.
 */
package com.s.video.data;

public enum TypeID {
    SDItemTYPE_DETAIL(1),
    SDItemTYPE_INTEREST(2);

    private int type;

    TypeID(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
