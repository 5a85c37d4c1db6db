/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: type of file messages, which the stand-in never
 * sends (no media server).
 */
package io.agora.rtm;

public abstract class RtmFileMessage extends RtmMessage {
}
