// Part of the backend stand-in: the endpoints of the app's start and shell (start-up cover, customer
// info, newest daily and message times, app update, device and behaviour reports).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class ShellApi {

    private final BackendServer server;
    private final JsonObject shell;
    /** The newest release: the app's own version until a test publishes a newer one. */
    private Map<String, Object> release;
    private byte[] releaseFile;
    final List<String> behaviourUploads = new ArrayList<>();

    ShellApi(BackendServer server) {
        this.server = server;
        this.shell = server.seed.getAsJsonObject("shell");
        server.shell = this;
        publish(shell.get("versionCode").getAsInt(), shell.get("versionName").getAsString(), "");
        server.route("customer/startupCover", c -> ok(shell.get("startupCover").getAsString()));
        server.route("customer/getCustomerInfo", this::customerInfo);
        server.route("dailyv1/latesttime.json", this::latestDaily);
        server.route("message/latest.json", this::latestMessage);
        server.route("update.json", c -> ok(release));
        server.tlsOnly.add("update.json");   // the update hosts answer over https only
        server.route("qiujieda.apk", c -> BackendServer.file(releaseFile, "application/vnd.android.package-archive"));
        server.route("customer/updatedevice.json", c -> report(c, "usertoken", "devicetoken"));
        server.route("customer/updateClientVersion.json", c -> report(c, "token", "version"));
        server.route("customer/userbehavior/create.json", this::behaviour);
    }

    /** Makes this the newest release that update.json offers, with a file to download. */
    void publish(int versionCode, String versionName, String note) {
        releaseFile = ("qiujieda " + versionName + "\n").getBytes(StandardCharsets.UTF_8);
        release = map("versionCode", versionCode, "versionName", versionName,
                "downloadUrl", "http://app-files.example/android_update/qiujieda.apk", "md5", BackendServer.md5(releaseFile),
                "releaseDate", "2017-06-01", "releaseNotes", Arrays.asList(note));
    }

    private Reply customerInfo(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        return ok(map("name", u.name, "phoneNumber", u.phone, "qq", u.qq, "avatarUrl", u.avatarUrl,
                "gender", u.gender, "cityId", u.cityId, "schoolId", u.schoolId, "schoolName", u.schoolName,
                "schoolType", u.schoolType, "gradeId", u.gradeId, "coin", u.coin, "purchases", u.purchases));
    }

    /** The newest article time of each daily category. */
    private Reply latestDaily(Call c) {
        Map<String, Object> latest = map();
        for (JsonElement e : server.seed.getAsJsonObject("daily").getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            String key = "category_" + a.get("category").getAsInt();
            long time = a.get("time").getAsLong();
            if (!latest.containsKey(key) || (Long) latest.get(key) < time) latest.put(key, time);
        }
        return ok(map("latesttime", latest));
    }

    /** The time of the newest system message. */
    private Reply latestMessage(Call c) {
        long latest = 0;
        for (JsonElement e : server.seed.getAsJsonArray("messages")) {
            latest = Math.max(latest, e.getAsJsonObject().get("time").getAsLong());
        }
        return ok(latest);
    }

    private Reply report(Call c, String tokenField, String valueField) {
        User u = server.user(c, tokenField);
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        if (valueField.equals("version")) u.clientVersion = c.param(valueField);
        else u.deviceToken = c.param(valueField);
        return ok(null);
    }

    private Reply behaviour(Call c) {
        if (c.param("records") == null) return fail(BackendServer.NOT_FOUND, "no records");
        behaviourUploads.add(c.param("records"));
        return ok(null);
    }
}
