package backend;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.rong.imlib.LocalIMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * Part of the backend stand-in: the endpoints of the messaging, push and background jobs — the
 * push token, the foreground/background state, the location, the error-report mails, and the
 * follow-up reports after calls and unanswered chats.
 */
final class Messaging {
    private Messaging() {
    }

    static void register(BackendStandIn backend) {
        backend.on("api/person/center/push/update", signedIn(call -> {
            String token = call.param("param");
            if (token == null || token.isEmpty()) {
                return fail(400, "No push token");
            }
            call.user.getAsJsonObject("userInfo").addProperty("fcmToken", token);
            return ok("true");
        }));
        backend.on("api/setting/location/upset", signedIn(call -> {
            String foreground = call.param("foregroundFlag");
            if (foreground == null) {
                return fail(400, "No app state");
            }
            call.user.getAsJsonObject("userInfo").addProperty("foregroundFlag", Boolean.parseBoolean(foreground));
            return ok("true");
        }));
        backend.on("api/person/center/set/location", signedIn(call -> {
            String latitude = call.param("latitude");
            String longitude = call.param("longitude");
            if (latitude == null || longitude == null) {
                return fail(400, "No location");
            }
            JsonObject info = call.user.getAsJsonObject("userInfo");
            info.addProperty("latitude", Double.parseDouble(latitude));
            info.addProperty("longitude", Double.parseDouble(longitude));
            return ok("true");
        }));
        // The app's error reports: kept as the calls made (backend.lastCall), nothing else reads them.
        backend.on("api/setting/email/send", call -> {
            String subject = call.param("subject");
            if (subject == null || subject.isEmpty()) {
                return fail(400, "No subject");
            }
            return ok("true");
        });
        // After a long call with an anchor, the anchor's follow-up message (from the catalogue) goes
        // to the caller; "true" when it was sent.
        backend.on("api/auto_call/message/report/chat", signedIn(call -> {
            JsonObject anchor = backend.user(call.param("param"));
            JsonArray texts = backend.catalog.getAsJsonArray("anchorFollowUpMessages");
            if (anchor == null || texts == null || texts.size() == 0) {
                return ok("false");
            }
            int state = anchor.getAsJsonObject("userInfo").get("state").getAsInt();
            if (state != 4 && state != 5) {
                return ok("false");
            }
            LocalIMServer.send(BackendStandIn.userIdOf(anchor), Conversation.ConversationType.PRIVATE, call.userId(),
                    TextMessage.obtain(texts.get(0).getAsString()));
            return ok("true");
        }));
        backend.on("api/auto_call/message/report/un_reply", signedIn(call -> ok("true")));
    }

    private static BackendStandIn.Endpoint signedIn(BackendStandIn.Endpoint endpoint) {
        return call -> call.user == null ? fail(BackendStandIn.SESSION_ENDED, "session ended") : endpoint.handle(call);
    }
}
