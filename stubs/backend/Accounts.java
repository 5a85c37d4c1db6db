/*
 * Registers handlers for the sign-in, register, profile, token and settings paths on the given
 * backend. The sent codes, the verified addresses and the offered release are static fields, so
 * every backend shares them, and the reset hook that register installs clears them. A code request
 * stores a six-digit code for each address. A login with identity type 4 or 5 must match that code
 * and uses it up; if no account exists yet, the address is marked verified, and a later register
 * call for it needs that mark and removes it. Each sign-in issues a fresh token that maps to the
 * user, and registering an identity that is already known signs that user in instead.
 */
package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.TokenRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the backend stand-in: sign-in (with the e-mail and SMS codes it "sends"), register, the
 * whole user, its basic info and interests, the avatar, the RTM, RTC and RongCloud tokens, and
 * the settings endpoints (update check, account deletion).
 */
final class Accounts {
    /** Paths that answer without a valid session. */
    static final Set<String> OPEN_PATHS = new HashSet<>(Arrays.asList(
            "api/auth/login", "api/auth/register", "api/auth/vest_login", "api/auth/code-send-validate"));
    /** Answered for a code login whose code is not the one last sent to that address. */
    static final int WRONG_CODE = 10202;

    /** The code last sent to each e-mail address or phone number. */
    private static final Map<String, String> codes = new HashMap<>();
    /** Addresses whose code was checked but that have no account yet: they may register. */
    private static final Set<String> verified = new HashSet<>();
    /** The newest release of the app, or null when none is published. */
    private static JsonObject release;
    private static final Random random = new Random();

    private Accounts() {
    }

    static void register(BackendStandIn backend) {
        Runnable forget = () -> {
            codes.clear();
            verified.clear();
            release = backend.catalog.has("appVersion") ? backend.catalog.getAsJsonObject("appVersion") : null;
        };
        forget.run();
        backend.onReset(forget);
        backend.on("api/auth/code-send-validate", call -> {
            String address = call.param("subject");
            if (address == null || address.trim().isEmpty()) {
                return fail(400, "Enter an e-mail address or phone number");
            }
            codes.put(address, String.format("%06d", random.nextInt(1000000)));
            return ok("true");
        });
        backend.on("api/auth/login", call -> {
            String identity = call.param("identity");
            int identityType = intParam(call, "identityType", 0);
            if (identity != null && (identityType == 4 || identityType == 5)) {
                String code = call.param("code");
                if (code == null || !code.equals(codes.get(identity))) {
                    return fail(WRONG_CODE, "The verification code is wrong");
                }
                codes.remove(identity);
            }
            String userId = identity == null ? null : backend.identities.get(identity);
            if (userId == null) {
                if (identityType == 4 || identityType == 5) {
                    verified.add(identity);
                }
                return fail(BackendStandIn.NOT_REGISTERED, "not registered");
            }
            return ok(signIn(backend, userId));
        });
        backend.on("api/auth/vest_login", call -> {
            String cardId = call.param("cardId");
            for (JsonObject user : backend.users.values()) {
                if (cardId != null && cardId.equals(user.getAsJsonObject("userInfo").get("cardId").getAsString())) {
                    return ok(signIn(backend, BackendStandIn.userIdOf(user)));
                }
            }
            return fail(404, "no such user");
        });
        backend.on("api/auth/register", call -> {
            String identity = call.param("openId");
            if (identity != null && backend.identities.containsKey(identity)) {
                return ok(signIn(backend, backend.identities.get(identity)));
            }
            int identityType = intParam(call, "identityType", 6);
            if ((identityType == 4 || identityType == 5) && !verified.remove(identity)) {
                return fail(WRONG_CODE, "The e-mail address or phone number is not verified");
            }
            int gender = intParam(call, "gender", 1);
            JsonObject user = backend.createUser(identity, identityType, call.param("nickName"), gender);
            JsonObject info = user.getAsJsonObject("userInfo");
            copy(call, info, "avatar", "latitude", "longitude", "countryName", "cityName", "stateName", "locale");
            return ok(whole(user));
        });
        backend.on("api/person/center/whole", call -> call.user == null
                ? fail(BackendStandIn.SESSION_ENDED, "session ended") : ok(whole(call.user)));
        backend.on("api/person/center/set/base_info", call -> {
            copy(call, call.user.getAsJsonObject("userInfo"), "nickName", "age", "birthday", "language",
                    "aboutMe", "avatar", "coverUrl", "latitude", "longitude", "countryName", "cityName", "stateName");
            return ok(call.user);
        });
        backend.on("api/person/center/batch_set/person_detail", call -> {
            JsonArray saved = call.user.getAsJsonArray("detailInfoList");
            if (call.body != null && call.body.isJsonArray()) {
                for (JsonElement item : call.body.getAsJsonArray()) {
                    int code = item.getAsJsonObject().get("code").getAsInt();
                    for (int i = saved.size() - 1; i >= 0; i--) {
                        if (saved.get(i).getAsJsonObject().get("code").getAsInt() == code) {
                            saved.remove(i);
                        }
                    }
                    saved.add(item);
                }
            }
            return ok(call.user);
        });
        backend.on("api/album/avatar/upset", call -> {
            String avatar = call.param("param");
            if (avatar == null || avatar.isEmpty()) {
                return fail(400, "No avatar");
            }
            call.user.getAsJsonObject("userInfo").addProperty("avatar", avatar);
            JsonObject audit = new JsonObject();
            audit.addProperty("avatar", avatar);
            audit.addProperty("auditUnPass", false);
            call.user.add("auditAvatarInfo", audit);
            return ok(call.user);
        });
        backend.on("api/communication/real_time_message/token/get", call -> ok("rtm-" + UUID.randomUUID()));
        backend.on("api/rongyun/register", call -> {
            String userId = call.param("param");
            if (userId == null || backend.user(userId) == null) {
                return fail(404, "no such user");
            }
            String ryToken = TokenRegistry.issue(userId);
            backend.user(userId).getAsJsonObject("userInfo").addProperty("ryToken", ryToken);
            return ok(ryToken);
        });
        backend.on("api/setting/app/check/update", call -> {
            JsonObject answer = new JsonObject();
            String versionCode = call.headers.get("versioncode");
            if (release != null && versionCode != null
                    && Long.parseLong(versionCode) < release.get("versionCode").getAsLong()) {
                answer.add("needUpdate", release.get("needUpdate"));
                answer.add("shopUrl", release.get("shopUrl"));
                answer.add("updateContent", release.get("updateContent"));
            } else {
                answer.addProperty("needUpdate", false);
            }
            return ok(answer);
        });
        backend.on("api/setting/v2/content/cancellation_account", call -> ok(
                backend.catalog.has("deleteReasons") ? backend.catalog.get("deleteReasons") : new JsonArray()));
        backend.on("api/setting/cancellation_account", call -> {
            if (call.user == null) {
                return fail(BackendStandIn.SESSION_ENDED, "session ended");
            }
            String userId = call.userId();
            backend.users.remove(userId);
            backend.tokens.values().removeIf(userId::equals);
            backend.identities.values().removeIf(userId::equals);
            return ok("true");
        });
    }

