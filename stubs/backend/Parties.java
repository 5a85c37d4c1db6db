/*
 * Serves party rooms, party tasks, gifts and the Christmas event from static maps and sets that
 * live across calls and are emptied only by the backend's reset hook. Each founder owns at most
 * one room: partyOf finds it by founder, and "upset" creates it on first use. Joining a room
 * (status type 1) needs the host to be in it, unless the caller is the host, and moves the room to
 * the front of the caller's history. Every gift given is appended to GIVEN, which the gift paging
 * and the Christmas counts are later computed from. A gift is paid for in coins per recipient, or
 * taken from the backpack, and it also adds to the room's hot value. Party task progress is kept
 * per user and per day as keys in TASKS.
 */
package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the backend stand-in: party rooms (list, my party, edit, join and status reports, mic
 * seats, admins, invites, members, hot value, robots), party tasks, gifts (catalogue and the
 * animations it names, giving in calls and parties, my gifts, the backpack) and the Christmas gift
 * event. The gift catalogue, party tasks and the event come from the "gifts" key of the catalogue
 * file. A gift costs its price in coins (not enough answers 20001) unless it is taken from the
 * backpack; an anchor who receives one earns the anchorShare percent of its coins (Payments.earn).
 */
final class Parties {
    /** The room's host has left (or never came): the room can't be joined. */
    static final int HOST_LEFT = 22001;
    /** Coins a call minute costs, as the call endpoints charge it: a gift's talk time is counted in it. */
    static final int CALL_MINUTE_COINS = Calls.COINS_PER_MINUTE;

    /** A party room: its PartyInfo and who is in it. */
    private static final class Party {
        final JsonObject info = new JsonObject();
        /** User ids in the room, in join order. */
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> mics = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        /** Users who gave a gift here. */
        final Set<String> givers = new HashSet<>();
        int giftHot;
        int interactive;
    }

    private static final Map<String, Party> PARTIES = new LinkedHashMap<>();
    /** User id to the party ids it joined, latest first. */
    private static final Map<String, List<String>> HISTORY = new HashMap<>();
    /** Every gift given: from, to, code, coins, time. */
    private static final List<JsonObject> GIVEN = new ArrayList<>();
    /** User id to its backpack: gift code to GiftInfo with count. */
    private static final Map<String, Map<Integer, JsonObject>> BACKPACKS = new HashMap<>();
    /** Party tasks done and claimed: "user:date:eventType:done|claimed". */
    private static final Set<String> TASKS = new HashSet<>();
    /** Christmas awards claimed: "user:code". */
    private static final Set<String> CLAIMED = new HashSet<>();
    private static final List<String> INVITES = new ArrayList<>();
    private static int rooms = 1000;

    private Parties() {
    }

