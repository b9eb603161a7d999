// Part of the backend stand-in: the endpoints of exercise books (favourites): a user's books by
// level and subject, and the exercises and questions kept in them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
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

public final class FavoriteApi {

    static final int NAME_TAKEN = 6002;
    static final List<String> GRADES = Arrays.asList("primary", "junior", "senior");
    static final List<String> SUBJECTS = Arrays.asList("math", "physics", "chemistry", "biology", "geography", "others");

    static final class Book {
        String id, owner, name, cover, grade, subject;
        long updatetime;
        final List<Item> items = new ArrayList<>();   // newest first
    }

    static final class Item {
        String exerid, exertype;
        long lastupdatetime;
    }

    private final BackendServer server;
    private final JsonObject seed;
    private final Map<String, Book> books = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastTime;

    FavoriteApi(BackendServer server) {
        this.server = server;
        this.seed = server.seed.getAsJsonObject("favorite");
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = newBook(o.get("owner").getAsString(), o.get("name").getAsString(), o.get("cover").getAsString(),
                    o.get("grade").getAsString(), o.get("subject").getAsString());
            for (JsonElement i : o.getAsJsonArray("items")) {
                String[] typeAndId = i.getAsString().split(":");
                put(b, typeAndId[0], typeAndId[1]);
            }
        }
        String[] names = {"exercisebooks", "createexercisebook", "editexercisebook", "deleteexercisebooks",
                "listexercisesbybookid", "listexercisebooksbyexercise", "addexercisetobook",
                "moveexercisebetweenbooks", "deleteexercisefrombook"};
        for (final String name : names) {
            server.route("exercisebook/" + name + ".json", c -> {
                User u = server.user(c, "usertoken");
                return u == null ? fail(BAD_TOKEN, "token not valid") : handle(name, c, u);
            });
        }
    }

    // ---- for tests

    /** The id of the user's book of that name, or null. */
    public synchronized String bookId(String phone, String name) {
        for (Book b : books.values()) {
            if (b.owner.equals(phone) && b.name.equals(name)) return b.id;
        }
        return null;
    }

    /** The ids of the items in a book, newest first. */
    public synchronized List<String> items(String bookId) {
        List<String> ids = new ArrayList<>();
        for (Item i : books.get(bookId).items) ids.add(i.exerid);
        return ids;
    }

    /** Puts an item into a book, as addexercisetobook does. */
    public synchronized void add(String bookId, String type, String exerid) {
        put(books.get(bookId), type, exerid);
    }

    // ---- endpoints

    private Reply handle(String name, Call c, User u) {
        switch (name) {
            case "exercisebooks": {
                List<Object> subjects = new ArrayList<>();
                for (String subject : SUBJECTS) {
                    List<Object> list = new ArrayList<>();
                    for (Book b : books.values()) {
                        if (b.owner.equals(u.phone) && b.grade.equals(c.param("grade")) && b.subject.equals(subject)) {
                            list.add(map("id", b.id, "name", b.name, "cover", b.cover,
                                    "updatetime", b.updatetime, "exercisenumber", b.items.size()));
                        }
                    }
                    subjects.add(map("subject", subject, "exercisebooks", list));
                }
                return ok(subjects);
            }
            case "createexercisebook": {
                String bookName = c.param("name");
                if (bookName == null || bookName.trim().isEmpty()) return fail(NOT_FOUND, "no name");
                if (!SUBJECTS.contains(c.param("subject")) || !GRADES.contains(c.param("grade"))) {
                    return fail(NOT_FOUND, "unknown grade or subject");
                }
                if (named(u.phone, c.param("grade"), c.param("subject"), bookName) != null) {
                    return fail(NAME_TAKEN, "name already used");
                }
                return ok(newBook(u.phone, bookName, c.param("cover"), c.param("grade"), c.param("subject")).id);
            }
            case "editexercisebook": {
                Book b = own(u, c.param("id"));
                if (b == null) return fail(NOT_FOUND, "no such book");
                String bookName = c.param("name");
                if (bookName == null || bookName.trim().isEmpty()) return fail(NOT_FOUND, "no name");
                Book other = named(u.phone, b.grade, b.subject, bookName);
                if (other != null && other != b) return fail(NAME_TAKEN, "name already used");
                b.name = bookName;
                b.cover = c.param("cover");
                b.updatetime = now();
                return ok(null);
            }
            case "deleteexercisebooks": {
                JsonArray ids = c.body.getAsJsonArray("ids");
                if (ids == null) return fail(NOT_FOUND, "no ids");
                for (JsonElement id : ids) {
                    if (own(u, id.getAsString()) == null) return fail(NOT_FOUND, "no such book");
                }
                for (JsonElement id : ids) books.remove(id.getAsString());
                return ok(null);
            }
            case "listexercisesbybookid": {
                Book b = own(u, c.param("id"));
                if (b == null) return fail(NOT_FOUND, "no such book");
                long maxtime = Long.parseLong(c.param("maxtime"));
                int number = Integer.parseInt(c.param("querynumber"));
                List<Object> list = new ArrayList<>();
                for (Item i : b.items) {
                    if (i.lastupdatetime < maxtime && list.size() < number) {
                        list.add(map("exerid", i.exerid, "exertype", i.exertype,
                                "lastupdatetime", i.lastupdatetime, "exer", describe(b, i.exertype, i.exerid)));
                    }
                }
                return ok(list);
            }
            case "listexercisebooksbyexercise": {
                List<Object> list = new ArrayList<>();
                for (Book b : books.values()) {
                    if (b.owner.equals(u.phone) && b.grade.equals(c.param("grade")) && b.subject.equals(c.param("subject"))) {
                        list.add(map("id", b.id, "name", b.name,
                                "exerciseinbook", find(b, c.param("type"), c.param("id")) != null));
                    }
                }
                return ok(list);
            }
            case "addexercisetobook": {
                Book b = own(u, c.param("bookid"));
                if (b == null) return fail(NOT_FOUND, "no such book");
                if (!"exercise".equals(c.param("type")) && !"problem".equals(c.param("type"))) {
                    return fail(NOT_FOUND, "unknown type");
                }
                put(b, c.param("type"), c.param("exerid"));
                return ok(null);
            }
            case "moveexercisebetweenbooks": {
                Book from = own(u, c.param("sourcebookid"));
                Book to = own(u, c.param("targetbookid"));
                Item item = from == null ? null : find(from, c.param("type"), c.param("exerid"));
                if (to == null || item == null) return fail(NOT_FOUND, "no such book or item");
                from.items.remove(item);
                from.updatetime = now();
                put(to, item.exertype, item.exerid);
                return ok(null);
            }
            case "deleteexercisefrombook": {
                Book b = own(u, c.param("bookid"));
                Item item = b == null ? null : find(b, c.param("type"), c.param("exerid"));
                if (item == null) return fail(NOT_FOUND, "no such book or item");
                b.items.remove(item);
                b.updatetime = now();
                return ok(null);
            }
            default:
                return fail(NOT_FOUND, name);
        }
    }

    // ---- state

    private Book newBook(String owner, String name, String cover, String grade, String subject) {
        Book b = new Book();
        b.id = "b" + nextId++;
        b.owner = owner;
        b.name = name.trim();
        b.cover = cover;
        b.grade = grade;
        b.subject = subject;
        b.updatetime = now();
        books.put(b.id, b);
        return b;
    }

    private Book own(User u, String id) {
        Book b = id == null ? null : books.get(id);
        return b != null && b.owner.equals(u.phone) ? b : null;
    }

    private Book named(String owner, String grade, String subject, String name) {
        for (Book b : books.values()) {
            if (b.owner.equals(owner) && b.grade.equals(grade) && b.subject.equals(subject)
                    && b.name.equals(name.trim())) return b;
        }
        return null;
    }

    private static Item find(Book b, String type, String exerid) {
        for (Item i : b.items) {
            if (i.exertype.equals(type) && i.exerid.equals(exerid)) return i;
        }
        return null;
    }

    /** Adds the item at the top of the book (once) and marks the book changed. */
    private void put(Book b, String type, String exerid) {
        if (find(b, type, exerid) != null) return;
        Item i = new Item();
        i.exerid = exerid;
        i.exertype = type;
        i.lastupdatetime = now();
        b.items.add(0, i);
        b.updatetime = i.lastupdatetime;
    }

    /**
     * What the book listing shows of an item: the exercise {id, webid, hard, displaystr} or the
     * question (a ProblemItem) as the question area holds it now; else from this area's seed or
     * the search or question area's seed.
     */
    private JsonObject describe(Book b, String type, String exerid) {
        QuestionApi.Question q = type.equals("problem") ? server.api(QuestionApi.class).question(exerid) : null;
        if (q != null) return server.gson.toJsonTree(QuestionApi.item(q)).getAsJsonObject();
        JsonObject found = BackendServer.find(seed.get(type + "s"), "id", exerid);
        if (found == null) found = BackendServer.find(server.seed.get("search"), "id", exerid);
        if (found == null) found = BackendServer.find(server.seed.get("question"), "id", exerid);
        JsonObject exer = found == null ? new JsonObject() : found.deepCopy();
        exer.addProperty("id", exerid);
        if (type.equals("exercise") && !exer.has("displaystr") && exer.has("stmt")) {
            exer.add("displaystr", exer.get("stmt"));
        }
        if (type.equals("problem")) {
            if (!exer.has("grade")) exer.addProperty("grade", b.grade);
            if (!exer.has("subject")) exer.addProperty("subject", b.subject);
        }
        return exer;
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
