/*
 * Serves the app's discovery, matching, like, unlock, short-video, privilege-card, block, report
 * and feedback endpoints from static in-memory collections, not from a server. The endpoints share
 * these collections and reset clears them. Every endpoint except the FAQ list goes through
 * signedIn, so a call without a user fails with SESSION_ENDED. joinMatchPool and
 * grantPrivilegeCard are test hooks that seed the match pool and the privilege cards.
 */
package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.LocalIMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the backend stand-in: the home screen (coins, update of RongCloud user info, quality
 * user), random match, the discover and anchor lists, another user's card, unlocking private
 * photos and videos, the short-video feed, likes, privilege cards, private photos and videos,
 * blocks, reports, feedback and the FAQ.
 */
final class Discovery {
    /** The unlock prices the app shows when the user's attach info carries none. */
    private static final int ALBUM_PRICE_SHOWN = 10;
    private static final int VIDEO_PRICE_SHOWN = 30;

    /** Likes in the order they were given: {liker, liked}. */
    private static final List<String[]> likes = new ArrayList<>();
    /** Each blocker's blocked users, in the order they were blocked. */
    private static final Map<String, LinkedHashSet<String>> blocks = new HashMap<>();
    /** Private photos and videos unlocked: viewer + "/" + item id. */
    private static final Set<String> unlocked = new HashSet<>();
    /** Users greeted with "say hi": sender + "/" + receiver. */
    private static final Set<String> greeted = new HashSet<>();
    /** Users waiting in the random-match pool, oldest first. */
    private static final Set<String> pool = new LinkedHashSet<>();
    /** Short videos watched: viewer + "/" + video id. */
    private static final Set<String> watched = new HashSet<>();
    /** Privilege cards held: user + "/" + type to the count. */
    private static final Map<String, Integer> cards = new HashMap<>();
    /** Privilege lists opened with a card: user + "/" + type. */
    private static final Set<String> privileges = new HashSet<>();
    private static long nextItemId;

    private Discovery() {
    }

