// Part of the backend stand-in: the endpoints of photo questions and my questions (ask, list, delete,
// details with search results and tutors' answers, vote, comment, follow-ups, hurry-up, tutor profile).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

public final class QuestionApi {

    public static final int SEARCHING = 1, WAITING = 2, SOLVED = 5;
    public static final int NO_VOTE = 1, GOOD = 2, BAD = 3;
    static final int OVER_TIME = 6000, UNKNOWN_QUESTION = 6001, DELETED = 6006, TOO_MANY = 6007, NO_COINS = 8101;
    /** Coins a hurry-up and a follow-up cost; at most this many follow-ups per question, taken until
     * this long after the tutor's last answer. */
    public static final int HURRY_COST = 10, ASK_COST = 2, MAX_ASKS = 20;
    public static final long ASK_WINDOW = 30L * 24 * 3600 * 1000;
    private static final String FILES = "http://appapi.example:8080/userservicev1/api/problemv1/file?id=";
    private static final List<String> GRADES = Arrays.asList("all", "primary", "junior", "senior");
    private static final List<String> LEVELS = Arrays.asList("", "ps", "js", "hs");
    private static final Map<String, Integer> SUBJECTS = new HashMap<>();

    static {
        String[] names = {"math", "physics", "chemistry", "biology", "geography"};
        for (int i = 0; i < names.length; i++) SUBJECTS.put(names[i], i + 1);
        SUBJECTS.put("others", 100);
    }

    public static final class Question {
        public String id, owner, grade, subject, comment, adminId, adminName, imageUrl;
        public int statusId = SEARCHING, voteId = NO_VOTE, hard, looks;
        public long createTime, updateTime, commentTime;
        public boolean hurryup;
        public List<Map<String, Object>> searchresult = new ArrayList<>();
        public List<Map<String, Object>> messagelist = new ArrayList<>();
    }