    /** The code last sent to an e-mail address or phone number, or null. */
    static String lastCode(String address) {
        return codes.get(address);
    }

    /** Publishes a newer release, which the update check offers to older versions. */
    static void publishRelease(long versionCode, boolean needUpdate, String shopUrl, String updateContent) {
        release = new JsonObject();
        release.addProperty("versionCode", versionCode);
        release.addProperty("needUpdate", needUpdate);
        release.addProperty("shopUrl", shopUrl);
        release.addProperty("updateContent", updateContent);
    }

    /** The whole user as the app reads it: the avatar audit is always present. */
    private static JsonObject whole(JsonObject user) {
        if (!user.has("auditAvatarInfo")) {
            JsonObject audit = new JsonObject();
            audit.add("avatar", user.getAsJsonObject("userInfo").get("avatar"));
            audit.addProperty("auditUnPass", false);
            user.add("auditAvatarInfo", audit);
        }
        return user;
    }

    /** A new session token for the user; the whole user with it is the answer. */
    private static JsonObject signIn(BackendStandIn backend, String userId) {
        JsonObject user = backend.user(userId);
        String token = UUID.randomUUID().toString();
        backend.tokens.put(token, userId);
        user.addProperty("token", token);
        return whole(user);
    }

    private static int intParam(BackendStandIn.Call call, String name, int fallback) {
        String value = call.param(name);
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void copy(BackendStandIn.Call call, JsonObject into, String... names) {
        if (call.body == null || !call.body.isJsonObject()) {
            return;
        }
        JsonObject body = call.body.getAsJsonObject();
        for (String name : names) {
            JsonElement value = body.get(name);
            if (value != null && !value.isJsonNull()) {
                into.add(name, value);
            }
        }
    }
}
