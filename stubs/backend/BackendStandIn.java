package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.TokenRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's own REST backend, which is not part of this project: a small HTTP server
 * on this machine's loopback that answers the envelope RequestManager reads
 * ({@code code, success, message, data}). State lives in memory and comes only from what the app
 * sends (users are made by the app's own sign-in and register calls); catalogues that only a
 * server holds (gifts, coin products, tasks) come from {@code stubs/backend/catalog.json}.
 * Payment checks answer unpaid unless a test marks a purchase paid with {@link #markPaid}.
 * The app is pointed at it through its own {@code domainName} setting: {@link #baseUrl()}.
 */
public class BackendStandIn {
    public static final int OK = 200;
    public static final int NOT_REGISTERED = 10201;
    public static final int NOT_ENOUGH_COINS = 20001;
    public static final int NO_MATCH = 21000;
    public static final int SESSION_ENDED = 8501;

    /** A handler answers one endpoint; it returns the reply for the caller's request. */
    public interface Endpoint {
        Reply handle(Call call);
    }

    /** One request as the app sent it. */
    public static class Call {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String rawBody;
        public final JsonElement body;
        /** The signed-in caller (by the token header), or null. */
        public final JsonObject user;

        Call(String path, Map<String, String> query, Map<String, String> headers, String rawBody, JsonElement body, JsonObject user) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.rawBody = rawBody;
            this.body = body;
            this.user = user;
        }

        /** A field of a JSON object body, or of a form body, or of the query, as text. */
        public String param(String name) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)) {
                JsonElement e = body.getAsJsonObject().get(name);
                return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        public String userId() {
            return user == null ? null : userIdOf(user);
        }
    }

    /** An answer: the envelope's code and message, and the data it carries. */
    public static class Reply {
        final int code;
        final String message;
        final JsonElement data;
        final int status;
        /** A file's bytes, sent as they are instead of the envelope; null for an envelope. */
        byte[] file;

        Reply(int status, int code, String message, JsonElement data) {
            this.status = status;
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** A file the stand-in serves (gift animations …), sent without the envelope. */
    public static Reply file(byte[] bytes) {
        Reply reply = new Reply(200, OK, "success", JsonNull.INSTANCE);
        reply.file = bytes;
        return reply;
    }

    public static Reply ok(JsonElement data) {
        return new Reply(200, OK, "success", data == null ? JsonNull.INSTANCE : data);
    }

    public static Reply ok(String text) {
        return ok(new com.google.gson.JsonPrimitive(text));
    }

    public static Reply fail(int code, String message) {
        return new Reply(200, code, message, JsonNull.INSTANCE);
    }

    private static final Gson GSON = new Gson();
    private static BackendStandIn instance;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> identities = new HashMap<>();
    final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    final List<Call> calls = new ArrayList<>();
    final JsonObject catalog;
    private final AtomicLong ids = new AtomicLong(100000);
    private final List<Runnable> resetHooks = new ArrayList<>();

    private BackendStandIn() throws IOException {
        catalog = loadCatalog();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bloomer/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        Accounts.register(this);
        Discovery.register(this);
        Calls.register(this);
        Messaging.register(this);
        Parties.register(this);
        Payments.register(this);
        server.start();
    }

    /** Starts the stand-in once per process and returns it. */
    public static synchronized BackendStandIn start() {
        if (instance == null) {
            try {
                instance = new BackendStandIn();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Forgets every user, token and call (between tests). */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        identities.clear();
        paidOrders.clear();
        calls.clear();
        for (Runnable hook : resetHooks) {
            hook.run();
        }
    }

    /** Registers what an endpoint group keeps beyond the users, so that reset() forgets it too. */
    void onReset(Runnable hook) {
        resetHooks.add(hook);
    }

    /** The value the app's {@code domainName} setting takes: joined directly to "api/...". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bloomer/";
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The paths the app called, in order. */
    public synchronized List<String> calledPaths() {
        List<String> paths = new ArrayList<>();
        for (Call call : calls) {
            paths.add(call.path);
        }
        return paths;
    }

    /** The last request the app made to a path, or null. */
    public synchronized Call lastCall(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Test-only: marks an order or purchase token as paid, so a payment check answers paid. */
    public void markPaid(String orderOrToken) {
        paidOrders.put(orderOrToken, true);
    }

    /** Test-only: the code the sign-in endpoints last "sent" to an e-mail address or phone number. */
    public synchronized String lastCode(String address) {
        return Accounts.lastCode(address);
    }

    /** Test-only: publishes a newer release of the app, which the update check then offers. */
    public synchronized void publishRelease(long versionCode, boolean needUpdate, String shopUrl, String updateContent) {
        Accounts.publishRelease(versionCode, needUpdate, shopUrl, updateContent);
    }

    /** Test-only: puts a user into the random-match pool, as if that user were searching too. */
    public synchronized void joinMatchPool(String userId) {
        Discovery.joinMatchPool(userId);
    }

    /** Test-only: gives a user a privilege card of a type (1 hot, 2 new), as the privilege page sells. */
    public synchronized void grantPrivilegeCard(String userId, int type) {
        Discovery.grantPrivilegeCard(userId, type);
    }

    /** Test-only: gives a user call cards, as a gift pack or the lucky spin would. */
    public synchronized void grantCallCards(String userId, int count) {
        Calls.grantCallCards(userId, count);
    }

    // ---- users ----

    static String userIdOf(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** Makes a user as the register call does, and returns the whole user (with its token). */
    public synchronized JsonObject createUser(String identity, int identityType, String nickName, int gender) {
        String userId = String.valueOf(ids.incrementAndGet());
        JsonObject info = new JsonObject();
        info.addProperty("userId", userId);
        info.addProperty("nickName", nickName == null || nickName.isEmpty() ? "User" + userId : nickName);
        info.addProperty("gender", gender);
        info.addProperty("age", 25);
        info.addProperty("identityType", identityType);
        info.addProperty("state", 0);
        info.addProperty("status", 0);
        info.addProperty("vipState", 0);
        info.addProperty("chatFlag", true);
        info.addProperty("cardId", Long.parseLong(userId));
        info.addProperty("ryToken", TokenRegistry.issue(userId));
        JsonObject attach = new JsonObject();
        attach.addProperty("coins", 0);
        // How long an outgoing call rings before it gives up, in seconds.
        attach.addProperty("breakPeriodTime", 30);
        JsonObject user = new JsonObject();
        user.add("userInfo", info);
        user.add("attachInfo", attach);
        user.add("albumInfos", new JsonArray());
        user.add("detailInfoList", new JsonArray());
        user.add("videoInfos", new JsonArray());
        attach.add("educationInfoList", catalog.get("educationVideos").deepCopy());
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        users.put(userId, user);
        tokens.put(token, userId);
        if (identity != null) {
            identities.put(identity, userId);
        }
        return user;
    }

    public synchronized JsonObject user(String userId) {
        return users.get(userId);
    }

    /** Sets a user's coins (a test's own call, or the backend's own bookkeeping). */
    public synchronized void setCoins(String userId, int coins) {
        users.get(userId).getAsJsonObject("attachInfo").addProperty("coins", coins);
    }

    public synchronized int coins(String userId) {
        return users.get(userId).getAsJsonObject("attachInfo").get("coins").getAsInt();
    }

    /** Ends a user's session: the next request with its token answers a session-ended code. */
    public synchronized void endSession(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/bloomer/".length()).trim();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            String raw = read(exchange.getRequestBody());
            JsonElement body = null;
            String contentType = headers.get("content-type");
            if (!raw.isEmpty()) {
                try {
                    body = JsonParser.parseString(raw);
                } catch (RuntimeException notJson) {
                    if (contentType != null) {
                        query.putAll(parseForm(raw));
                    }
                }
            }
            Reply reply;
            Call call;
            synchronized (this) {
                String token = headers.get("token");
                String userId = token == null ? null : tokens.get(token);
                JsonObject user = userId == null ? null : users.get(userId);
                call = new Call(path, query, headers, raw, body, user);
                calls.add(call);
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    reply = new Reply(404, 404, "no such endpoint: " + path, JsonNull.INSTANCE);
                } else if (token != null && user == null && !Accounts.OPEN_PATHS.contains(path)) {
                    reply = fail(SESSION_ENDED, "session ended");
                } else {
                    reply = endpoint.handle(call);
                }
            }
            if (reply.file != null) {
                exchange.sendResponseHeaders(200, reply.file.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(reply.file);
                }
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", reply.code);
            envelope.addProperty("success", reply.code == OK);
            envelope.addProperty("message", reply.message);
            envelope.add("data", reply.data);
            byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static JsonObject loadCatalog() throws IOException {
        java.nio.file.Path file = Paths.get("stubs", "backend", "catalog.json");
        if (!Files.exists(file)) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
