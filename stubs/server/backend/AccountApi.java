// Part of the backend stand-in: the endpoints of profile, schools, avatar and password.
package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.NOT_FOUND;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public final class AccountApi {

    /** One school of the seed (seed.json "account"); type 1 primary, 2 junior, 3 senior. */
    static final class School {
        int id, cityId, type;
        String name;
    }

    /** The old password given to changepassword.json is not the user's. */
    static final int WRONG_PASSWORD = 2008;

    private final BackendServer server;
    private final List<School> schools = new ArrayList<>();
    /** Uploaded pictures by the URL they are served at. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    AccountApi(BackendServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonObject("account").getAsJsonArray("schools")) {
            schools.add(server.gson.fromJson(e, School.class));
        }
        server.route("customer/update.json", this::update);
        server.route("customer/uploadpicture.json", this::uploadPicture);
        server.route("customer/listSchool.json", this::listSchool);
        server.route("customer/changepassword.json", this::changePassword);
    }

    /** The bytes of an uploaded picture, by its URL, or null. */
    public byte[] picture(String url) {
        synchronized (server) {
            return pictures.get(url);
        }
    }

    private School school(int id) {
        for (School s : schools) {
            if (s.id == id) return s;
        }
        return null;
    }

    private Reply update(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        long cityId = Long.parseLong(c.param("cityid"));
        int schoolId = Integer.parseInt(c.param("schoolid"));
        int gradeId = Integer.parseInt(c.param("gradeid"));
        School school = schoolId > 0 ? school(schoolId) : null;
        if (schoolId > 0 && (school == null || school.cityId != cityId)) return fail(NOT_FOUND, "no such school in that city");
        u.name = c.param("displayname");
        u.qq = c.param("qq");
        u.avatarUrl = c.param("pictureurl");
        u.gender = "male".equals(c.param("gender")) ? 1 : "female".equals(c.param("gender")) ? 2 : 0;
        u.cityId = cityId;
        u.schoolId = school == null ? 0 : school.id;
        u.schoolName = school == null ? null : school.name;
        u.gradeId = gradeId;
        // the type of the school, else the level of the grade (1-6, 7-9, 10-12), else none without a city
        u.schoolType = school != null ? String.valueOf(school.type)
                : gradeId > 0 ? String.valueOf(gradeId <= 6 ? 1 : gradeId <= 9 ? 2 : 3)
                : cityId < 0 ? "0" : u.schoolType;
        return ok(null);
    }

    private Reply uploadPicture(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        String data = c.param("picturebase64str");
        if (data == null || data.isEmpty()) return fail(NOT_FOUND, "no picture");
        final byte[] bytes = Base64.getMimeDecoder().decode(data);
        String name = "avatar/" + u.phone + "_" + (pictures.size() + 1) + "." + c.param("imageformat");
        String url = "http://cdn.example/v2/" + name;
        pictures.put(url, bytes);
        final String type = BackendServer.contentType(name);
        server.route(name, call -> BackendServer.file(bytes, type));
        return ok(url);
    }

    private Reply listSchool(Call c) {
        if (server.user(c, "token") == null) return fail(BAD_TOKEN, "token not valid");
        long cityId = Long.parseLong(c.param("cityId"));
        int type = Integer.parseInt(c.param("type"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (School s : schools) {
            if (s.cityId == cityId && s.type == type) found.add(map("id", s.id, "cityId", s.cityId, "name", s.name));
        }
        return ok(map("pageNum", 1, "pageTotal", 1, "pageSize", found.size(), "cityId", cityId, "type", type,
                "schools", found));
    }

    /** Sets the new password when the old one is right; the caller's token stays valid and is returned. */
    private Reply changePassword(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        if (!u.password.equals(c.param("oldpassword"))) return fail(WRONG_PASSWORD, "wrong old password");
        u.password = c.param("newpassword");
        return ok(c.param("usertoken"));
    }
}
