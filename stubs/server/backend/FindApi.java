// Part of the backend stand-in: the endpoints of daily articles and papers (the Find tab).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.NOT_FOUND;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public final class FindApi {

    /** Where the article pages and covers are served (files/daily/…). */
    static final String FILES = "http://appapi.example:8080/userservicev1/daily/";

    private final BackendServer server;
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> papers = new ArrayList<>();
    private final Map<String, Integer> articleVisits = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();            // article id -> phones
    private final Map<String, Set<String>> favourites = new HashMap<>();       // phone -> article ids
    private final Map<String, Integer> paperVisits = new HashMap<>();

    FindApi(BackendServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonObject("daily").getAsJsonArray("articles")) {
            articles.add(e.getAsJsonObject());
        }
        for (JsonElement e : server.seed.getAsJsonArray("papers")) {
            papers.add(e.getAsJsonObject());
        }
        server.route("dailyv1/articles.json", c -> issues(c, false));
        server.route("dailyv1/recommend.json", c -> issues(c, true));
        server.route("dailyv1/top.json", this::top);
        server.route("dailyv1/listfavourite.json", this::listFavourite);
        server.route("dailyv1/details.json", c -> details(c, false));
        server.route("dailyv1/likeit.json", c -> details(c, true));
        server.route("dailyv1/setfavourite.json", this::setFavourite);
        server.route("exercisebasicinfo.json", this::exerciseBasicInfo);
        server.route("paper/latest.json", c -> papers(c, "all", Comparator.comparingLong(this::createtime).reversed()));
        server.route("paper/top.json", c -> papers(c, "all", Comparator.comparingInt(this::visits).reversed()));
        server.route("paper/general.json", c -> papers(c, "general", null));
        server.route("paper/school.json", c -> papers(c, "school", null));
        server.route("paper/contest.json", c -> papers(c, "contest", null));
        server.route("paper/search.json", c -> papers(c, "all", null));
        server.route("paper.json", this::paper);
    }

    // ---- for tests

    /** The article ids the user of this phone keeps as favourites. */
    public synchronized Set<String> favourites(String phone) {
        return new HashSet<>(favourites.getOrDefault(phone, new HashSet<String>()));
    }

    /** How many users liked the article; below, how often an article or a paper was opened. */
    public synchronized int likes(String articleId) {
        return likes.getOrDefault(articleId, new HashSet<String>()).size();
    }

    public synchronized int articleVisits(String articleId) {
        return articleVisits.getOrDefault(articleId, 0);
    }

    public synchronized int paperVisits(String paperId) {
        return paperVisits.getOrDefault(paperId, 0);
    }

    // ---- daily articles

    private JsonObject article(String id) {
        for (JsonObject a : articles) {
            if (a.get("id").getAsString().equals(id)) return a;
        }
        return null;
    }

    private long time(JsonObject a) {
        return a.get("time").getAsLong();
    }

    private Map<String, Object> item(JsonObject a) {
        String id = a.get("id").getAsString();
        return map("id", id, "contenturl", FILES + id + ".html", "title", a.get("title").getAsString(),
                "desciption", a.get("description").getAsString(), "thumbnailimageurl", FILES + "cover.png",
                "createtime", time(a));
    }

    /** One category's issues (articles of the same time) older than maxtime, newest first. */
    private Reply issues(Call c, boolean recommend) {
        String category = c.param("categoryid");
        User u = server.user(c, "usertoken");
        if (recommend) {
            if (u == null) return fail(BAD_TOKEN, "token not valid");
            category = "0";
        }
        long maxtime = Long.parseLong(c.param("maxtime"));
        int count = Integer.parseInt(c.param("querynumber"));
        TreeMap<Long, List<Map<String, Object>>> byTime = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject a : articles) {
            if (!a.get("category").getAsString().equals(category) || time(a) >= maxtime) continue;
            // recommended articles may be meant for one school level only
            if (recommend && a.has("schoolType") && !a.get("schoolType").getAsString().equals(u.schoolType)) continue;
            byTime.computeIfAbsent(time(a), t -> new ArrayList<>()).add(item(a));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> issue : byTime.entrySet()) {
            if (out.size() == count) break;
            out.add(map("createtime", issue.getKey(), "articlelist", issue.getValue()));
        }
        return ok(out);
    }

    private int likeCount(JsonObject a) {
        return a.get("likes").getAsInt() + likes(a.get("id").getAsString());
    }

    private int visitCount(JsonObject a) {
        return a.get("visits").getAsInt() + articleVisits(a.get("id").getAsString());
    }

    /** Articles older than maxtime, most liked (then most read) first. */
    private Reply top(Call c) {
        List<JsonObject> list = older(articles, c);
        list.sort(Comparator.comparingInt(this::likeCount).thenComparingInt(this::visitCount).reversed());
        return ok(items(list, c));
    }

    private Reply listFavourite(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        List<JsonObject> mine = new ArrayList<>();
        for (String id : favourites.getOrDefault(u.phone, new HashSet<String>())) mine.add(article(id));
        List<JsonObject> list = older(mine, c);
        list.sort(Comparator.comparingLong(this::time).reversed());
        return ok(items(list, c));
    }

    private List<JsonObject> older(List<JsonObject> from, Call c) {
        long maxtime = Long.parseLong(c.param("maxtime"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : from) {
            if (time(a) < maxtime) list.add(a);
        }
        return list;
    }

    private List<Map<String, Object>> items(List<JsonObject> list, Call c) {
        int count = Integer.parseInt(c.param("querynumber"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : list.subList(0, Math.min(count, list.size()))) out.add(item(a));
        return out;
    }

    /** The article's counts and what this user did with it; opening counts a visit, likeit adds a like. */
    private Reply details(Call c, boolean like) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        JsonObject a = article(c.param("id"));
        if (a == null) return fail(NOT_FOUND, "no such article");
        String id = a.get("id").getAsString();
        if (like) {
            likes.computeIfAbsent(id, k -> new HashSet<>()).add(u.phone);
        } else {
            articleVisits.merge(id, 1, Integer::sum);
        }
        return ok(map("author", a.get("author").getAsString(), "totalvisits", visitCount(a),
                "totallikes", likeCount(a), "createtime", time(a),
                "liked", likes.getOrDefault(id, new HashSet<String>()).contains(u.phone),
                "favourite", favourites.getOrDefault(u.phone, new HashSet<String>()).contains(id)));
    }

    private Reply setFavourite(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        if (article(c.param("id")) == null) return fail(NOT_FOUND, "no such article");
        Set<String> mine = favourites.computeIfAbsent(u.phone, k -> new LinkedHashSet<>());
        if (Boolean.parseBoolean(c.param("favourite"))) {
            mine.add(c.param("id"));
        } else {
            mine.remove(c.param("id"));
        }
        return ok(null);
    }

    // ---- papers

    private long createtime(JsonObject p) {
        return p.get("createtime").getAsLong();
    }

    private int visits(JsonObject p) {
        return p.get("totalvisits").getAsInt() + paperVisits.getOrDefault(p.get("id").getAsString(), 0);
    }

    /** Contest papers pass when the filter takes contests, the others when their exam type is listed (or "all"). */
    private static boolean passes(JsonObject p, JsonElement filter) {
        if (filter == null || !filter.isJsonObject()) return true;
        JsonObject f = filter.getAsJsonObject();
        String type = p.get("examtype").getAsString();
        if (type.equals("contest")) return f.has("contest") && f.get("contest").getAsBoolean();
        for (JsonElement t : f.has("examtypelist") ? f.getAsJsonArray("examtypelist") : new JsonArray()) {
            if (t.getAsString().equals("all") || t.getAsString().equals(type)) return true;
        }
        return false;
    }

    private static boolean ofKind(JsonObject p, String kind) {
        boolean contest = p.get("examtype").getAsString().equals("contest");
        boolean school = p.get("school").getAsBoolean();
        switch (kind) {
            case "general": return !school && !contest;
            case "school": return school;
            case "contest": return contest;
            default: return true;
        }
    }

    /** The host's level's papers of the subject that pass the filter and name search, sorted, then paged. */
    private Reply papers(Call c, String kind, Comparator<JsonObject> order) {
        String text = c.param("inputtext");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : papers) {
            if (p.get("level").getAsString().equals(c.level) && p.get("subject").getAsString().equals(c.param("subject"))
                    && ofKind(p, kind) && passes(p, c.body.get("filter"))
                    && (text == null || p.get("name").getAsString().contains(text))) {
                list.add(p);
            }
        }
        list.sort(order != null ? order : Comparator.comparingLong(this::createtime).reversed());
        int size = c.param("pagesize") == null ? -1 : Integer.parseInt(c.param("pagesize"));
        int from = size < 0 ? 0 : (Integer.parseInt(c.param("pagenum")) - 1) * size;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < list.size() && (size < 0 || i < from + size); i++) {
            JsonObject p = list.get(i);
            out.add(map("id", p.get("id").getAsString(), "displayName", p.get("name").getAsString(),
                    "createtime", createtime(p), "totalvisits", visits(p)));
        }
        return ok(out);
    }

    /** A paper's sections with their questions from the exercise bank; opening it counts a visit. */
    private Reply paper(Call c) {
        for (JsonObject p : papers) {
            if (!p.get("id").getAsString().equals(c.param("id"))) continue;
            paperVisits.merge(c.param("id"), 1, Integer::sum);
            List<Map<String, Object>> sections = new ArrayList<>();
            for (JsonElement s : p.getAsJsonArray("sections")) {
                List<Map<String, Object>> exers = new ArrayList<>();
                for (JsonElement id : s.getAsJsonObject().getAsJsonArray("exercises")) {
                    JsonObject e = exercise("id", id.getAsString());
                    exers.add(map("id", e.get("id").getAsString(), "webid", e.get("webid").getAsString(),
                            "displaystr", e.get("stmt").getAsString(), "hard", e.get("hard").getAsInt(),
                            "type", e.get("type").getAsString()));
                }
                sections.add(map("description", s.getAsJsonObject().get("description").getAsString(), "exerlist", exers));
            }
            return ok(map("id", p.get("id").getAsString(), "name", p.get("name").getAsString(),
                    "webid", p.get("id").getAsString(), "sectionlist", sections));
        }
        return fail(-1, "no such paper");
    }

    /** An exercise's ids, subject and level, from the web id of its page. */
    private Reply exerciseBasicInfo(Call c) {
        JsonObject e = exercise("webid", c.param("webId"));
        if (e == null || !e.get("level").getAsString().equals(c.level)) return fail(NOT_FOUND, "no such exercise");
        String level = c.level;
        return ok(map("id", e.get("id").getAsString(), "subject", e.get("subject").getAsString(),
                "grade", level.equals("hs") ? "senior" : level.equals("ps") ? "primary" : "junior",
                "gradeId", level.equals("hs") ? 3 : level.equals("ps") ? 1 : 2));
    }

    /** The exercise of the bank (anywhere in the search part's seed) whose field has this value, or null. */
    private JsonObject exercise(String field, String value) {
        return BackendServer.find(server.seed.get("search"), field, value);
    }
}
