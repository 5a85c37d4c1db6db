/*
 * Read-only result of a card swipe: the swiped object, whether it was a nope, and a remaining
 * count.
 */
package com.s.video.event;

public class SwipedCardEvent {

    /**
     * Typed as Object, so readers must cast it to whatever type the sender used.
     */
    private Object object;
    private boolean isNope;
    private int remainder;

    public SwipedCardEvent(Object object, boolean isNope, int remainder) {
        this.object = object;
        this.isNope = isNope;
        this.remainder = remainder;
    }

    public Object getObject() {
        return object;
    }

    public boolean isNope() {
        return isNope;
    }

    public int getRemainder() {
        return remainder;
    }
}
