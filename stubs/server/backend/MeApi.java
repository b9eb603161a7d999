// Part of the backend stand-in: the endpoints of settings, invitations, system messages and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public final class MeApi {

    private final BackendServer server;
    /** The system messages, shared with ShellApi's message/latest.json: {id, time, title, content}. */
    private final JsonArray messages;
    final int coinsPerInvite;

    MeApi(BackendServer server) {
        this.server = server;
        this.messages = server.seed.getAsJsonArray("messages");
        this.coinsPerInvite = server.seed.getAsJsonObject("me").get("coinsPerInvite").getAsInt();
        server.route("customer/invitecode.json", this::inviteCode);
        server.route("customer/inviteinfo.json", this::inviteInfo);
        server.route("message/list.json", this::messageList);
    }

    /**
     * Adds a system message dated now (a test's own call) and gives the push that the push service
     * would deliver for it: the XG custom_content {pushMessageId, payload:{pushtype 120, payload}}.
     */
    public String postMessage(String title, String content) {
        synchronized (server) {
            JsonObject m = new JsonObject();
            m.addProperty("id", messages.size() + 1);
            m.addProperty("time", System.currentTimeMillis());
            m.addProperty("title", title);
            m.addProperty("content", content);
            messages.add(m);
            Map<String, Object> inner = map("messagetype", 0, "show", true, "messagecontent", content);
            return server.gson.toJson(map("pushMessageId", "message-" + m.get("id").getAsInt(),
                    "payload", map("pushtype", 120, "payload", inner)));
        }
    }

    private Reply inviteCode(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        return ok(u.inviteCode);
    }

    /** The users who registered with this user's invite code. */
    private Reply inviteInfo(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        List<Map<String, Object>> history = new ArrayList<>();
        for (User other : server.users()) {
            if (u.phone.equals(other.invitedBy)) {
                history.add(map("phonenumber", other.phone, "displayname", other.name, "pictureurl", other.avatarUrl));
            }
        }
        return ok(map("totalinvitecount", history.size(), "rewardvalue", history.size() * coinsPerInvite,
                "history", history));
    }

    /** Messages older than maxtime, newest first, at most querynumber. */
    private Reply messageList(Call c) {
        if (server.user(c, "usertoken") == null) return fail(BAD_TOKEN, "token not valid");
        long maxTime = c.param("maxtime") == null ? Long.MAX_VALUE : Long.parseLong(c.param("maxtime"));
        int number = c.param("querynumber") == null ? Integer.MAX_VALUE : Integer.parseInt(c.param("querynumber"));
        List<JsonObject> older = new ArrayList<>();
        for (JsonElement e : messages) {
            if (e.getAsJsonObject().get("time").getAsLong() < maxTime) older.add(e.getAsJsonObject());
        }
        older.sort((a, b) -> a.get("time").equals(b.get("time"))
                ? Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt())
                : Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        List<Map<String, Object>> page = new ArrayList<>();
        for (JsonObject m : older.subList(0, Math.min(number, older.size()))) {
            page.add(map("title", m.get("title").getAsString(), "content", m.get("content").getAsString(),
                    "displaytime", m.get("time").getAsLong()));
        }
        return ok(page);
    }
}
