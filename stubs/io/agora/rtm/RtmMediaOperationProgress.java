/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: type of media upload/download progress, which the
 * stand-in never reports (no media server).
 */
package io.agora.rtm;

/**
 * Has no size fields, unlike Agora's class, which gives currentSize and totalSize.
 */
public class RtmMediaOperationProgress {
    RtmMediaOperationProgress() {
    }
}