    static void register(BackendStandIn backend) {
        backend.onReset(() -> {
            PARTIES.clear();
            HISTORY.clear();
            GIVEN.clear();
            BACKPACKS.clear();
            TASKS.clear();
            CLAIMED.clear();
            INVITES.clear();
        });
        // ---- rooms ----
        backend.on("api/party/paging", call -> ok(page(parties(call.userId(), PARTIES.keySet()), pageParam(call))));
        backend.on("api/party/paging/history", call -> {
            List<String> ids = HISTORY.getOrDefault(call.userId(), new ArrayList<>());
            return ok(page(parties(call.userId(), ids), pageParam(call)));
        });
        backend.on("api/party/recommend", call -> {
            JsonArray open = new JsonArray();
            for (Party party : PARTIES.values()) {
                if (online(party) && !party.members.contains(call.userId())) {
                    open.add(view(party, call.userId()));
                }
            }
            return ok(open);
        });
        backend.on("api/party/deep_link", call -> {
            Party best = null;
            for (Party party : PARTIES.values()) {
                if (online(party) && !founder(party).equals(call.userId()) && (best == null || hot(party) > hot(best))) {
                    best = party;
                }
            }
            return best == null ? ok("") : ok(view(best, call.userId()));
        });
        backend.on("api/party/my", call -> {
            Party party = partyOf(call.userId());
            return party == null ? ok("") : ok(view(party, call.userId()));
        });
        backend.on("api/party/upset", call -> {
            JsonObject body = call.body.getAsJsonObject();
            Party party = partyOf(call.userId());
            if (party == null) {
                party = new Party();
                String partyId = UUID.randomUUID().toString();
                party.info.addProperty("partyId", partyId);
                party.info.addProperty("roomId", ++rooms);
                party.info.addProperty("founder", call.userId());
                PARTIES.put(partyId, party);
            }
            for (String field : new String[] {"name", "description", "url", "tag"}) {
                if (body.has(field)) {
                    party.info.add(field, body.get(field));
                }
            }
            return ok(view(party, call.userId()));
        });
        backend.on("api/party/status", call -> status(backend, call));
        backend.on("api/party/single", call -> {
            JsonObject user = backend.user(call.param("userId"));
            return user == null ? fail(Payments.REFUSED, "no such user") : ok(member(user, PARTIES.get(call.param("partyId"))));
        });
        backend.on("api/party/list/user", call -> {
            Party party = PARTIES.get(call.param("partyId"));
            JsonArray list = new JsonArray();
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement id : call.body.getAsJsonObject().getAsJsonArray("idList")) {
                ids.add(id.getAsString());
            }
            for (String id : ids) {
                if (backend.user(id) != null) {
                    list.add(member(backend.user(id), party));
                }
            }
            return ok(list);
        });
        backend.on("api/party/up/interactive", call -> {
            Party party = PARTIES.get(call.param("partyId"));
            if (party == null) {
                return fail(Payments.REFUSED, "no such party");
            }
            party.interactive = Integer.parseInt(call.param("interactiveNum"));
            return ok(String.valueOf(hot(party)));
        });
        backend.on("api/party/set/admin", call -> {
            Party party = PARTIES.get(call.param("partyId"));
            if (party == null || !founder(party).equals(call.userId())) {
                return fail(Payments.REFUSED, "only the host sets admins");
            }
            if (Boolean.parseBoolean(call.param("adminFlag"))) {
                party.admins.add(call.param("userId"));
            } else {
                party.admins.remove(call.param("userId"));
            }
            return ok(new JsonPrimitive(true));
        });
        backend.on("api/party/list/admin", call -> {
            Party party = PARTIES.get(call.param("partyId"));
            JsonArray list = new JsonArray();
            if (party != null) {
                for (String id : party.admins) {
                    list.add(member(backend.user(id), party));
                }
            }
            return ok(list);
        });
        backend.on("api/party/invite", call -> {
            Party party = PARTIES.get(call.param("partyId"));
            if (party == null || !party.members.contains(call.userId())) {
                return fail(Payments.REFUSED, "not in this party");
            }
            INVITES.add(call.userId() + ":" + call.param("partyId"));
            return ok(new JsonPrimitive(true));
        });
        // ---- party tasks ----
        backend.on("api/party/task/find", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : gifts(backend).getAsJsonArray("partyTasks")) {
                JsonObject task = e.getAsJsonObject().deepCopy();
                task.addProperty("type", taskType(call.userId(), task.get("eventType").getAsInt()));
                list.add(task);
            }
            return ok(list);
        });
        backend.on("api/party/judge/has_receive_task", call -> {
            for (JsonElement e : gifts(backend).getAsJsonArray("partyTasks")) {
                if (taskType(call.userId(), e.getAsJsonObject().get("eventType").getAsInt()) == 2) {
                    return ok("true");
                }
            }
            return ok("false");
        });
        backend.on("api/party/task/wait_receive", call -> {
            int eventType = Integer.parseInt(call.param("eventType"));
            JsonObject task = null;
            for (JsonElement e : gifts(backend).getAsJsonArray("partyTasks")) {
                if (e.getAsJsonObject().get("eventType").getAsInt() == eventType) {
                    task = e.getAsJsonObject();
                }
            }
            if (task == null) {
                return fail(Payments.REFUSED, "no such task");
            }
            String key = call.userId() + ":" + LocalDate.now() + ":" + eventType;
            JsonObject received = new JsonObject();
            if ("2".equals(call.param("type"))) {
                TASKS.add(key + ":done");
            } else if (TASKS.contains(key + ":done") && TASKS.add(key + ":claimed")) {
                int amount = task.get("rewardNum").getAsInt();
                received.addProperty("doneFlag", true);
                received.addProperty("rewardNum", amount);
                received.addProperty("rewardType", task.get("rewardsType").getAsInt());
                if (task.has("giftCode")) {
                    JsonObject gift = gift(backend, task.get("giftCode").getAsInt());
                    addToBackpack(call.userId(), gift, amount);
                    received.add("giftInfo", gift);
                } else {
                    Payments.addCoins(backend, call.userId(), amount, task.get("title").getAsString());
                }
            } else {
                return fail(Payments.REFUSED, "task not done or already claimed");
            }
            return ok(received);
        });
        // ---- gifts ----
        for (JsonElement e : gifts(backend).getAsJsonArray("list")) {
            String file = e.getAsJsonObject().get("svgUrl").getAsString();
            byte[] animation = ("SVGA " + e.getAsJsonObject().get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
            backend.on("files/" + file, call -> BackendStandIn.file(animation));
        }
        backend.on("api/gift/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : gifts(backend).getAsJsonArray("list")) {
                list.add(gift(backend, e.getAsJsonObject().get("code").getAsInt()));
            }
            return ok(list);
        });
        backend.on("api/gift/v2/give", call -> give(backend, call, call.body.getAsJsonObject()));
        backend.on("api/gift/give", call -> give(backend, call, call.body.getAsJsonObject()));
        backend.on("api/gift/find/backpack", call -> ok(backpack(call.userId())));
        backend.on("api/gift/find/center/backpack", call -> ok(backpack(call.userId())));
        backend.on("api/gift/paging", call -> {
            boolean received = "1".equals(call.param("type"));
            List<JsonObject> items = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            for (int i = GIVEN.size() - 1; i >= 0; i--) {
                JsonObject given = GIVEN.get(i);
                if (given.get(received ? "to" : "from").getAsString().equals(call.userId())) {
                    JsonObject gift = gift(backend, given.get("code").getAsInt());
                    JsonObject other = backend.user(given.get(received ? "from" : "to").getAsString()).getAsJsonObject("userInfo");
                    JsonObject item = new JsonObject();
                    item.add("url", gift.get("url"));
                    item.addProperty("description", (received ? "From " : "To ") + other.get("nickName").getAsString() + ": " + gift.get("name").getAsString());
                    item.addProperty("timestamp", format.format(new Date(given.get("time").getAsLong())));
                    items.add(item);
                }
            }
            return ok(page(items, pageParam(call)));
        });
        // ---- Christmas ----
        backend.on("api/activity/christmas/gift/info", call -> {
            String anchorId = call.param("userId") == null ? call.userId() : call.param("userId");
            JsonObject event = gifts(backend).getAsJsonObject("christmas");
            long left = Instant.parse(event.get("endsAt").getAsString()).getEpochSecond() - Instant.now().getEpochSecond();
            JsonObject info = new JsonObject();
            info.addProperty("countdownTime", Math.max(0, left));
            JsonArray list = new JsonArray();
            for (JsonElement e : event.getAsJsonArray("gifts")) {
                int code = e.getAsJsonObject().get("code").getAsInt();
                int aim = e.getAsJsonObject().get("aimNum").getAsInt();
                int num = received(anchorId, code);
                JsonObject dto = new JsonObject();
                dto.addProperty("aimNum", aim);
                dto.addProperty("num", num);
                dto.addProperty("cornerNum", num);
                dto.addProperty("receiveFlg", num >= aim && !CLAIMED.contains(anchorId + ":" + code));
                dto.add("giftDto", gift(backend, code));
                list.add(dto);
            }
            info.add("giftInfoList", list);
            return ok(info);
        });
        backend.on("api/activity/christmas/masonry/receive", call -> {
            int code = Integer.parseInt(call.param("giftCode"));
            for (JsonElement e : gifts(backend).getAsJsonObject("christmas").getAsJsonArray("gifts")) {
                JsonObject award = e.getAsJsonObject();
                if (award.get("code").getAsInt() == code) {
                    if (received(call.userId(), code) < award.get("aimNum").getAsInt() || !CLAIMED.add(call.userId() + ":" + code)) {
                        return fail(Payments.REFUSED, "not reached or already claimed");
                    }
                    Payments.earn(backend, call.userId(), award.get("masonry").getAsInt(), 1, "Christmas award", false);
                    return ok(new JsonPrimitive(true));
                }
            }
            return fail(Payments.REFUSED, "no such award");
        });
    }

    // ---- rooms ----

    private static BackendStandIn.Reply status(BackendStandIn backend, BackendStandIn.Call call) {
        Party party = PARTIES.get(call.param("partyId"));
        if (party == null) {
            return fail(Payments.REFUSED, "no such party");
        }
        int type = Integer.parseInt(call.param("type"));
        String userId = call.param("userId") == null ? call.userId() : call.param("userId");
        boolean host = founder(party).equals(call.userId());
        boolean admin = host || party.admins.contains(call.userId());
        if (type == 1) {
            if (!host && !party.members.contains(founder(party))) {
                return fail(HOST_LEFT, "the host has left");
            }
            party.members.add(call.userId());
            List<String> history = HISTORY.computeIfAbsent(call.userId(), id -> new ArrayList<>());
            history.remove(call.param("partyId"));
            history.add(0, call.param("partyId"));
            JsonObject channel = new JsonObject();
            channel.addProperty("rtcToken", UUID.randomUUID().toString());
            channel.addProperty("channelId", "party_" + call.param("partyId"));
            channel.add("userInfo", member(call.user, party));
            channel.addProperty("sendGiftFlag", party.givers.contains(call.userId()));
            JsonArray vests = new JsonArray();
            JsonObject attach = call.user.getAsJsonObject("attachInfo");
            if (host && attach.has("partyVestFlag") && attach.get("partyVestFlag").getAsBoolean()) {
                for (JsonObject user : backend.users.values()) {
                    String id = BackendStandIn.userIdOf(user);
                    if (!party.members.contains(id) && partyOf(id) == null && vests.size() < 3) {
                        vests.add(member(user, party));
                    }
                }
            }
            channel.add("vestInfoList", vests);
            return ok(channel);
        } else if (type == 2 || type == 6) {
            party.members.remove(userId);
            party.mics.remove(userId);
        } else if (type == 3) {
            if (!admin) {
                int price = gifts(backend).get("partyMicCoins").getAsInt();
                if (backend.coins(call.userId()) < price) {
                    return fail(BackendStandIn.NOT_ENOUGH_COINS, "not enough coins");
                }
                Payments.addCoins(backend, call.userId(), -price, "Party mic");
            }
            party.mics.add(call.userId());
        } else if (type == 4) {
            party.mics.remove(call.userId());
        } else if (type == 5) {
            if (!admin) {
                return fail(Payments.REFUSED, "only the host or an admin takes someone off the mic");
            }
            party.mics.remove(userId);
        }
        return ok("");
    }

    private static Party partyOf(String userId) {
        for (Party party : PARTIES.values()) {
            if (founder(party).equals(userId)) {
                return party;
            }
        }
        return null;
    }

    private static String founder(Party party) {
        return party.info.get("founder").getAsString();
    }

    private static boolean online(Party party) {
        return party.members.contains(founder(party));
    }

    private static int hot(Party party) {
        return party.giftHot + party.interactive;
    }

    /** The PartyInfo as a viewer sees it. */
    private static JsonObject view(Party party, String viewer) {
        JsonObject info = party.info.deepCopy();
        info.addProperty("hotValue", hot(party));
        info.addProperty("onlineFlag", online(party));
        info.addProperty("myRoomFlag", founder(party).equals(viewer));
        return info;
    }

    private static List<JsonObject> parties(String viewer, Iterable<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            Party party = PARTIES.get(id);
            if (party != null) {
                list.add(view(party, viewer));
            }
        }
        return list;
    }

    /** A user as BaseUserInfo, with its admin flag in the party. */
    private static JsonObject member(JsonObject user, Party party) {
        JsonObject info = user.getAsJsonObject("userInfo").deepCopy();
        info.addProperty("adminFlag", party != null && party.admins.contains(info.get("userId").getAsString()));
        return info;
    }

    // ---- tasks ----

    /** 1 to do, 2 done and waiting to be claimed, 3 claimed (today). */
    private static int taskType(String userId, int eventType) {
        String key = userId + ":" + LocalDate.now() + ":" + eventType;
        return TASKS.contains(key + ":claimed") ? 3 : TASKS.contains(key + ":done") ? 2 : 1;
    }

    // ---- gifts ----

    private static BackendStandIn.Reply give(BackendStandIn backend, BackendStandIn.Call call, JsonObject body) {
        JsonObject gift = gift(backend, Integer.parseInt(body.get("code").getAsString()));
        if (gift == null) {
            return fail(Payments.REFUSED, "no such gift");
        }
        String channelId = body.has("channelId") ? body.get("channelId").getAsString() : null;
        Party party = channelId == null ? null : PARTIES.get(channelId);
        List<String> to = new ArrayList<>();
        if (body.has("allFlag") && body.get("allFlag").getAsBoolean() && party != null) {
            for (String id : party.members) {
                if (!id.equals(call.userId())) {
                    to.add(id);
                }
            }
        } else if (body.has("userId") && backend.user(body.get("userId").getAsString()) != null) {
            to.add(body.get("userId").getAsString());
        }
        if (to.isEmpty()) {
            return fail(Payments.REFUSED, "no one to give to");
        }
        int coins = gift.get("coins").getAsInt();
        boolean fromBackpack = body.has("backpack") && body.get("backpack").getAsBoolean();
        if (fromBackpack) {
            JsonObject kept = BACKPACKS.getOrDefault(call.userId(), new HashMap<>()).get(gift.get("code").getAsInt());
            if (kept == null || kept.get("count").getAsInt() < to.size()) {
                return fail(Payments.REFUSED, "not in the backpack");
            }
            addToBackpack(call.userId(), gift, -to.size());
        } else {
            if (backend.coins(call.userId()) < coins * to.size()) {
                return fail(BackendStandIn.NOT_ENOUGH_COINS, "not enough coins");
            }
            Payments.addCoins(backend, call.userId(), -coins * to.size(), "Gift: " + gift.get("name").getAsString());
        }
        for (String id : to) {
            JsonObject given = new JsonObject();
            given.addProperty("from", call.userId());
            given.addProperty("to", id);
            given.add("code", gift.get("code"));
            given.addProperty("time", System.currentTimeMillis());
            GIVEN.add(given);
            int state = backend.user(id).getAsJsonObject("userInfo").get("state").getAsInt();
            if (state == 4 || state == 5) {
                Payments.earn(backend, id, coins * gift.get("anchorShare").getAsInt() / 100, party == null ? 1 : 2, "Gift: " + gift.get("name").getAsString(), true);
            }
        }
        JsonObject out = new JsonObject();
        if (party != null) {
            party.giftHot += coins * to.size();
            party.givers.add(call.userId());
            out.addProperty("partyHotVal", hot(party));
        }
        out.addProperty("packageFlag", fromBackpack);
        out.addProperty("consumeCoins", fromBackpack ? 0 : coins * to.size());
        out.addProperty("consumeSeconds", fromBackpack ? 0 : coins * to.size() * 60 / CALL_MINUTE_COINS);
        out.addProperty("canChatSeconds", party == null && channelId != null
                ? Calls.canChatSeconds(backend, channelId) : backend.coins(call.userId()) / CALL_MINUTE_COINS * 60);
        out.add("giftInfo", gift);
        return ok(out);
    }

    private static JsonObject gifts(BackendStandIn backend) {
        return backend.catalog.getAsJsonObject("gifts");
    }

    /** A gift of the catalogue, its pictures and animation as the stand-in serves them. */
    private static JsonObject gift(BackendStandIn backend, int code) {
        for (JsonElement e : gifts(backend).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("code").getAsInt() == code) {
                JsonObject gift = e.getAsJsonObject().deepCopy();
                gift.addProperty("url", backend.baseUrl() + "files/" + gift.get("url").getAsString());
                gift.addProperty("svgUrl", backend.baseUrl() + "files/" + gift.get("svgUrl").getAsString());
                return gift;
            }
        }
        return null;
    }

    private static void addToBackpack(String userId, JsonObject gift, int count) {
        Map<Integer, JsonObject> backpack = BACKPACKS.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        int code = gift.get("code").getAsInt();
        JsonObject kept = backpack.get(code);
        int now = (kept == null ? 0 : kept.get("count").getAsInt()) + count;
        if (now <= 0) {
            backpack.remove(code);
        } else {
            JsonObject entry = gift.deepCopy();
            entry.addProperty("count", now);
            backpack.put(code, entry);
        }
    }

    private static JsonArray backpack(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : BACKPACKS.getOrDefault(userId, new HashMap<>()).values()) {
            list.add(entry);
        }
        return list;
    }

    /** How many of a gift a user received. */
    private static int received(String userId, int code) {
        int count = 0;
        for (JsonObject given : GIVEN) {
            if (given.get("to").getAsString().equals(userId) && given.get("code").getAsInt() == code) {
                count++;
            }
        }
        return count;
    }

    // ---- paging ----

    private static JsonObject pageParam(BackendStandIn.Call call) {
        JsonObject body = call.body == null ? new JsonObject() : call.body.getAsJsonObject();
        return body.has("page") ? body.getAsJsonObject("page") : new JsonObject();
    }

    private static JsonObject page(List<JsonObject> items, JsonObject pageParam) {
        int current = pageParam.has("currentPage") ? Math.max(1, pageParam.get("currentPage").getAsInt()) : 1;
        int size = pageParam.has("pageSize") ? Math.max(1, pageParam.get("pageSize").getAsInt()) : 20;
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("currentPage", current);
        page.addProperty("pageSize", size);
        page.addProperty("totalCount", items.size());
        page.addProperty("totalPage", (items.size() + size - 1) / size);
        page.add("dataList", list);
        return page;
    }
}
