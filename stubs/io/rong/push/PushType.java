/*
 * Stand-in for RongCloud Push's PushType (2.x/4.x API), in-process: the channel a push came through. Only
 * Firebase Cloud Messaging is modelled.
 */
package io.rong.push;

public enum PushType {
    GOOGLE
}
