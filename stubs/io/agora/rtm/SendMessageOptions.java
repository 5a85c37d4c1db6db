/*
 * Stand-in for the Agora RTM SDK (not served), in-process only: options of RtmClient.sendMessageToPeer. With
 * enableOfflineMessaging a message to a user who is not logged in is kept and delivered when that user logs in.
 */
package io.agora.rtm;

/**
 * Lacks Agora's enableHistoricalMessaging option, so only offline messaging is modeled.
 */
public class SendMessageOptions {
    public boolean enableOfflineMessaging;

    public SendMessageOptions() {
    }
}
