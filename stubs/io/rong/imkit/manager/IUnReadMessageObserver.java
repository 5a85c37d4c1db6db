/*
 * Stand-in for RongCloud IMKit's IUnReadMessageObserver (2.x/4.x API), in-process: told the connected user's
 * unread total (of the conversation types it was added for) whenever it changes.
 */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {

    void onCountChanged(int count);
}
