// Part of the backend stand-in: the endpoints of search, exercises, rank lists and analysis: the
// exercise bank (seed.json "search") searched by text, level, subject, type and difficulty; an
// exercise's page (solutions, knowledge tree, similar exercises, papers, links), whose visits feed
// the rank lists; wrong-answer reports; the handwriting page and its recognition; formula images;
// the per-user analysis pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.NOT_FOUND;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public final class SearchApi {

    static final String FORMULA_IMAGE = "http://img.tex-service.example/cgi-bin/tex.cgi?\\dpi{320}";
    private static final long DAY = 24L * 3600 * 1000;
    private static final List<String> CHANNELS = Arrays.asList("daily", "weekly", "monthly", "total", "recommend");
    private static final Map<String, String> SUBJECT_NAMES = new HashMap<>();

    static {
        String[] codes = {"math", "physics", "chemistry", "biology", "geography", "others"};
        String[] names = {"数学", "物理", "化学", "生物", "地理", "其他"};
        for (int i = 0; i < codes.length; i++) SUBJECT_NAMES.put(codes[i], names[i]);
    }

    /** An exercise of the bank; visits holds the seed's counts, opened the times it was opened here. */
    static final class Exercise {
        String id, webid, level, subject, type, stmt;
        int hard;
        boolean isreal;
        List<Map<String, String>> solutions = new ArrayList<>();
        List<Integer> kps = new ArrayList<>();
        List<Map<String, String>> links = new ArrayList<>();
        Map<String, Long> visits = new HashMap<>();
        transient List<Long> opened = new ArrayList<>();
    }

    static final class Point {
        int id, parentid;
        String title;
    }

    /** A wrong-answer report. */
    public static final class Report {
        public String exerciseId, phone, deviceId, description;
    }

    private final BackendServer server;
    private final Map<String, Exercise> bank = new LinkedHashMap<>();
    private final Map<Integer, Point> points = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();

    SearchApi(BackendServer server) {
        this.server = server;
        JsonObject seed = server.seed.getAsJsonObject("search");
        for (JsonElement e : seed.getAsJsonArray("exercises")) {
            Exercise x = server.gson.fromJson(e, Exercise.class);
            x.opened = new ArrayList<>();
            bank.put(x.id, x);
        }
        for (JsonElement e : seed.getAsJsonArray("points")) {
            Point p = server.gson.fromJson(e, Point.class);
            points.put(p.id, p);
        }
        server.route("exer/search.json", this::search);
        server.route("exer/top.json", this::top);
        server.route("exercise.json", this::exercise);
        server.route("problemv1/reporterror.json", this::reportError);
        server.route("handwriting", c -> BackendServer.file(resource("handwriting.html"), "text/html; charset=utf-8"));
        server.route("handwriting/recognize", this::recognize);
        server.route("tex.cgi", c -> c.query.isEmpty() ? fail(NOT_FOUND, "no formula")
                : BackendServer.file(resource("formula.png"), "image/png"));
        for (int n = 1; n <= 5; n++) {
            final int page = n;
            server.route("webpages/analysis/AppTracking" + n + ".jsp", c -> analysis(c, page));
        }
    }

    // ---- for tests

    /** Adds an exercise to the bank (the editors' part). */
    public synchronized void addExercise(String id, String level, String subject, String type, int hard, String stmt) {
        Exercise x = new Exercise();
        x.id = x.webid = id;
        x.level = level;
        x.subject = subject;
        x.type = type;
        x.hard = hard;
        x.stmt = stmt;
        bank.put(id, x);
    }

    /** How often the exercise was opened here. */
    public synchronized int openings(String id) {
        return bank.get(id).opened.size();
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    // ---- endpoints

    /** The exercises of the host's level and the subject that match the text, filtered, best first, one page. */
    private Reply search(Call c) {
        String query = plain(c.param("inputtext"));
        if (c.level == null || query.isEmpty()) return fail(NOT_FOUND, "nothing to search");
        Set<String> types = set(c.body.get("typelist")), hards = set(c.body.get("hardlist")), flags = set(c.body.get("flaglist"));
        final Map<Exercise, Double> scores = new HashMap<>();
        for (Exercise x : bank.values()) {
            if (!x.level.equals(c.level) || !x.subject.equals(c.param("subject"))) continue;
            if (types != null && !types.contains("all") && !types.contains(x.type)) continue;
            if (hards != null && !hards.contains("0") && !hards.contains(String.valueOf(x.hard))) continue;
            if (flags != null && !flags.contains("all") && flags.contains("isreal") && !x.isreal) continue;
            double score = score(query, plain(x.stmt));
            if (score >= 0.5) scores.put(x, score);
        }
        List<Exercise> found = new ArrayList<>(scores.keySet());
        found.sort(Comparator.comparingDouble((Exercise x) -> -scores.get(x)).thenComparingLong(x -> -count(x, "total")));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Exercise x : page(found, c, 20)) items.add(item(x, scores.get(x)));
        return ok(map("size", found.size(), "items", items));
    }

    /** The exercises of the host's level and the subject by the channel's visits, at most 100. */
    private Reply top(Call c) {
        final String channel = c.param("topchannel");
        if (c.level == null || !CHANNELS.contains(channel)) return fail(NOT_FOUND, "unknown rank list");
        List<Exercise> ranked = new ArrayList<>();
        for (Exercise x : bank.values()) {
            if (x.level.equals(c.level) && x.subject.equals(c.param("subject"))) ranked.add(x);
        }
        ranked.sort(Comparator.comparingLong(x -> -count(x, channel)));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Exercise x : page(ranked.subList(0, Math.min(100, ranked.size())), c, 10)) {
            items.add(map("id", x.id, "subject", x.subject, "displayStr", x.stmt, "hard", x.hard, "webid", x.webid,
                    "dailyVisits", count(x, "daily"), "weeklyVisits", count(x, "weekly"),
                    "monthlyVisits", count(x, "monthly"), "totalVisits", count(x, "total"),
                    "recommendVisits", count(x, "recommend")));
        }
        return ok(map("items", items));
    }

    /** An exercise's page; opening it counts a visit. */
    private Reply exercise(Call c) {
        Exercise x = bank.get(String.valueOf(c.param("id")));
        if (x == null) return fail(NOT_FOUND, "no such exercise");
        x.opened.add(System.currentTimeMillis());
        List<Map<String, Object>> papers = new ArrayList<>();
        JsonArray seedPapers = server.seed.getAsJsonArray("papers");
        for (JsonElement e : seedPapers == null ? new JsonArray() : seedPapers) {
            JsonObject p = e.getAsJsonObject();
            if (p.toString().contains("\"" + x.id + "\"")) {
                papers.add(map("id", p.get("id").getAsString(), "displayName", p.get("name").getAsString(),
                        "createtime", p.get("createtime").getAsLong(), "totalvisits", p.get("totalvisits").getAsLong()));
            }
        }
        Map<Integer, Map<String, Object>> nodes = new HashMap<>();
        List<Map<String, Object>> tree = new ArrayList<>();
        for (int kp : x.kps) node(kp, nodes, tree);
        Set<Integer> own = chain(x);
        List<Map<String, Object>> similar = new ArrayList<>();
        for (Exercise y : bank.values()) {
            Set<Integer> shared = chain(y);
            shared.retainAll(own);
            if (y != x && y.subject.equals(x.subject) && !shared.isEmpty()) similar.add(item(y, 0));
        }
        return ok(map("id", x.id, "webid", x.webid, "stmt", x.stmt, "hard", x.hard, "totalvisits", count(x, "total"),
                "solutions", x.solutions, "simpapers", papers, "relatedurllist", x.links,
                "kplist", Collections.singletonList(map("id", 0, "title", subjectName(x.subject), "subkplist", tree)),
                "esList", similar));
    }

    private Reply reportError(Call c) {
        String token = c.param("usertoken");
        User u = server.user(c, "usertoken");
        if (token != null && u == null) return fail(BAD_TOKEN, "token not valid");
        String description = c.param("description");
        if (!bank.containsKey(String.valueOf(c.param("exerciseid")))) return fail(NOT_FOUND, "no such exercise");
        if (description == null || description.trim().isEmpty()) return fail(NOT_FOUND, "no description");
        Report r = new Report();
        r.exerciseId = c.param("exerciseid");
        r.phone = u == null ? null : u.phone;
        r.deviceId = c.param("deviceidentify");
        r.description = description.trim();
        reports.add(r);
        return ok(null);
    }

    /**
     * Reads each stroke ([[x, y], …]) as a mark, left to right: a closed one "0", a tall one "1",
     * a flat one "-", any other "x"; answers the LaTeX and its image URL.
     */
    private Reply recognize(Call c) {
        JsonElement strokes = c.body.get("strokes");
        if (strokes == null || !strokes.isJsonArray() || strokes.getAsJsonArray().size() == 0) {
            return fail(NOT_FOUND, "nothing written");
        }
        List<double[]> marks = new ArrayList<>();   // {left, mark index}
        for (JsonElement s : strokes.getAsJsonArray()) {
            JsonArray pts = s.getAsJsonArray();
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (JsonElement p : pts) {
                double x = p.getAsJsonArray().get(0).getAsDouble(), y = p.getAsJsonArray().get(1).getAsDouble();
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
            double w = maxX - minX, h = maxY - minY;
            JsonArray first = pts.get(0).getAsJsonArray(), last = pts.get(pts.size() - 1).getAsJsonArray();
            double gap = Math.hypot(first.get(0).getAsDouble() - last.get(0).getAsDouble(),
                    first.get(1).getAsDouble() - last.get(1).getAsDouble());
            int mark = pts.size() > 2 && gap < Math.max(w, h) / 4 ? 0 : h > 2 * w ? 1 : w > 2 * h ? 2 : 3;
            marks.add(new double[]{minX, mark});
        }
        marks.sort(Comparator.comparingDouble(m -> m[0]));
        StringBuilder latex = new StringBuilder();
        for (double[] m : marks) latex.append("01-x".charAt((int) m[1]));
        return ok(map("latex", latex.toString(), "imageUrl", FORMULA_IMAGE + latex));
    }

    /** One page of the report on the user's questions and the searches made for them. */
    private Reply analysis(Call c, int page) {
        User u = server.user(c, "usertoken");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        if (u == null) {
            html.append("<p>请先登录。</p>");
        } else {
            List<QuestionApi.Question> asked = server.api(QuestionApi.class).questionsOf(u.phone);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Integer> bySubject = new LinkedHashMap<>();
            int solved = 0;
            for (QuestionApi.Question q : asked) {
                bySubject.merge(subjectName(q.subject), 1, Integer::sum);
                if (q.statusId == QuestionApi.SOLVED) solved++;
            }
            switch (page) {
                case 1:
                    html.append("<p>共提问 ").append(asked.size()).append(" 道，已解答 ").append(solved)
                            .append(" 道，等待解答 ").append(asked.size() - solved).append(" 道。</p>");
                    break;
                case 2:
                case 3:
                    for (QuestionApi.Question q : asked) {
                        html.append("<p>").append(day.format(new Date(q.createTime))).append(" ").append(subjectName(q.subject))
                                .append(page == 2 ? (q.statusId == QuestionApi.SOLVED ? " 已解答" : " 等待解答")
                                        : " 搜到 " + q.searchresult.size() + " 道相似题").append("</p>");
                    }
                    break;
                case 4:
                    for (Map.Entry<String, Integer> e : bySubject.entrySet()) {
                        html.append("<p>").append(e.getKey()).append("：").append(e.getValue()).append(" 道</p>");
                    }
                    break;
                default:
                    String most = null;
                    for (Map.Entry<String, Integer> e : bySubject.entrySet()) {
                        if (most == null || e.getValue() > bySubject.get(most)) most = e.getKey();
                    }
                    html.append(most == null ? "<p>还没有提问记录，遇到难题就拍照问一问吧。</p>"
                            : "<p>" + most + "提问最多，建议多练习" + most + "。</p>");
                    break;
            }
        }
        return BackendServer.file(html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    // ---- helpers

    private Map<String, Object> item(Exercise x, double score) {
        return map("id", x.id, "subject", x.subject, "score", Math.round(score * 100) / 100.0, "webid", x.webid,
                "totalvisits", count(x, "total"), "displayStr", x.stmt, "hard", x.hard);
    }

    /** The visits of a channel: the seed's count plus the openings in its time window. */
    private static long count(Exercise x, String channel) {
        Long base = x.visits.get(channel);
        if (channel.equals("recommend")) return base == null ? 0 : base;
        long window = channel.equals("daily") ? DAY : channel.equals("weekly") ? 7 * DAY
                : channel.equals("monthly") ? 30 * DAY : Long.MAX_VALUE;
        long now = System.currentTimeMillis(), n = base == null ? 0 : base;
        for (long t : x.opened) if (now - t < window) n++;
        return n;
    }

    private static <T> List<T> page(List<T> all, Call c, int defaultSize) {
        int num = c.param("pagenum") == null ? 1 : Integer.parseInt(c.param("pagenum"));
        int size = c.param("pagesize") == null ? defaultSize : Integer.parseInt(c.param("pagesize"));
        int from = Math.max(0, (num - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The share of the query's character pairs (or its one character) found in the text. */
    private static double score(String query, String text) {
        if (query.length() == 1) return text.contains(query) ? 1 : 0;
        int found = 0;
        for (int i = 0; i + 1 < query.length(); i++) {
            if (text.contains(query.substring(i, i + 2))) found++;
        }
        return found / (double) (query.length() - 1);
    }

    /** Text without hidden answers, tags, LaTeX braces, dollars, backslashes and blanks, lower-cased. */
    private static String plain(String s) {
        if (s == null) return "";
        return s.replaceAll("<span class=\"answer\">.*?</span>", "").replaceAll("<[^>]*>", "")
                .replaceAll("[${}\\\\\\s]", "").toLowerCase();
    }

    private static Set<String> set(JsonElement e) {
        if (e == null || !e.isJsonArray()) return null;
        Set<String> s = new HashSet<>();
        for (JsonElement v : e.getAsJsonArray()) s.add(v.getAsString());
        return s;
    }

    /** The exercise's knowledge points with all their ancestors. */
    private Set<Integer> chain(Exercise x) {
        Set<Integer> ids = new HashSet<>();
        for (int kp : x.kps) {
            for (Point p = points.get(kp); p != null && ids.add(p.id); p = points.get(p.parentid)) {
            }
        }
        return ids;
    }

    /** Puts the knowledge point, under its ancestors, into the tree. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> node(int id, Map<Integer, Map<String, Object>> nodes, List<Map<String, Object>> roots) {
        Map<String, Object> n = nodes.get(id);
        if (n != null) return n;
        Point p = points.get(id);
        n = map("id", p.id, "title", p.title, "parentid", p.parentid, "subkplist", new ArrayList<Map<String, Object>>());
        nodes.put(id, n);
        if (points.containsKey(p.parentid)) {
            ((List<Map<String, Object>>) node(p.parentid, nodes, roots).get("subkplist")).add(n);
        } else {
            roots.add(n);
        }
        return n;
    }

    private static String subjectName(String code) {
        String name = SUBJECT_NAMES.get(code);
        return name == null ? code : name;
    }

    private static byte[] resource(String name) {
        try (InputStream in = SearchApi.class.getResourceAsStream("files/" + name)) {
            return BackendServer.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
