/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: type of channel attributes. The app sets none, so
 * the stand-in never reports any.
 */
package io.agora.rtm;

/**
 * Carries no key or value, unlike Agora's class, which has both.
 */
public class RtmChannelAttribute {
    RtmChannelAttribute() {
    }
}