    static void register(BackendStandIn backend) {
        backend.onReset(() -> {
            likes.clear();
            blocks.clear();
            unlocked.clear();
            greeted.clear();
            pool.clear();
            watched.clear();
            cards.clear();
            privileges.clear();
        });

        // ---- home ----
        backend.on("api/person/center/find/coins", signedIn(call ->
                ok(call.user.getAsJsonObject("attachInfo").get("coins"))));
        backend.on("api/rongyun/find", signedIn(call -> {
            JsonObject user = backend.user(call.param("param"));
            if (user == null) {
                return fail(404, "No such user");
            }
            JsonObject info = publicInfo(backend, call.userId(), user);
            info.addProperty("blockFlag", blocked(call.userId(), idOf(user)));
            info.addProperty("onlineStatus", online(backend, idOf(user)));
            return ok(info);
        }));
        backend.on("api/user/search/quality/user", signedIn(call -> {
            List<JsonObject> anchors = new ArrayList<>();
            for (JsonObject user : others(backend, call.user)) {
                if (isAnchor(user) && online(backend, idOf(user))) {
                    anchors.add(user);
                }
            }
            if (anchors.isEmpty()) {
                return fail(BackendStandIn.NO_MATCH, "No one to recommend");
            }
            anchors.sort(Comparator.comparingInt(user -> -likeCount(idOf(user))));
            JsonObject answer = new JsonObject();
            answer.add("userInfo", publicInfo(backend, call.userId(), anchors.get(0)));
            return ok(answer);
        }));

        // ---- random match ----
        backend.on("api/product/video_filter", signedIn(call -> {
            if (!backend.catalog.has("videoFilterCoins")) {
                return fail(500, "catalog.json has no videoFilterCoins");
            }
            int price = backend.catalog.get("videoFilterCoins").getAsInt();
            int coins = backend.coins(call.userId());
            if (coins < price) {
                return fail(BackendStandIn.NOT_ENOUGH_COINS, "Not enough coins");
            }
            backend.setCoins(call.userId(), coins - price);
            return ok("true");
        }));
        backend.on("api/user/search/online_match", signedIn(call -> {
            JsonObject filter = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
            int gender = filter.has("gender") ? filter.get("gender").getAsInt() : 0;
            boolean local = filter.has("locationFlag") && filter.get("locationFlag").getAsBoolean();
            JsonObject me = call.user.getAsJsonObject("userInfo");
            for (String other : pool) {
                JsonObject user = backend.user(other);
                if (user == null || other.equals(call.userId()) || blocked(call.userId(), other) || blocked(other, call.userId())) {
                    continue;
                }
                JsonObject info = user.getAsJsonObject("userInfo");
                int hisGender = info.get("gender").getAsInt();
                if (gender == 3 ? hisGender != 1 || !isAnchor(user) : gender != 0 && hisGender != gender) {
                    continue;
                }
                if (local && !Objects.equals(text(me, "countryName"), text(info, "countryName"))) {
                    continue;
                }
                pool.remove(other);
                JsonObject attach = call.user.getAsJsonObject("attachInfo");
                JsonObject match = new JsonObject();
                match.add("userInfo", publicInfo(backend, call.userId(), user));
                match.addProperty("coins", attach.get("coins").getAsInt());
                match.addProperty("freeCoins", attach.has("freeCoins") ? attach.get("freeCoins").getAsInt() : 0);
                match.addProperty("channelId", "match-" + UUID.randomUUID());
                match.addProperty("randomMatchLogId", UUID.randomUUID().toString());
                match.addProperty("onlineStatus", true);
                return ok(match);
            }
            return fail(BackendStandIn.NO_MATCH, "No one is available right now");
        }));

        // ---- lists ----
        backend.on("api/user/search/paging/discover", signedIn(call -> {
            JsonObject body = call.body.getAsJsonObject();
            int type = body.get("type").getAsInt();
            String country = text(call.user.getAsJsonObject("userInfo"), "countryName");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject user : others(backend, call.user)) {
                if (type == 3 && !Objects.equals(country, text(user.getAsJsonObject("userInfo"), "countryName"))) {
                    continue;
                }
                if (type == 4 && !online(backend, idOf(user))) {
                    continue;
                }
                list.add(user);
            }
            Collections.reverse(list);
            if (type == 1) {
                list.sort(Comparator.comparingInt(user -> -likeCount(idOf(user))));
            }
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject user : list) {
                items.add(publicInfo(backend, call.userId(), user));
            }
            return ok(page(items, body.getAsJsonObject("page")));
        }));
        backend.on("api/contacts/do_like", signedIn(call -> {
            String other = call.param("userId");
            if (backend.user(other) == null || other.equals(call.userId())) {
                return fail(404, other != null && other.equals(call.userId()) ? "Not for yourself" : "No such user");
            }
            boolean like = Boolean.parseBoolean(call.param("likeFlag"));
            if (like && !likes(call.userId(), other)) {
                likes.add(new String[]{call.userId(), other});
            } else if (!like) {
                likes.removeIf(pair -> pair[0].equals(call.userId()) && pair[1].equals(other));
            }
            return ok("true");
        }));
        backend.on("api/contacts/like_paging", signedIn(call -> {
            JsonObject body = call.body.getAsJsonObject();
            boolean mine = body.get("type").getAsInt() == 1;
            List<JsonElement> items = new ArrayList<>();
            for (int i = likes.size() - 1; i >= 0; i--) {
                String[] pair = likes.get(i);
                String other = mine ? pair[1] : pair[0];
                JsonObject user = backend.user(other);
                if (user != null && call.userId().equals(mine ? pair[0] : pair[1])) {
                    JsonObject record = new JsonObject();
                    record.add("userInfo", publicInfo(backend, call.userId(), user));
                    record.addProperty("onlineStatus", online(backend, other));
                    items.add(record);
                }
            }
            return ok(page(items, body.getAsJsonObject("page")));
        }));
        backend.on("api/rongyun/message/send", signedIn(call -> {
            String other = call.param("receiverUserId");
            String message = call.param("message");
            if (backend.user(other) == null) {
                return fail(404, "No such user");
            }
            if (message == null || message.isEmpty() || blocked(other, call.userId())) {
                return fail(400, "The message was not sent");
            }
            LocalIMServer.send(call.userId(), Conversation.ConversationType.PRIVATE, other, TextMessage.obtain(message));
            greeted.add(call.userId() + "/" + other);
            return ok("true");
        }));

        // ---- another user's card, private photos and videos ----
        backend.on("api/user/search/single/user_card", signedIn(call -> {
            JsonObject user = backend.user(call.param("param"));
            if (user == null) {
                return fail(404, "No such user");
            }
            String viewer = call.userId();
            JsonObject card = new JsonObject();
            JsonObject info = publicInfo(backend, viewer, user);
            card.add("userInfo", info);
            card.addProperty("onlineStatus", online(backend, idOf(user)));
            card.addProperty("likeFlag", likes(viewer, idOf(user)));
            card.add("status", info.get("status"));
            card.add("partyInfo", info.get("partyInfo"));
            card.add("detailInfoList", user.get("detailInfoList"));
            card.add("albumInfos", asSeenBy(viewer, user, "albumInfos"));
            card.add("videoInfos", asSeenBy(viewer, user, "videoInfos"));
            return ok(card);
        }));
        backend.on("api/album/unlock", signedIn(call -> unlock(backend, call, "albumInfos", "unLockAlbumCoins", ALBUM_PRICE_SHOWN)));
        backend.on("api/private/video/unlock", signedIn(call -> unlock(backend, call, "videoInfos", "unlockVideoCoins", VIDEO_PRICE_SHOWN)));
        backend.on("api/album/v2/private_photo/batch/up_set", signedIn(call -> save(call, "albumInfos")));
        backend.on("api/private/video/batch/up_set", signedIn(call -> save(call, "videoInfos")));

        // ---- short videos ----
        backend.on("api/live/video/recommend", signedIn(call -> {
            List<JsonElement> fresh = new ArrayList<>();
            List<JsonElement> seen = new ArrayList<>();
            for (JsonObject user : others(backend, call.user)) {
                if (!isAnchor(user)) {
                    continue;
                }
                for (JsonElement video : user.getAsJsonArray("videoInfos")) {
                    String videoId = video.getAsJsonObject().get("id").getAsString();
                    JsonObject item = new JsonObject();
                    item.addProperty("videoId", videoId);
                    item.add("url", video.getAsJsonObject().get("url"));
                    item.add("userInfo", publicInfo(backend, call.userId(), user));
                    item.addProperty("likeFlag", likes(call.userId(), idOf(user)));
                    item.addProperty("onlineStatus", online(backend, idOf(user)));
                    item.addProperty("type", 0);
                    (watched.contains(call.userId() + "/" + videoId) ? seen : fresh).add(item);
                }
            }
            JsonArray answer = new JsonArray();
            fresh.forEach(answer::add);
            seen.forEach(answer::add);
            return ok(answer);
        }));
        backend.on("api/live/video/check", signedIn(call -> {
            watched.add(call.userId() + "/" + call.param("param"));
            return ok("true");
        }));

        // ---- privilege cards ----
        backend.on("api/activity/privilege/card/use", signedIn(call -> {
            String key = call.userId() + "/" + call.param("type");
            if (!privileges.contains(key)) {
                Integer held = cards.get(key);
                if (held == null || held == 0) {
                    return fail(BackendStandIn.NOT_ENOUGH_COINS, "You have no privilege card of this kind");
                }
                cards.put(key, held - 1);
                privileges.add(key);
            }
            return ok("true");
        }));
        backend.on("api/activity/privilege/search", signedIn(call -> {
            String type = call.param("type");
            if (!privileges.contains(call.userId() + "/" + type)) {
                return fail(403, "Use a privilege card first");
            }
            List<JsonObject> anchors = new ArrayList<>();
            for (JsonObject user : others(backend, call.user)) {
                if (isAnchor(user)) {
                    anchors.add(user);
                }
            }
            Collections.reverse(anchors);
            if ("1".equals(type)) {
                anchors.sort(Comparator.comparingInt(user -> -likeCount(idOf(user))));
            }
            JsonArray answer = new JsonArray();
            for (JsonObject user : anchors) {
                answer.add(publicInfo(backend, call.userId(), user));
            }
            return ok(answer);
        }));

        // ---- safety ----
        backend.on("api/setting/lock", signedIn(call -> {
            String other = call.param("userId");
            if (backend.user(other) == null || other.equals(call.userId())) {
                return fail(404, other != null && other.equals(call.userId()) ? "Not for yourself" : "No such user");
            }
            LinkedHashSet<String> mine = blocks.computeIfAbsent(call.userId(), id -> new LinkedHashSet<>());
            if (!mine.remove(other)) {
                mine.add(other);
            }
            return ok("true");
        }));
        backend.on("api/setting/lock/paging", signedIn(call -> {
            List<JsonElement> items = new ArrayList<>();
            List<String> blockedIds = new ArrayList<>(blocks.getOrDefault(call.userId(), new LinkedHashSet<>()));
            Collections.reverse(blockedIds);
            for (String other : blockedIds) {
                if (backend.user(other) != null) {
                    items.add(publicInfo(backend, call.userId(), backend.user(other)));
                }
            }
            return ok(page(items, call.body.getAsJsonObject()));
        }));
        backend.on("api/setting/report", signedIn(call -> {
            if (backend.user(call.param("userId")) == null) {
                return fail(404, "No such user");
            }
            if (call.param("violation") == null && call.param("url") == null) {
                return fail(400, "Choose a reason");
            }
            return ok("true");
        }));
        backend.on("api/setting/set/feed_back", signedIn(call -> {
            if (call.param("content") == null && call.param("url") == null) {
                return fail(400, "Write your feedback or add a picture");
            }
            return ok("true");
        }));
        backend.on("api/setting/feedback/question/list", call -> ok(
                backend.catalog.has("feedbackQuestions") ? backend.catalog.get("feedbackQuestions") : new JsonArray()));
    }

    /** Test hook: the user waits in the random-match pool until someone is matched with it. */
    static void joinMatchPool(String userId) {
        pool.add(userId);
    }

    /** Test hook: the user holds one more privilege card of the type. */
    static void grantPrivilegeCard(String userId, int type) {
        cards.merge(userId + "/" + type, 1, Integer::sum);
    }

    private static BackendStandIn.Endpoint signedIn(BackendStandIn.Endpoint endpoint) {
        return call -> call.user == null ? fail(BackendStandIn.SESSION_ENDED, "Not signed in") : endpoint.handle(call);
    }

    /** Unlocks a private photo or video of another user for its price in coins. */
    private static BackendStandIn.Reply unlock(BackendStandIn backend, BackendStandIn.Call call, String kind,
                                               String priceName, int priceShown) {
        String itemId = call.param("param");
        for (JsonObject owner : backend.users.values()) {
            for (JsonElement item : owner.getAsJsonArray(kind)) {
                if (!item.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                    continue;
                }
                String viewer = call.userId();
                int coins = backend.coins(viewer);
                boolean success = true;
                if (!idOf(owner).equals(viewer) && !unlocked.contains(viewer + "/" + itemId)) {
                    JsonObject attach = call.user.getAsJsonObject("attachInfo");
                    int price = attach.has(priceName) && attach.get(priceName).getAsInt() > 0
                            ? attach.get(priceName).getAsInt() : priceShown;
                    success = coins >= price;
                    if (success) {
                        coins -= price;
                        backend.setCoins(viewer, coins);
                        unlocked.add(viewer + "/" + itemId);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", success);
                answer.addProperty("coins", coins);
                return ok(answer);
            }
        }
        return fail(404, "No such photo or video");
    }

    /** Saves the caller's private photos or videos: the URL list sent replaces the stored one. */
    private static BackendStandIn.Reply save(BackendStandIn.Call call, String kind) {
        JsonArray saved = call.user.getAsJsonArray(kind);
        JsonArray items = new JsonArray();
        for (JsonElement url : call.body.getAsJsonObject().getAsJsonArray("urlList")) {
            JsonObject item = null;
            for (JsonElement old : saved) {
                if (old.getAsJsonObject().get("url").equals(url)) {
                    item = old.getAsJsonObject();
                }
            }
            if (item == null) {
                item = new JsonObject();
                item.addProperty("id", (kind.equals("albumInfos") ? "p" : "v") + ++nextItemId);
                item.add("url", url);
                item.addProperty("lockFlag", false);
            }
            items.add(item);
        }
        call.user.add(kind, items);
        return ok("true");
    }

    /** The user's private photos or videos, locked for a viewer who has not unlocked them. */
    private static JsonArray asSeenBy(String viewer, JsonObject user, String kind) {
        JsonArray items = new JsonArray();
        for (JsonElement saved : user.getAsJsonArray(kind)) {
            JsonObject item = saved.getAsJsonObject().deepCopy();
            item.addProperty("lockFlag", !idOf(user).equals(viewer)
                    && !unlocked.contains(viewer + "/" + item.get("id").getAsString()));
            items.add(item);
        }
        return items;
    }

    /** Another user's info as a viewer sees it: no tokens or sign-in address, with the viewer's like and greeting. */
    private static JsonObject publicInfo(BackendStandIn backend, String viewer, JsonObject user) {
        JsonObject info = user.getAsJsonObject("userInfo").deepCopy();
        info.remove("ryToken");
        info.remove("fcmToken");
        info.remove("openId");
        if (!online(backend, idOf(user))) {
            info.addProperty("status", 1);
        }
        info.addProperty("likeFlag", likes(viewer, idOf(user)));
        info.addProperty("messageFlag", greeted.contains(viewer + "/" + idOf(user)));
        return info;
    }

    /** The stored users other than the caller, without those blocked by or blocking the caller, oldest first. */
    private static List<JsonObject> others(BackendStandIn backend, JsonObject caller) {
        String me = idOf(caller);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject user : backend.users.values()) {
            String other = idOf(user);
            if (!other.equals(me) && !blocked(me, other) && !blocked(other, me)) {
                list.add(user);
            }
        }
        return list;
    }

    /** One page of a list, as PageDates: the paging numbers come from the PageParam sent. */
    private static JsonObject page(List<JsonElement> items, JsonObject pageParam) {
        int currentPage = Math.max(1, pageParam == null || !pageParam.has("currentPage") ? 1 : pageParam.get("currentPage").getAsInt());
        int pageSize = pageParam == null || !pageParam.has("pageSize") || pageParam.get("pageSize").getAsInt() <= 0
                ? 20 : pageParam.get("pageSize").getAsInt();
        JsonArray dataList = new JsonArray();
        for (int i = (currentPage - 1) * pageSize; i < Math.min(items.size(), currentPage * pageSize); i++) {
            dataList.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("currentPage", currentPage);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalCount", items.size());
        page.addProperty("totalPage", (items.size() + pageSize - 1) / pageSize);
        page.add("dataList", dataList);
        return page;
    }

    private static String idOf(JsonObject user) {
        return BackendStandIn.userIdOf(user);
    }

    private static boolean isAnchor(JsonObject user) {
        int state = user.getAsJsonObject("userInfo").get("state").getAsInt();
        return state == 4 || state == 5;
    }

    /** A user is online while one of its sessions is valid. */
    private static boolean online(BackendStandIn backend, String userId) {
        return backend.tokens.containsValue(userId);
    }

    private static boolean blocked(String blocker, String other) {
        return blocks.containsKey(blocker) && blocks.get(blocker).contains(other);
    }

    private static boolean likes(String liker, String liked) {
        for (String[] pair : likes) {
            if (pair[0].equals(liker) && pair[1].equals(liked)) {
                return true;
            }
        }
        return false;
    }

    private static int likeCount(String userId) {
        int count = 0;
        for (String[] pair : likes) {
            if (pair[1].equals(userId)) {
                count++;
            }
        }
        return count;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
