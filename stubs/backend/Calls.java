package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in: one-to-one video calls. The pre-call judge, call cards, the RTC
 * tokens of a call (and of a group random match), the call status reports, the per-minute coin
 * charging, call history and missed calls, rating the partner, the anchors' face-check captures,
 * anchor call limits and the reports of declined trial calls.
 * <p>
 * A minute costs {@link #COINS_PER_MINUTE} coins, paid by the side that is not an anchor (the
 * caller when neither is); a call card pays the first minute, and a trial call's
 * ({@link #TRIAL_CALL_PATH}) first minute is free. The app asks for its call data
 * ({@code refresh/chat}) when its call timer starts, at its first second and every 55 s after, and
 * whenever a gift changes the balance: an ask stands at the second of the call the device clock
 * (SystemClock, which the tests advance) reads since the first ask, and each started minute is
 * charged when an ask or the closing status report (with the seconds the app counted) reaches it.
 */
final class Calls {
    static final int COINS_PER_MINUTE = 60;
    /** The free first minute: what one call card pays, and what a trial call gives. */
    static final int CARD_SECONDS = 60;
    /** The side that doesn't pay may talk at most this long; calls between two anchors are not charged. */
    static final int UNPAID_MINUTES = 60;
    /** Free_Chat_On_Trial: the call of a trial-call invite, whose first minute is free. */
    static final int TRIAL_CALL_PATH = 108;

    private static final int START_CONNECT = 1;
    private static final int CALLER_HANG_UP_UNANSWERED = 2;
    private static final int CONNECT = 4;
    private static final int RING_TIME_OUT = 12;

    /** One call, from the caller's token request to its closing status report. */
    static final class Channel {
        final String id;
        final String caller;
        final String answer;
        final int callPath;
        /** The first minute is not charged: a call card pays it, or it is a trial call. */
        final boolean freeMinute;
        final String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        boolean connected;
        boolean ended;
        /** Ended unanswered because the caller gave up or it rang out: a missed call of the callee. */
        boolean missed;
        /** The clock (ms) at the first ask: the start of the call's timer; -1 before it. */
        long firstAsk = -1;
        /** The second of the call the last ask stood at. */
        int second;
        int charged;
        int seconds;

        Channel(String id, String caller, String answer, int callPath, boolean freeMinute) {
            this.id = id;
            this.caller = caller;
            this.answer = answer;
            this.callPath = callPath;
            this.freeMinute = freeMinute;
        }
    }

    private static final Map<String, Channel> channels = new LinkedHashMap<>();
    private static final Map<String, Integer> callCards = new HashMap<>();
    /** Group random-match channels: channel id to the user who asked for its token first (the caller). */
    private static final Map<String, String> randomCallers = new HashMap<>();
    private static long nextChannel;
    private static int nextUid;

    private Calls() {
    }

    static void register(BackendStandIn backend) {
        backend.onReset(() -> {
            channels.clear();
            callCards.clear();
            randomCallers.clear();
        });

        backend.on("api/communication/v2/judge_caller_chat", call -> {
            JsonObject callee = backend.user(call.param("answer"));
            if (call.user == null || callee == null) {
                return fail(404, "no such user");
            }
            JsonObject judge = new JsonObject();
            String callerId = call.userId();
            if (busy(BackendStandIn.userIdOf(callee))) {
                judge.addProperty("chatFlag", false);
                judge.addProperty("unChatType", 2);
                JsonObject suggested = suggest(backend, callerId, BackendStandIn.userIdOf(callee));
                if (suggested != null) {
                    judge.add("userInfo", suggested.getAsJsonObject("userInfo"));
                }
            } else if (!isAnchor(call.user) && backend.coins(callerId) < COINS_PER_MINUTE
                    && callCards.getOrDefault(callerId, 0) == 0) {
                judge.addProperty("chatFlag", false);
                judge.addProperty("unChatType", 1);
            } else {
                judge.addProperty("chatFlag", true);
            }
            return ok(judge);
        });

        backend.on("api/gift/find/callcard", call -> ok(String.valueOf(callCards.getOrDefault(call.userId(), 0))));

        backend.on("api/communication/real_time_video/token/get", call -> {
            String channelId = call.param("channelId");
            Channel channel;
            if (channelId == null) {
                String caller = call.param("caller");
                String answer = call.param("answer");
                if (backend.user(caller) == null || backend.user(answer) == null) {
                    return fail(404, "no such user");
                }
                boolean card = "true".equals(call.param("callCardFlag")) && callCards.getOrDefault(caller, 0) > 0;
                if (card) {
                    callCards.put(caller, callCards.get(caller) - 1);
                }
                String path = call.param("callPath");
                int callPath = path == null ? -1 : Integer.parseInt(path);
                channel = new Channel("call" + (++nextChannel), caller, answer, callPath,
                        card || callPath == TRIAL_CALL_PATH);
                channels.put(channel.id, channel);
            } else {
                channel = channels.get(channelId);
                if (channel == null || channel.ended) {
                    return fail(404, "the call has ended");
                }
            }
            long minutes = affordableMinutes(backend, channel);
            String payer = payer(backend, channel);
            JsonObject info = new JsonObject();
            info.addProperty("channelId", channel.id);
            info.addProperty("callPath", channel.callPath);
            info.addProperty("callerToken", "rtc-" + UUID.randomUUID());
            info.addProperty("answerToken", "rtc-" + UUID.randomUUID());
            info.addProperty("callerUid", ++nextUid);
            info.addProperty("answerUid", ++nextUid);
            info.addProperty("callerMaxMinutes", channel.caller.equals(payer) ? minutes : UNPAID_MINUTES);
            info.addProperty("answerMaxMinutes", channel.answer.equals(payer) ? minutes : UNPAID_MINUTES);
            info.addProperty("maxMinutes", minutes);
            boolean paid = payer != null;
            info.addProperty("callerCoinsMinutes", paid ? COINS_PER_MINUTE : 0);
            info.addProperty("answerCoinsMinutes", paid ? COINS_PER_MINUTE : 0);
            info.addProperty("freeSeconds", channel.freeMinute ? CARD_SECONDS : 0);
            return ok(info);
        });

        backend.on("api/communication/real_time_video/token/random/get", call -> {
            String channelId = call.param("channelId");
            if (channelId == null || call.user == null) {
                return fail(404, "no such channel");
            }
            String userId = call.userId();
            randomCallers.putIfAbsent(channelId, userId);
            boolean payer = !isAnchor(call.user);
            JsonObject info = new JsonObject();
            info.addProperty("channelId", channelId);
            info.addProperty("token", "rtc-" + UUID.randomUUID());
            info.addProperty("uid", ++nextUid);
            info.addProperty("caller", userId.equals(randomCallers.get(channelId)));
            info.addProperty("maxMinutes", payer ? backend.coins(userId) / COINS_PER_MINUTE : UNPAID_MINUTES);
            info.addProperty("freeSeconds", 0);
            return ok(info);
        });

        backend.on("api/user/search/group/leave", call -> ok(JsonNull.INSTANCE));

        backend.on("api/user/search/video_chat", call -> {
            Channel channel = channels.get(call.param("channelId"));
            if (channel == null) {
                // Group random-match calls report here too; they are not charged by minute.
                return ok(JsonNull.INSTANCE);
            }
            int event = Integer.parseInt(call.param("event"));
            int seconds = (int) Long.parseLong(call.param("seconds"));
            if (event == CONNECT) {
                channel.connected = true;
            } else if (event != START_CONNECT && event != 20 && !channel.ended) {
                channel.ended = true;
                channel.missed = event == CALLER_HANG_UP_UNANSWERED || event == RING_TIME_OUT;
                channel.seconds = seconds;
                if (channel.connected) {
                    charge(backend, channel, seconds == 0 ? 0 : (seconds - 1) / 60 + 1);
                }
                for (String id : new String[]{channel.caller, channel.answer}) {
                    if (isAnchor(backend.user(id))) {
                        Payments.callEnded(backend, id, id.equals(channel.caller), channel.connected, seconds);
                    }
                }
            }
            return ok(JsonNull.INSTANCE);
        });

        backend.on("api/communication/refresh/chat", call -> {
            Channel channel = channels.get(call.param("channelId"));
            if (channel == null || call.user == null) {
                return fail(404, "no such call");
            }
            long now = SystemClock.elapsedRealtime();
            if (channel.firstAsk < 0) {
                channel.firstAsk = now;
            }
            int second = (int) ((now - channel.firstAsk) / 1000);
            if (!channel.ended) {
                channel.second = second;
                charge(backend, channel, second / 60 + 1);
            }
            JsonObject data = new JsonObject();
            data.addProperty("balance", backend.coins(call.userId()));
            data.addProperty("canChatSeconds", canChatSeconds(backend, channel));
            return ok(data);
        });

        backend.on("api/message/vide_chat/paging", call -> {
            JsonObject body = call.body.getAsJsonObject();
            int type = body.get("type").getAsInt();
            JsonObject page = body.getAsJsonObject("page");
            int current = page.get("currentPage").getAsInt();
            int size = page.get("pageSize").getAsInt();
            String me = call.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (Channel channel : channels.values()) {
                boolean mine = me.equals(channel.caller) || me.equals(channel.answer);
                boolean missed = me.equals(channel.answer) && channel.missed;
                if (!channel.ended || !mine || (type == 2 && !missed)) {
                    continue;
                }
                String other = me.equals(channel.caller) ? channel.answer : channel.caller;
                JsonObject row = new JsonObject();
                row.addProperty("id", channel.id);
                row.add("userInfo", backend.user(other).getAsJsonObject("userInfo"));
                row.addProperty("durationTime", channel.connected ? channel.seconds : 0);
                row.addProperty("startTime", channel.start);
                row.addProperty("status", busy(other) ? 1 : 0);
                rows.add(0, row);
            }
            JsonArray list = new JsonArray();
            for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
                list.add(rows.get(i));
            }
            JsonObject dates = new JsonObject();
            dates.addProperty("currentPage", current);
            dates.addProperty("pageSize", size);
            dates.addProperty("totalCount", rows.size());
            dates.addProperty("totalPage", (rows.size() + size - 1) / size);
            dates.add("dataList", list);
            return ok(dates);
        });

        // Ratings, limits, face checks and reports are recorded as requests (lastCall) and answered.
        backend.on("api/anchor_block/high_quality", call -> ok(JsonNull.INSTANCE));
        backend.on("api/anchor_block/low_quality", call -> ok(JsonNull.INSTANCE));
        backend.on("api/anchor_block/call_limit", call -> ok(JsonNull.INSTANCE));
        backend.on("api/anchor/abnormal/listen", call -> ok(JsonNull.INSTANCE));
        backend.on("api/user/chat/upset/nonface", call -> ok(JsonNull.INSTANCE));
        backend.on("api/auto_call/reject/report", call -> ok(JsonNull.INSTANCE));
        // No discounted privilege gift is on offer.
        backend.on("api/activity/privilege/discount/gift", call -> ok(JsonNull.INSTANCE));
        // In-call text: nothing is filtered out.
        backend.on("api/rongyun/message/channel/filter", call -> ok(call.param("message")));
    }

    /** Test-only: gives a user call cards, as a gift pack or the lucky spin would. */
    static void grantCallCards(String userId, int count) {
        callCards.merge(userId, count, Integer::sum);
    }

    /**
     * The seconds a call may still last: what is left of its paid minutes since the last ask, and
     * what the payer's coins buy. A gift given in a call (the gift endpoints) answers this as its
     * canChatSeconds: the app restarts its call timer with it.
     */
    static long canChatSeconds(BackendStandIn backend, String channelId) {
        Channel channel = channels.get(channelId);
        return channel == null ? 0 : canChatSeconds(backend, channel);
    }

    private static long canChatSeconds(BackendStandIn backend, Channel channel) {
        if (channel.ended) {
            return 0;
        }
        String payer = payer(backend, channel);
        long left = channel.charged * 60L - channel.second
                + (payer == null ? UNPAID_MINUTES * 60L : backend.coins(payer) / COINS_PER_MINUTE * 60L);
        return Math.max(0, left);
    }

    /** Charges the payer for the started minutes up to minutes, as far as its coins go. */
    private static void charge(BackendStandIn backend, Channel channel, int minutes) {
        String payer = payer(backend, channel);
        while (channel.charged < minutes) {
            if (channel.charged == 0 && channel.freeMinute || payer == null) {
                channel.charged++;
                continue;
            }
            if (backend.coins(payer) < COINS_PER_MINUTE) {
                return;
            }
            Payments.addCoins(backend, payer, -COINS_PER_MINUTE, "Video call");
            String other = payer.equals(channel.caller) ? channel.answer : channel.caller;
            if (isAnchor(backend.user(other))) {
                Payments.earn(backend, other, COINS_PER_MINUTE, 1, "Video call", false);
            }
            channel.charged++;
        }
    }

    /** The side that pays: the one that is not an anchor, the caller when neither is; null for two anchors. */
    private static String payer(BackendStandIn backend, Channel channel) {
        if (!isAnchor(backend.user(channel.caller))) {
            return channel.caller;
        }
        return isAnchor(backend.user(channel.answer)) ? null : channel.answer;
    }

    private static long affordableMinutes(BackendStandIn backend, Channel channel) {
        String payer = payer(backend, channel);
        return payer == null ? UNPAID_MINUTES : backend.coins(payer) / COINS_PER_MINUTE;
    }

    /** In a call that has not ended (ringing or connected). */
    private static boolean busy(String userId) {
        for (Channel channel : channels.values()) {
            if (!channel.ended && (userId.equals(channel.caller) || userId.equals(channel.answer))) {
                return true;
            }
        }
        return false;
    }

    /** Another user to call instead of a busy one: a free anchor first, else any free user. */
    private static JsonObject suggest(BackendStandIn backend, String callerId, String calleeId) {
        JsonObject any = null;
        for (JsonObject user : backend.users.values()) {
            String id = BackendStandIn.userIdOf(user);
            if (id.equals(callerId) || id.equals(calleeId) || busy(id)) {
                continue;
            }
            if (isAnchor(user)) {
                return user;
            }
            if (any == null) {
                any = user;
            }
        }
        return any;
    }

    private static boolean isAnchor(JsonObject user) {
        int state = user.getAsJsonObject("userInfo").get("state").getAsInt();
        return state == 4 || state == 5;
    }
}
