/*
 * Every endpoint is registered through on(), which answers SESSION_ENDED when the call has no
 * signed-in user and otherwise runs the handler. Handlers keep their per-user state in a Ledger
 * that is created on first use in a static map, and read products, tasks and sign-in days from the
 * catalogue through list() and find(). A purchase is credited through paidKey, then grant, and its
 * "paid:" key in the done set stops a second credit. Alternate-payment orders are credited only
 * when settle runs on a coins, coin-log or product request. Daily limits and counters are keyed by
 * today's date in the system time zone.
 */
package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the backend stand-in: coins and the coin log, coin and VIP products, the purchase checks,
 * the lucky spin, redeem codes, granted rewards, check-in, the task center, the offerwall and the
 * anchors' tasks, statistics and earnings. Products, sign-in awards and tasks come from the
 * catalogue file. Every purchase check answers unpaid ("false") unless a test marked the purchase
 * token or order id paid with {@link BackendStandIn#markPaid}; a paid purchase credits the coins or
 * VIP of its product once.
 */
public final class Payments {
    /** Code of a request the stand-in refuses by its rules (already claimed, unknown code …). */
    static final int REFUSED = 400;

    /** What the stand-in keeps per user for these jobs. */
    private static final class Ledger {
        /** CoinsLogInfo entries, oldest first. */
        final List<JsonObject> coinLog = new ArrayList<>();
        /** MasonryInfo entries (plus type and gift), oldest first. */
        final List<JsonObject> masonry = new ArrayList<>();
        /** Calls of an anchor: timestamp, outgoing, answered, seconds. */
        final List<JsonObject> calls = new ArrayList<>();
        /** Seconds online by date. */
        final Map<String, Integer> online = new HashMap<>();
        /** Counters of the task center by task key. */
        final Map<String, Integer> progress = new HashMap<>();
        /** Things done once: credited purchases, claimed tasks, used codes, bought promotions. */
        final Set<String> done = new HashSet<>();
        /** Check-in awards waiting to be claimed: signDailyId to day. */
        final Map<String, Integer> signAwards = new HashMap<>();
        /** Alternate-payment orders waiting to be paid: order id to product id. */
        final Map<String, String> payinOrders = new HashMap<>();
        /** Lucky-spin awards won and not yet bought, oldest first. */
        final List<Integer> awards = new ArrayList<>();
        int signedDays;
        String lastSign;
        int anchorDays;
        String lastAnchorClaim;
    }

    /** By user id; user ids are never reused in one run, so a reset leaves no stale ledger in use. */
    private static final Map<String, Ledger> LEDGERS = new HashMap<>();

    private Payments() {
    }

    static void register(BackendStandIn backend) {
        // ---- coins and purchases ----
        on(backend, "api/person/center/find/coins", call -> {
            settle(backend, call.userId());
            return ok(new JsonPrimitive(backend.coins(call.userId())));
        });
        on(backend, "api/person/center/find/coin_log", call -> {
            settle(backend, call.userId());
            return ok(page(ledger(call.userId()).coinLog, body(call)));
        });
        on(backend, "api/product/find", call -> {
            settle(backend, call.userId());
            return ok(products(backend, call.user));
        });
        on(backend, "api/product/thanksgiving/pack", call -> {
            for (JsonElement product : products(backend, call.user)) {
                if (flag(product.getAsJsonObject(), "thanksgivingTag")) {
                    return ok(product);
                }
            }
            return ok("");
        });
        on(backend, "api/product/receive_free", call -> {
            String productId = call.param("productId");
            JsonObject product = find(backend, "coinProducts", "productId", productId);
            if (product == null || !flag(product, "freeFlag")) {
                return fail(REFUSED, "not a free product");
            }
            if (!ledger(call.userId()).done.add("free:" + productId + ":" + today())) {
                return fail(REFUSED, "already received today");
            }
            addCoins(backend, call.userId(), coinsOf(product), "Free coins");
            return ok(new JsonPrimitive(true));
        });
        on(backend, "api/product/ads_product/receive", call -> {
            for (JsonElement e : list(backend, "coinProducts")) {
                JsonObject product = e.getAsJsonObject();
                if (intOf(product, "totalAdsCount") > 0) {
                    Ledger ledger = ledger(call.userId());
                    String key = "ads:" + today();
                    int count = ledger.progress.getOrDefault(key, 0);
                    if (count >= intOf(product, "totalAdsCount")) {
                        return fail(REFUSED, "no more ad rewards today");
                    }
                    ledger.progress.put(key, count + 1);
                    addCoins(backend, call.userId(), coinsOf(product), "Video reward");
                    return ok(new JsonPrimitive(count + 1));
                }
            }
            return fail(REFUSED, "no ad product");
        });
        on(backend, "api/pay/coins/android", call -> ok(String.valueOf(check(backend, call.userId(), body(call)))));
        on(backend, "api/pay/subscribe/android", call -> ok(String.valueOf(check(backend, call.userId(), body(call)))));
        on(backend, "api/pay/turntable/unpacking", call -> {
            JsonObject purchase = body(call);
            boolean paid = check(backend, call.userId(), purchase);
            if (paid && text(purchase, "id") != null) {
                ledger(call.userId()).awards.remove(Integer.valueOf(intOf(purchase, "id")));
            }
            return ok(String.valueOf(paid));
        });
        on(backend, "api/pay/coins/android/compensate", call -> {
            int credited = 0;
            if (call.body != null && call.body.isJsonArray()) {
                for (JsonElement purchase : call.body.getAsJsonArray()) {
                    Ledger ledger = ledger(call.userId());
                    String key = paidKey(backend, purchase.getAsJsonObject());
                    String productId = text(purchase.getAsJsonObject(), "productId");
                    if (key != null && known(backend, productId) && ledger.done.add("paid:" + key)) {
                        grant(backend, call.userId(), productId);
                        credited++;
                    }
                }
            }
            return ok(new JsonPrimitive(credited));
        });
        on(backend, "api/payin/coins/android", call -> {
            String productId = call.param("productId");
            if (!known(backend, productId)) {
                return fail(REFUSED, "no such product");
            }
            String orderId = UUID.randomUUID().toString();
            ledger(call.userId()).payinOrders.put(orderId, productId);
            return ok(backend.baseUrl() + "api/payin/page?orderId=" + orderId);
        });

        // ---- lucky spin, codes, granted rewards ----
        on(backend, "api/activity/turntable/owner/info", call -> {
            JsonObject owner = new JsonObject();
            owner.addProperty("hasAwards", !ledger(call.userId()).awards.isEmpty());
            owner.addProperty("lotteryNum", 0);
            return ok(owner);
        });
        on(backend, "api/activity/turntable/find/oldest/awards", call -> {
            List<Integer> awards = ledger(call.userId()).awards;
            JsonObject award = awards.isEmpty() ? null
                    : find(backend, "turntableAwards", "id", String.valueOf(awards.get(0)));
            return award == null ? ok("") : ok(award);
        });
        on(backend, "api/activity/redeem_code", call -> {
            JsonObject code = find(backend, "redeemCodes", "code", call.param("redeemCode"));
            if (code == null) {
                return fail(REFUSED, "invalid code");
            }
            if (!ledger(call.userId()).done.add("code:" + text(code, "code"))) {
                return fail(REFUSED, "code already used");
            }
            addCoins(backend, call.userId(), intOf(code, "coins"), "Redeem code");
            return ok(text(code, "message"));
        });
        on(backend, "api/activity/claim/rewards_new", call -> {
            JsonObject attach = call.user.getAsJsonObject("attachInfo");
            int coins = intOf(attach, "issuesCoins");
            if (coins > 0) {
                addCoins(backend, call.userId(), coins, "Granted coins");
            }
            attach.addProperty("issuesCoins", 0);
            attach.remove("issuesGiftSvgUrl");
            return ok(new JsonPrimitive(coins));
        });

        // ---- check-in and the task center ----
        on(backend, "api/activity/task_wall/find", call -> {
            Ledger ledger = ledger(call.userId());
            JsonObject data = new JsonObject();
            data.add("signInfo", signInfo(backend, ledger));
            data.add("taskWallInfo", taskWall(backend, call.user, ledger));
            return ok(data);
        });
        on(backend, "api/activity/v2/sign", call -> {
            Ledger ledger = ledger(call.userId());
            signInfo(backend, ledger);
            JsonArray days = list(backend, "signIn");
            if (today().equals(ledger.lastSign) || ledger.signedDays >= days.size()) {
                return fail(REFUSED, "already checked in today");
            }
            JsonObject day = days.get(ledger.signedDays).getAsJsonObject();
            ledger.signedDays++;
            ledger.lastSign = today();
            JsonObject result = new JsonObject();
            if (intOf(day, "rewardsType") == 2) {
                String signDailyId = UUID.randomUUID().toString();
                ledger.signAwards.put(signDailyId, intOf(day, "day"));
                result.addProperty("signFlag", 4);
                result.addProperty("signDailyId", signDailyId);
            } else {
                addCoins(backend, call.userId(), intOf(day, "coins"), "Check-in day " + intOf(day, "day"));
                result.addProperty("signFlag", 1);
            }
            return ok(result);
        });
        on(backend, "api/pay/sign/unpacking", call -> {
            Ledger ledger = ledger(call.userId());
            JsonObject request = body(call);
            Integer day = ledger.signAwards.get(text(request, "signDailyId"));
            if (day == null) {
                return fail(REFUSED, "no award waiting");
            }
            JsonObject award = find(backend, "signIn", "day", String.valueOf(day)).getAsJsonObject("awardsInfo");
            if (text(award, "productId") != null) {
                String key = paidKey(backend, request);
                if (key == null || !ledger.done.add("paid:" + key)) {
                    return ok("false");
                }
            }
            ledger.signAwards.remove(text(request, "signDailyId"));
            if (intOf(award, "coins") > 0) {
                addCoins(backend, call.userId(), intOf(award, "coins"), "Check-in day " + day);
            }
            raiseVip(call.user, intOf(award, "svipDays") > 0 ? 2 : intOf(award, "vipDays") > 0 ? 1 : 0);
            return ok("true");
        });
        on(backend, "api/activity/task_wall/complete", call -> {
            JsonObject task = find(backend, "tasks", "eventType", call.param("eventType"));
            Ledger ledger = ledger(call.userId());
            if (task == null || progressOf(ledger, "tasks", task) < intOf(task, "aimsNum")) {
                return fail(REFUSED, "task not finished");
            }
            if (!ledger.done.add("claim:" + taskKey("tasks", task))) {
                return fail(REFUSED, "already claimed");
            }
            reward(backend, call.user, intOf(task, "coins"), text(task, "title"));
            return ok(String.valueOf(intOf(task, "coins")));
        });
        on(backend, "api/activity/task_wall/watch_ads", call -> {
            Ledger ledger = ledger(call.userId());
            for (JsonElement e : taskWall(backend, call.user, ledger)) {
                JsonObject task = e.getAsJsonObject();
                int eventType = intOf(task, "eventType");
                if ((eventType == 1 || eventType == 10) && intOf(task, "completeNum") < intOf(task, "aimsNum")) {
                    JsonObject item = find(backend, "tasks", "eventType", String.valueOf(eventType));
                    int completeNum = ledger.progress.merge(taskKey("tasks", item), 1, Integer::sum);
                    reward(backend, call.user, intOf(task, "coins"), text(task, "title"));
                    return ok(new JsonPrimitive(completeNum));
                }
            }
            return fail(REFUSED, "no ad task left today");
        });
        on(backend, "api/product/share_app", call -> {
            JsonObject task = find(backend, "tasks", "eventType", "5");
            Ledger ledger = ledger(call.userId());
            if (task == null || !ledger.done.add("claim:" + taskKey("tasks", task))) {
                return fail(REFUSED, "already shared");
            }
            ledger.progress.merge(taskKey("tasks", task), 1, Integer::sum);
            reward(backend, call.user, intOf(task, "coins"), text(task, "title"));
            call.user.getAsJsonObject("attachInfo").addProperty("shareCoins", 0);
            return ok(String.valueOf(intOf(task, "coins")));
        });
        on(backend, "api/activity/task_wall/watch_education_video", call -> {
            JsonObject task = find(backend, "tasks", "eventType", "12");
            if (task != null) {
                ledger(call.userId()).progress.merge(taskKey("tasks", task), 1, Integer::sum);
            }
            return ok(new JsonPrimitive(true));
        });
        on(backend, "api/zone/task/refresh", call -> ok(list(backend, "offerwall")));

        // ---- anchors ----
        on(backend, "api/anchor_task/find", call -> ok(anchorTasks(backend, ledger(call.userId()))));
        on(backend, "api/anchor_task/receive_masonry", call -> {
            Ledger ledger = ledger(call.userId());
            JsonObject tasks = anchorTasks(backend, ledger);
            for (JsonElement e : tasks.getAsJsonArray("dayInfoList")) {
                JsonObject day = e.getAsJsonObject();
                if (flag(day, "currentFlag")) {
                    if (intOf(day, "receiveState") != 0) {
                        return fail(REFUSED, intOf(day, "receiveState") == 1 ? "already claimed" : "daily tasks unfinished");
                    }
                    ledger.anchorDays = intOf(day, "day");
                    ledger.lastAnchorClaim = today();
                    earn(backend, call.userId(), intOf(day, "masonry"), 1, "Task bonus day " + intOf(day, "day"), false);
                    return ok(new JsonPrimitive(intOf(day, "masonry")));
                }
            }
            return fail(REFUSED, "no task day");
        });
        on(backend, "api/anchor_task/motivational/find", call -> {
            Ledger ledger = ledger(call.userId());
            JsonArray tasks = new JsonArray();
            for (JsonElement e : list(backend, "motivationalTasks")) {
                JsonObject task = e.getAsJsonObject().deepCopy();
                int progress = progressOf(ledger, "motivationalTasks", task);
                int aims = intOf(task, "aimsNum");
                task.addProperty("receiveState", ledger.done.contains("claim:" + taskKey("motivationalTasks", task)) ? 1
                        : progress >= aims ? 3 : 2);
                task.addProperty("incompleteNum", Math.max(0, aims - progress));
                tasks.add(task);
            }
            JsonObject data = new JsonObject();
            data.addProperty("onlineSeconds", ledger.online.getOrDefault(today(), 0));
            data.add("taskList", tasks);
            return ok(data);
        });
        on(backend, "api/anchor_task/motivational/done", call -> {
            JsonObject task = find(backend, "motivationalTasks", "type", call.param("eventType"));
            Ledger ledger = ledger(call.userId());
            if (task == null || progressOf(ledger, "motivationalTasks", task) < intOf(task, "aimsNum")) {
                return fail(REFUSED, "task not finished");
            }
            if (!ledger.done.add("claim:" + taskKey("motivationalTasks", task))) {
                return fail(REFUSED, "already claimed");
            }
            earn(backend, call.userId(), intOf(task, "masonry"), 1, text(task, "title"), false);
            return ok(new JsonPrimitive(intOf(task, "masonry")));
        });
        on(backend, "api/anchor/overview/call", call -> {
            Ledger ledger = ledger(call.userId());
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.add("callToday", callOverview(ledger, today, today));
            data.add("callWeek", callOverview(ledger, today.with(DayOfWeek.MONDAY), today));
            data.add("callMonth", callOverview(ledger, today.withDayOfMonth(1), today));
            return ok(data);
        });
        on(backend, "api/anchor/overview/party", call -> {
            Ledger ledger = ledger(call.userId());
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.add("partyToday", partyOverview(ledger, today));
            data.add("partyMonth", partyOverview(ledger, today.withDayOfMonth(1)));
            return ok(data);
        });
        on(backend, "api/anchor/overview/yesterday/call", call -> {
            Ledger ledger = ledger(call.userId());
            LocalDate yesterday = LocalDate.now().minusDays(1);
            int callCount = 0;
            int answerCount = 0;
            int missCall = 0;
            for (JsonObject c : ledger.calls) {
                if (dateOf(c).equals(yesterday)) {
                    if (flag(c, "outgoing")) {
                        callCount += flag(c, "answered") ? 1 : 0;
                    } else if (flag(c, "answered")) {
                        answerCount++;
                    } else {
                        missCall++;
                    }
                }
            }
            int masonry = 0;
            int giftCount = 0;
            for (JsonObject m : ledger.masonry) {
                if (dateOf(m).equals(yesterday)) {
                    masonry += intOf(m, "masonry");
                    giftCount += flag(m, "gift") ? 1 : 0;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("onlineTime", ledger.online.getOrDefault(yesterday.toString(), 0) / 60);
            data.addProperty("callCount", callCount);
            data.addProperty("answerCount", answerCount);
            data.addProperty("missCall", missCall);
            data.addProperty("masonry", masonry);
            data.addProperty("giftCount", giftCount);
            return ok(data);
        });
        on(backend, "api/anchor/masonry_statistic", call -> {
            int total = 0;
            int today = 0;
            for (JsonObject m : ledger(call.userId()).masonry) {
                total += intOf(m, "masonry");
                if (intOf(m, "type") == 1 && dateOf(m).equals(LocalDate.now())) {
                    today += intOf(m, "masonry");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("availableDiamonds", total);
            data.addProperty("todayCallDiamonds", today);
            data.addProperty("totalDiamonds", total);
            return ok(data);
        });
        on(backend, "api/anchor/v2/paging/masonry", call -> {
            JsonObject request = body(call);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject m : ledger(call.userId()).masonry) {
                if (intOf(m, "type") == intOf(request, "type")) {
                    entries.add(m);
                }
            }
            JsonElement pageParam = request.get("page");
            return ok(page(entries, pageParam != null && pageParam.isJsonObject() ? pageParam.getAsJsonObject() : new JsonObject()));
        });
        on(backend, "api/anchor/anchor/ranking", call -> {
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonObject user : backend.users.values()) {
                if (isAnchor(user)) {
                    int active = 0;
                    int answered = 0;
                    for (JsonObject c : ledger(BackendStandIn.userIdOf(user)).calls) {
                        active += flag(c, "outgoing") ? 1 : 0;
                        answered += !flag(c, "outgoing") && flag(c, "answered") ? 1 : 0;
                    }
                    JsonObject info = user.getAsJsonObject("userInfo");
                    JsonObject rank = new JsonObject();
                    rank.addProperty("nickName", text(info, "nickName"));
                    rank.addProperty("cardId", text(info, "cardId"));
                    rank.addProperty("activeCallScore", String.valueOf(active));
                    rank.addProperty("answerCallScore", String.valueOf(answered));
                    rank.addProperty("totalScore", String.valueOf(active + answered));
                    ranks.add(rank);
                }
            }
            ranks.sort((a, b) -> intOf(b, "totalScore") - intOf(a, "totalScore"));
            JsonArray data = new JsonArray();
            for (JsonObject rank : ranks) {
                rank.addProperty("rank", String.valueOf(data.size() + 1));
                data.add(rank);
            }
            return ok(data);
        });
        on(backend, "api/anchor/abnormal/remove", call -> ok(new JsonPrimitive(true)));
    }

    // ---- calls for the other parts of the stand-in and for tests ----

    /** Changes a user's coins and writes the change to the coin log. */
    public static void addCoins(BackendStandIn backend, String userId, int coins, String content) {
        synchronized (backend) {
            backend.setCoins(userId, backend.coins(userId) + coins);
            JsonObject entry = new JsonObject();
            entry.addProperty("coins", coins);
            entry.addProperty("content", content);
            entry.addProperty("timestamp", System.currentTimeMillis());
            ledger(userId).coinLog.add(entry);
        }
    }

    /** An anchor earns diamonds; type 1 is call revenue, type 2 party revenue; gift counts a gift. */
    public static void earn(BackendStandIn backend, String userId, int masonry, int type, String content, boolean gift) {
        synchronized (backend) {
            JsonObject entry = new JsonObject();
            entry.addProperty("masonry", masonry);
            entry.addProperty("content", content);
            entry.addProperty("timestamp", System.currentTimeMillis());
            entry.addProperty("type", type);
            entry.addProperty("gift", gift);
            ledger(userId).masonry.add(entry);
        }
    }

    /** A call of an anchor ended: made by the anchor (outgoing) or to it, answered or not. */
    public static void callEnded(BackendStandIn backend, String anchorId, boolean outgoing, boolean answered, int seconds) {
        synchronized (backend) {
            JsonObject entry = new JsonObject();
            entry.addProperty("timestamp", System.currentTimeMillis());
            entry.addProperty("outgoing", outgoing);
            entry.addProperty("answered", answered);
            entry.addProperty("seconds", seconds);
            ledger(anchorId).calls.add(entry);
        }
    }

    /** An anchor was online for some seconds today. */
    public static void online(BackendStandIn backend, String userId, int seconds) {
        synchronized (backend) {
            ledger(userId).online.merge(today(), seconds, Integer::sum);
        }
    }

    /** Test-only: the user checked in on this many earlier days, the last one yesterday. */
    public static void checkedInBefore(BackendStandIn backend, String userId, int days) {
        synchronized (backend) {
            Ledger ledger = ledger(userId);
            ledger.signedDays = days;
            ledger.lastSign = LocalDate.now().minusDays(1).toString();
        }
    }

    /** Test-only: the user won a lucky-spin award of the catalogue (the spin itself is a web page's). */
    public static void winAward(BackendStandIn backend, String userId, int awardId) {
        synchronized (backend) {
            ledger(userId).awards.add(awardId);
        }
    }

    /** The catalogue's coin or VIP product with this id, or null: the Play Store sells the same products. */
    public static JsonObject product(BackendStandIn backend, String productId) {
        JsonObject product = find(backend, "coinProducts", "productId", productId);
        return product != null ? product : find(backend, "vipProducts", "productId", productId);
    }

    // ---- purchases ----

    /** True when the purchase is paid: the first time, its product is credited. */
    private static boolean check(BackendStandIn backend, String userId, JsonObject purchase) {
        String key = paidKey(backend, purchase);
        String productId = text(purchase, "productId");
        if (key == null || !known(backend, productId)) {
            return false;
        }
        if (ledger(userId).done.add("paid:" + key)) {
            grant(backend, userId, productId);
        }
        return true;
    }

    /** The token or order id under which a test marked this purchase paid, or null while unpaid. */
    private static String paidKey(BackendStandIn backend, JsonObject purchase) {
        for (String name : new String[] {"purchaseToken", "orderId", "appOrderId"}) {
            String value = text(purchase, name);
            if (value != null && backend.paidOrders.containsKey(value)) {
                return value;
            }
        }
        return null;
    }

    private static boolean known(BackendStandIn backend, String productId) {
        return find(backend, "coinProducts", "productId", productId) != null
                || find(backend, "vipProducts", "productId", productId) != null;
    }

    /** Credits a bought product: its coins and its VIP level; counts as the day's recharge. */
    private static void grant(BackendStandIn backend, String userId, String productId) {
        JsonObject product = find(backend, "coinProducts", "productId", productId);
        if (product == null) {
            product = find(backend, "vipProducts", "productId", productId);
        }
        JsonObject user = backend.user(userId);
        if (coinsOf(product) > 0) {
            addCoins(backend, userId, coinsOf(product), "Recharge");
        }
        raiseVip(user, intOf(product, "vipState"));
        user.getAsJsonObject("attachInfo").addProperty("chargeFlag", true);
        Ledger ledger = ledger(userId);
        ledger.done.add("bought:" + productId);
        JsonObject recharge = find(backend, "tasks", "eventType", "2");
        if (recharge != null) {
            ledger.progress.merge(taskKey("tasks", recharge), 1, Integer::sum);
        }
    }

    /** Alternate-payment orders a test marked paid are credited. */
    private static void settle(BackendStandIn backend, String userId) {
        Ledger ledger = ledger(userId);
        for (Iterator<Map.Entry<String, String>> it = ledger.payinOrders.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> order = it.next();
            if (backend.paidOrders.containsKey(order.getKey())) {
                it.remove();
                if (ledger.done.add("paid:" + order.getKey())) {
                    grant(backend, userId, order.getValue());
                }
            }
        }
    }

    /** The coin products this user is offered, with today's ad count. */
    private static JsonArray products(BackendStandIn backend, JsonObject user) {
        Ledger ledger = ledger(BackendStandIn.userIdOf(user));
        boolean charged = flag(user.getAsJsonObject("attachInfo"), "chargeFlag");
        JsonArray products = new JsonArray();
        for (JsonElement e : list(backend, "coinProducts")) {
            JsonObject product = e.getAsJsonObject().deepCopy();
            String productId = text(product, "productId");
            boolean promotion = flag(product, "limitTimeFlag") || flag(product, "thanksgivingTag");
            if ((flag(product, "firstChargeFlag") && charged)
                    || (promotion && ledger.done.contains("bought:" + productId))
                    || (flag(product, "freeFlag") && ledger.done.contains("free:" + productId + ":" + today()))) {
                continue;
            }
            if (intOf(product, "totalAdsCount") > 0) {
                product.addProperty("completeCount", ledger.progress.getOrDefault("ads:" + today(), 0));
            }
            products.add(product);
        }
        return products;
    }

    private static void raiseVip(JsonObject user, int vipState) {
        JsonObject info = user.getAsJsonObject("userInfo");
        if (vipState > intOf(info, "vipState")) {
            info.addProperty("vipState", vipState);
        }
    }

    // ---- check-in and tasks ----

    /** The week of check-in days with each day's state: 1 done, 2 today's, 4 award to claim, 0 later. */
    private static JsonObject signInfo(BackendStandIn backend, Ledger ledger) {
        JsonArray days = list(backend, "signIn");
        if (ledger.signedDays >= days.size() && !today().equals(ledger.lastSign)) {
            ledger.signedDays = 0;
            ledger.signAwards.clear();
        }
        JsonArray daySignInfoList = new JsonArray();
        for (JsonElement e : days) {
            JsonObject day = e.getAsJsonObject().deepCopy();
            int number = intOf(day, "day");
            int signFlag = 0;
            if (number <= ledger.signedDays) {
                signFlag = 1;
                for (Map.Entry<String, Integer> award : ledger.signAwards.entrySet()) {
                    if (award.getValue() == number) {
                        signFlag = 4;
                        day.getAsJsonObject("awardsInfo").addProperty("signDailyId", award.getKey());
                    }
                }
            } else if (number == ledger.signedDays + 1 && !today().equals(ledger.lastSign)) {
                signFlag = 2;
            }
            day.addProperty("signFlag", signFlag);
            daySignInfoList.add(day);
        }
        JsonObject signInfo = new JsonObject();
        signInfo.addProperty("enable", true);
        signInfo.add("daySignInfoList", daySignInfoList);
        return signInfo;
    }

    /** The task center's tasks for this user (anchors and users see their own), with progress. */
    private static JsonArray taskWall(BackendStandIn backend, JsonObject user, Ledger ledger) {
        String audience = isAnchor(user) ? "anchor" : "user";
        JsonArray tasks = new JsonArray();
        for (JsonElement e : list(backend, "tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            if (text(task, "audience") != null && !audience.equals(text(task, "audience"))) {
                continue;
            }
            int eventType = intOf(task, "eventType");
            int completeNum = Math.min(progressOf(ledger, "tasks", task), intOf(task, "aimsNum"));
            task.addProperty("completeNum", completeNum);
            task.addProperty("status", ledger.done.contains("claim:" + taskKey("tasks", task))
                    || ((eventType == 1 || eventType == 10) && completeNum >= intOf(task, "aimsNum")));
            tasks.add(task);
        }
        return tasks;
    }

    /** The anchor's week of bonus days and today's tasks that unlock the day's bonus. */
    private static JsonObject anchorTasks(BackendStandIn backend, Ledger ledger) {
        JsonArray masonry = list(backend, "anchorTaskDays");
        boolean claimedToday = today().equals(ledger.lastAnchorClaim);
        if (ledger.anchorDays >= masonry.size() && !claimedToday) {
            ledger.anchorDays = 0;
        }
        JsonArray taskInfoList = new JsonArray();
        boolean finished = true;
        for (JsonElement e : list(backend, "anchorTasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            int completeNum = Math.min(progressOf(ledger, "anchorTasks", task), intOf(task, "aimsNum"));
            finished &= completeNum >= intOf(task, "aimsNum");
            task.addProperty("completeNum", completeNum);
            taskInfoList.add(task);
        }
        int current = claimedToday ? ledger.anchorDays : ledger.anchorDays + 1;
        JsonArray dayInfoList = new JsonArray();
        for (int day = 1; day <= masonry.size(); day++) {
            JsonObject info = new JsonObject();
            info.addProperty("day", day);
            info.addProperty("masonry", masonry.get(day - 1).getAsInt());
            info.addProperty("currentFlag", day == current);
            info.addProperty("receiveState", day < current || (day == current && claimedToday) ? 1
                    : day == current && !finished ? 2 : 0);
            dayInfoList.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("dayInfoList", dayInfoList);
        data.add("taskInfoList", taskInfoList);
        return data;
    }

    /** A task's key: its list and event type, and the date for daily tasks (all anchors' tasks are). */
    private static String taskKey(String list, JsonObject task) {
        String key = list + ":" + (task.has("eventType") ? intOf(task, "eventType") : intOf(task, "type"));
        return "tasks".equals(list) && !flag(task, "daily") ? key : key + ":" + today();
    }

    /** A task's progress: today's answered or made calls or online seconds, or its own counter. */
    private static int progressOf(Ledger ledger, String list, JsonObject task) {
        String counts = text(task, "counts");
        if ("online".equals(counts)) {
            return ledger.online.getOrDefault(today(), 0);
        }
        if ("answered".equals(counts) || "outgoing".equals(counts)) {
            int n = 0;
            for (JsonObject c : ledger.calls) {
                boolean outgoing = flag(c, "outgoing");
                if (dateOf(c).equals(LocalDate.now()) && ("outgoing".equals(counts) ? outgoing : !outgoing && flag(c, "answered"))) {
                    n++;
                }
            }
            return n;
        }
        return ledger.progress.getOrDefault(taskKey(list, task), 0);
    }

    /** A task's reward: coins for users, diamonds for anchors. */
    private static void reward(BackendStandIn backend, JsonObject user, int amount, String content) {
        if (isAnchor(user)) {
            earn(backend, BackendStandIn.userIdOf(user), amount, 1, content, false);
        } else {
            addCoins(backend, BackendStandIn.userIdOf(user), amount, content);
        }
    }

    // ---- anchors' statistics ----

    private static JsonObject callOverview(Ledger ledger, LocalDate from, LocalDate to) {
        int positiveCall = 0;
        int incoming = 0;
        int answered = 0;
        int seconds = 0;
        for (JsonObject c : ledger.calls) {
            LocalDate date = dateOf(c);
            if (date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            if (flag(c, "outgoing")) {
                positiveCall++;
            } else {
                incoming++;
                answered += flag(c, "answered") ? 1 : 0;
            }
            seconds += flag(c, "answered") ? intOf(c, "seconds") : 0;
        }
        int online = 0;
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            online += ledger.online.getOrDefault(date.toString(), 0);
        }
        JsonObject overview = new JsonObject();
        overview.addProperty("positiveCall", positiveCall);
        overview.addProperty("callDuration", seconds / 60);
        overview.addProperty("onlineTime", online / 60);
        overview.addProperty("answerRate", (incoming == 0 ? 0 : answered * 100 / incoming) + "%");
        return overview;
    }

    private static JsonObject partyOverview(Ledger ledger, LocalDate from) {
        int revenue = 0;
        int gifts = 0;
        for (JsonObject m : ledger.masonry) {
            if (intOf(m, "type") == 2 && !dateOf(m).isBefore(from)) {
                revenue += intOf(m, "masonry");
                gifts += flag(m, "gift") ? 1 : 0;
            }
        }
        JsonObject overview = new JsonObject();
        overview.addProperty("liveTime", 0);
        overview.addProperty("giftCount", gifts);
        overview.addProperty("roomHeat", 0);
        overview.addProperty("roomRevenue", revenue);
        return overview;
    }

    // ---- helpers ----

    /** Registers an endpoint that needs a signed-in caller. */
    private static void on(BackendStandIn backend, String path, BackendStandIn.Endpoint endpoint) {
        backend.on(path, call -> call.user == null
                ? fail(BackendStandIn.SESSION_ENDED, "session ended") : endpoint.handle(call));
    }

    private static Ledger ledger(String userId) {
        return LEDGERS.computeIfAbsent(userId, id -> new Ledger());
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static LocalDate dateOf(JsonObject entry) {
        return Instant.ofEpochMilli(entry.get("timestamp").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean isAnchor(JsonObject user) {
        int state = intOf(user.getAsJsonObject("userInfo"), "state");
        return state == 4 || state == 5;
    }

    /** One page, newest first, of entries kept oldest first (PageParam in, PageDates out). */
    private static JsonObject page(List<JsonObject> entries, JsonObject pageParam) {
        int currentPage = Math.max(1, intOf(pageParam, "currentPage"));
        int pageSize = intOf(pageParam, "pageSize") > 0 ? intOf(pageParam, "pageSize") : 20;
        List<JsonObject> newest = new ArrayList<>(entries);
        Collections.reverse(newest);
        JsonArray dataList = new JsonArray();
        for (int i = (currentPage - 1) * pageSize; i < Math.min(currentPage * pageSize, newest.size()); i++) {
            dataList.add(newest.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("currentPage", currentPage);
        page.addProperty("pageSize", pageSize);
        page.addProperty("totalCount", newest.size());
        page.addProperty("totalPage", Math.max(1, (newest.size() + pageSize - 1) / pageSize));
        page.add("dataList", dataList);
        return page;
    }

    private static JsonObject body(BackendStandIn.Call call) {
        return call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray list(BackendStandIn backend, String name) {
        JsonElement list = backend.catalog.get(name);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** The catalogue entry of a list whose field has this value, or null. */
    private static JsonObject find(BackendStandIn backend, String name, String field, String value) {
        for (JsonElement e : list(backend, name)) {
            if (value != null && value.equals(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int coinsOf(JsonObject product) {
        return intOf(product, "originCoins") + intOf(product, "promotionCoins");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int intOf(JsonObject object, String name) {
        String value = text(object, name);
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean flag(JsonObject object, String name) {
        return Boolean.parseBoolean(text(object, name));
    }
}
