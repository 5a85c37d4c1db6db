/*
 * Stand-in for the Agora RTM SDK (not served): a channel, in-process only. Its members are the RtmClients of this
 * process that joined a channel of the same id; messages go to the other members (not back to the sender). Events
 * are posted to the main looper.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtmChannel {
    // Failure codes of join, leave, sendMessage and getMembers.
    private static final int ERR_ALREADY_JOINED = 6;
    private static final int ERR_NOT_IN_CHANNEL = 5;

    // Channel id -> the joined RtmChannel objects, in join order. Guarded by RtmClient.class.
    private static final Map<String, List<RtmChannel>> sJoined = new HashMap<>();

    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    // User id this object joined with; null while not joined.
    private String memberId;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            String userId = client.getUserId();
            if (userId == null) {
                RtmClient.fail(client, callback, RtmClient.ERR_NOT_LOGGED_IN);
                return;
            }
            if (memberId != null) {
                RtmClient.fail(client, callback, ERR_ALREADY_JOINED);
                return;
            }
            List<RtmChannel> joined = sJoined.get(id);
            if (joined == null) {
                joined = new ArrayList<>();
                sJoined.put(id, joined);
            }
            boolean newMember = !memberIds(joined).contains(userId);
            joined.add(this);
            memberId = userId;
            RtmClient.succeed(client, callback, null);
            if (newMember) {
                announce(joined, userId, true);
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (memberId == null) {
                RtmClient.fail(client, callback, ERR_NOT_IN_CHANNEL);
                return;
            }
            removeMember();
            RtmClient.succeed(client, callback, null);
        }
    }

    // Frees the object; a channel still joined is left first.
    public void release() {
        synchronized (RtmClient.class) {
            if (memberId != null) removeMember();
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (memberId == null) {
                RtmClient.fail(client, callback, ERR_NOT_IN_CHANNEL);
                return;
            }
            RtmChannelMember from = new RtmChannelMember(memberId);
            for (RtmChannel channel : sJoined.get(id)) {
                if (!channel.memberId.equals(memberId)) {
                    RtmMessage received = RtmMessage.copyOf(message);
                    channel.notifyListener(l -> l.onMessageReceived(received, from));
                }
            }
            RtmClient.succeed(client, callback, null);
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        synchronized (RtmClient.class) {
            if (memberId == null) {
                RtmClient.fail(client, callback, ERR_NOT_IN_CHANNEL);
                return;
            }
            List<RtmChannelMember> members = new ArrayList<>();
            for (String userId : memberIds(sJoined.get(id))) {
                members.add(new RtmChannelMember(userId));
            }
            RtmClient.succeed(client, callback, members);
        }
    }

    // Leaves every channel the client joined (logout). Caller holds the lock.
    static void leaveAll(RtmClient client) {
        List<RtmChannel> left = new ArrayList<>();
        for (List<RtmChannel> joined : sJoined.values()) {
            for (RtmChannel channel : joined) {
                if (channel.client == client) left.add(channel);
            }
        }
        for (RtmChannel channel : left) {
            channel.removeMember();
        }
    }

    // Caller holds the lock and this object is joined.
    private void removeMember() {
        List<RtmChannel> joined = sJoined.get(id);
        joined.remove(this);
        String userId = memberId;
        memberId = null;
        if (joined.isEmpty()) {
            sJoined.remove(id);
        } else if (!memberIds(joined).contains(userId)) {
            announce(joined, userId, false);
        }
    }

    // Tells the channel's objects that userId joined or left, then the new member count.
    private static void announce(List<RtmChannel> joined, String userId, boolean join) {
        RtmChannelMember member = new RtmChannelMember(userId);
        int count = memberIds(joined).size();
        for (RtmChannel channel : joined) {
            if (!channel.memberId.equals(userId)) {
                channel.notifyListener(l -> {
                    if (join) {
                        l.onMemberJoined(member);
                    } else {
                        l.onMemberLeft(member);
                    }
                });
            }
        }
        for (RtmChannel channel : joined) {
            channel.notifyListener(l -> l.onMemberCountUpdated(count));
        }
    }

    private static Set<String> memberIds(List<RtmChannel> joined) {
        Set<String> ids = new LinkedHashSet<>();
        for (RtmChannel channel : joined) {
            ids.add(channel.memberId);
        }
        return ids;
    }

    private void notifyListener(Event event) {
        RtmClient.post(client, () -> {
            if (listener != null) event.on(listener);
        });
    }

    private interface Event {
        void on(RtmChannelListener listener);
    }
}