    private final BackendServer server;
    private final JsonObject seed;
    private final Map<String, Question> questions = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    QuestionApi(BackendServer server) {
        this.server = server;
        this.seed = server.seed.getAsJsonObject("question");
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            Question q = server.gson.fromJson(e, Question.class);
            questions.put(q.id, q);
        }
        server.route("problemv1/create.json", this::create);
        server.route("problemv1/listbycustomer.json", this::list);
        server.route("problemv1/delete.json", this::delete);
        server.route("problem/getProblemSummary", this::summary);
        server.route("problemv1/vote.json", this::vote);
        server.route("problemv1/setcomment.json", this::setComment);
        server.route("problem/hurryup", this::hurryUp);
        server.route("problemv1/askagain.json", this::askAgain);
        server.route("customer/getAdminDetails.json", this::adminDetails);
        server.route("problemv1/file", c -> files.containsKey(c.param("id"))
                ? BackendServer.file(files.get(c.param("id")), BackendServer.contentType(c.param("id")))
                : fail(NOT_FOUND, "no such file"));
    }

    // ---- for tests

    public synchronized Question question(String id) {
        return questions.get(id);
    }

    /** The user's questions, newest first. */
    public synchronized List<Question> questionsOf(String phone) {
        List<Question> list = new ArrayList<>();
        for (Question q : questions.values()) if (q.owner.equals(phone)) list.add(q);
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    /** Adds a question that has been searched already (its owner asked it at that time). */
    public synchronized Question addQuestion(String phone, String grade, String subject, int hard, long time) {
        Question q = newQuestion(phone, grade, subject, time);
        q.hard = hard;
        search(q);
        return q;
    }

    /** A tutor (seed "tutors") answers the question, as the tutors do at the server's end. */
    public synchronized void answer(String problemId, String tutorId, String content) {
        Question q = questions.get(problemId);
        JsonObject tutor = tutor(tutorId);
        q.adminId = tutorId;
        q.adminName = tutor.get("name").getAsString();
        q.statusId = SOLVED;
        q.messagelist.add(message("answer", content, tutorId, q.adminName,
                tutor.get("nickname").getAsString(), null, null, 0));
        q.updateTime = now(q);
    }

    /** The bytes the app uploaded for a URL this stand-in gave it. */
    public synchronized byte[] upload(String url) {
        return files.get(url.substring(url.indexOf("?id=") + 4));
    }

    // ---- endpoints

    private Reply create(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        String grade = c.param("grade"), subject = c.param("subject"), image = c.param("contentimage");
        if (GRADES.indexOf(grade) < 1 || !SUBJECTS.containsKey(subject) || image == null || image.isEmpty()) {
            return fail(NOT_FOUND, "grade, subject and image are needed");
        }
        Question q = newQuestion(u.phone, grade, subject, System.currentTimeMillis());
        q.imageUrl = store(image, c.param("imageformat"));
        return ok(item(q));
    }

    private Reply list(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        List<String> status = strings(c.body.get("status")), subjects = strings(c.body.get("subjects"));
        List<String> grades = strings(c.body.get("grades")), hards = strings(c.body.get("hards"));
        long maxtime = c.body.has("maxtime") ? c.body.get("maxtime").getAsLong() : Long.MAX_VALUE;
        int number = c.body.has("querynumber") ? c.body.get("querynumber").getAsInt() : 10;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Question q : questionsOf(u.phone)) {
            if (out.size() >= number) break;
            if (q.createTime >= maxtime) continue;
            boolean solved = q.statusId == SOLVED;
            if (!all(status) && !status.contains(solved ? "solved" : "unsolved")) continue;
            if (!all(subjects) && !subjects.contains(q.subject)) continue;
            if (!all(grades) && !grades.contains(q.grade)) continue;
            if (!hards.isEmpty() && !hards.contains("0") && !hards.contains(String.valueOf(q.hard))) continue;
            out.add(item(q));
        }
        return ok(out);
    }

    private Reply delete(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        Question q = own(u, c.param("problemid"));
        if (q == null) return fail(UNKNOWN_QUESTION, "no such question");
        questions.remove(q.id);
        return ok(null);
    }

    /** The question with its search results and messages; null while the app has the newest. */
    private Reply summary(Call c) {
        if (server.user(c, "token") == null) return fail(BAD_TOKEN, "token not valid");
        Question q = questions.get(c.param("problemId"));
        if (q == null) return fail(DELETED, "the question was deleted");
        if (q.statusId == SEARCHING && q.looks++ > 0) search(q);   // the search ends by the app's second look
        String since = c.param("timestamp");
        if (since != null && Long.parseLong(since) >= q.updateTime) return ok(null);
        Map<String, Object> problem = map("id", q.id, "gradeId", GRADES.indexOf(q.grade),
                "subjectId", SUBJECTS.get(q.subject), "statusId", q.statusId, "voteId", q.voteId,
                "hurryup", q.hurryup, "imageUrl", q.imageUrl, "hard", q.hard, "createTime", q.createTime,
                "updateTime", q.updateTime, "comment", q.comment, "commentTime", q.commentTime,
                "adminName", q.adminName, "adminId", q.adminId);
        return ok(map("problem", problem, "searchresult", q.searchresult, "messagelist", q.messagelist));
    }

    private Reply vote(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        Question q = own(u, c.param("problemid"));
        if (q == null) return fail(UNKNOWN_QUESTION, "no such question");
        String vote = c.param("vote");
        if (!"good".equals(vote) && !"bad".equals(vote)) return fail(NOT_FOUND, "vote is good or bad");
        q.voteId = vote.equals("good") ? GOOD : BAD;
        q.updateTime = now(q);
        return ok(null);
    }

    private Reply setComment(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        Question q = own(u, c.param("id"));
        if (q == null) return fail(UNKNOWN_QUESTION, "no such question");
        q.comment = c.param("comment");
        q.commentTime = q.updateTime = now(q);
        return ok(null);
    }

    private Reply hurryUp(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        Question q = own(u, c.param("problemId"));
        if (q == null) return fail(UNKNOWN_QUESTION, "no such question");
        if (!q.hurryup) {
            if (u.coin < HURRY_COST) return fail(NO_COINS, "not enough coins");
            server.api(CoinApi.class).change(u, -HURRY_COST, "提问加急", "P", q.id);
            q.hurryup = true;
            q.updateTime = now(q);
        }
        return ok(null);
    }

    private Reply askAgain(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        Question q = own(u, c.param("problemid"));
        if (q == null) return fail(UNKNOWN_QUESTION, "no such question");
        JsonObject content = c.body.has("content") ? c.body.getAsJsonObject("content") : new JsonObject();
        String text = content.has("content") ? content.get("content").getAsString().trim() : "";
        List<String> images = strings(content.get("images"));
        String audio = content.has("audio") ? content.get("audio").getAsString() : null;
        if ((text.length() < 5 || text.length() > 250) && images.isEmpty() && audio == null) {
            return fail(NOT_FOUND, "a follow-up needs 5 to 250 characters, a photo or a voice note");
        }
        int asks = 0;
        long answered = 0;
        for (Map<String, Object> m : q.messagelist) {
            if ("askagain".equals(m.get("type"))) asks++;
            else answered = ((Number) m.get("createTime")).longValue();
        }
        if (answered > 0 && System.currentTimeMillis() - answered > ASK_WINDOW) return fail(OVER_TIME, "too late for follow-ups");
        if (asks >= MAX_ASKS) return fail(TOO_MANY, "no more follow-ups on this question");
        if (u.coin < ASK_COST) return fail(NO_COINS, "not enough coins");
        server.api(CoinApi.class).change(u, -ASK_COST, "追问", "P", q.id);
        List<String> urls = new ArrayList<>();
        for (String image : images) urls.add(store(image, c.param("imageformat")));
        String audioUrl = audio == null ? null : store(audio, c.param("audioformat"));
        int seconds = content.has("audioseconds") ? (int) content.get("audioseconds").getAsDouble() : 0;
        q.messagelist.add(message("askagain", text, u.phone, u.name, null, urls.isEmpty() ? null : urls, audioUrl, seconds));
        q.updateTime = now(q);
        return ok(null);
    }

    /** A tutor's data and their answers and votes counted over all questions. */
    private Reply adminDetails(Call c) {
        if (server.user(c, "token") == null) return fail(BAD_TOKEN, "token not valid");
        JsonObject t = tutor(c.param("id"));
        if (t == null) return fail(NOT_FOUND, "no such tutor");
        int total = 0, like = 0, dislike = 0;
        Map<Integer, int[]> bySubject = new LinkedHashMap<>();
        for (Question q : questions.values()) {
            boolean answered = false;
            for (Map<String, Object> m : q.messagelist) {
                answered |= "answer".equals(m.get("type")) && t.get("id").getAsString().equals(m.get("senderId"));
            }
            if (!answered) continue;
            int[] s = bySubject.computeIfAbsent(SUBJECTS.get(q.subject), k -> new int[2]);
            total++;
            s[0]++;
            if (q.voteId == GOOD) {
                like++;
                s[1]++;
            } else if (q.voteId == BAD) {
                dislike++;
            }
        }
        List<Map<String, Object>> summaries = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : bySubject.entrySet()) {
            summaries.add(map("subject", e.getKey(), "total", e.getValue()[0], "like", e.getValue()[1]));
        }
        Map<String, Object> p = server.gson.fromJson(t, Map.class);
        p.putAll(map("total", total, "like", like, "dislike", dislike, "summaries", summaries));
        return ok(p);
    }

    // ---- helpers

    private Question newQuestion(String phone, String grade, String subject, long time) {
        Question q = new Question();
        q.id = "q" + nextId++;
        q.owner = phone;
        q.grade = grade;
        q.subject = subject;
        q.createTime = q.updateTime = time;
        questions.put(q.id, q);
        return q;
    }

    /** The automatic search: exercises of the bank at the question's level and subject. */
    private void search(Question q) {
        String level = LEVELS.get(GRADES.indexOf(q.grade));
        for (JsonElement e : seed.getAsJsonArray("bank")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("level").getAsString().equals(level) && x.get("subject").getAsString().equals(q.subject)) {
                q.searchresult.add(map("id", x.get("id").getAsString(), "webid", x.get("id").getAsString(),
                        "stmt", x.get("stmt").getAsString(), "hard", x.get("hard").getAsInt(), "totalvisits", 0));
            }
        }
        q.statusId = WAITING;
        q.updateTime = now(q);
    }

    private Question own(User u, String id) {
        Question q = id == null ? null : questions.get(id);
        return q != null && q.owner.equals(u.phone) ? q : null;
    }

    private JsonObject tutor(String id) {
        for (JsonElement e : seed.getAsJsonArray("tutors")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Map<String, Object> message(String type, String content, String senderId, String senderName,
                                        String nickName, List<String> images, String audioUrl, int seconds) {
        return map("id", (long) nextId++, "type", type, "content", content, "senderId", senderId,
                "senderName", senderName, "senderNickName", nickName, "images", images, "audioUrl", audioUrl,
                "audioDuration", seconds, "createTime", System.currentTimeMillis());
    }

    /** Keeps an upload (base64) and answers the URL that serves it back. */
    private String store(String base64, String format) {
        String name = "u" + nextId++ + "." + (format == null ? "bin" : format);
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return FILES + name;
    }

    static Map<String, Object> item(Question q) {
        return map("id", q.id, "grade", q.grade, "subject", q.subject, "createtime", q.createTime,
                "lastupdatetime", q.updateTime, "contentimageurl", q.imageUrl, "hard", q.hard,
                "vote", q.voteId == GOOD ? "good" : q.voteId == BAD ? "bad" : null, "comment", q.comment,
                "commenttime", q.commentTime, "hurriedup", q.hurryup, "adminName", q.adminName,
                "status", q.statusId == SEARCHING ? "waitforprocess" : q.statusId == SOLVED ? "solved" : "unsolved",
                "additionalStatus", 0);
    }

    /** A later time than the question's last change, so the app's polls see every change. */
    private static long now(Question q) {
        return Math.max(System.currentTimeMillis(), q.updateTime + 1);
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) out.add(x.getAsString());
        }
        return out;
    }

    private static boolean all(List<String> values) {
        return values.isEmpty() || values.contains("all");
    }
}
