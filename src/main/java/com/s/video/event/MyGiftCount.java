/*
 * Read-only pair of a count and an int gift type, both fixed by the constructor.
 */
package com.s.video.event;

public class MyGiftCount {

    private int count;
    private int typeGift;

    public MyGiftCount(int count, int typeGift) {
        this.count = count;
        this.typeGift = typeGift;
    }

    public int getCount() {
        return count;
    }

    public int getTypeGift() {
        return typeGift;
    }
}
