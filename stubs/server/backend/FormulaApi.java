// Part of the backend stand-in: the endpoints of the English grammar tree and of classical Chinese
// characters (formula pages are plain files under files/formulas/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import static backend.BackendServer.NOT_FOUND;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class FormulaApi {

    /** One character: its meanings and how often it was looked up. */
    private static final class Entry {
        int id, num;
        String name, meaning;
    }

    private final JsonArray grammar;
    private final List<Entry> characters = new ArrayList<>();

    FormulaApi(BackendServer server) {
        JsonObject seed = server.seed.getAsJsonObject("formula");
        grammar = seed.getAsJsonArray("grammar");
        for (JsonElement e : seed.getAsJsonArray("classicalChinese")) {
            characters.add(server.gson.fromJson(e, Entry.class));
        }
        server.route("engrammar/getGrammars.json", c -> ok(grammar));
        server.route("engrammar/getGrammarByTags.json", this::grammarByTags);
        server.route("classicalChinese/hotClassicalChinese.json", this::hot);
        server.route("classicalChinese/getClassicalChinese.json", this::lookUp);
    }

    /** Every item of the tree, at any level, whose name holds the criteria (any case). */
    private Reply grammarByTags(Call c) {
        String criteria = c.param("criteria") == null ? "" : c.param("criteria").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        collect(grammar, criteria, found);
        return ok(found);
    }

    private static void collect(JsonArray items, String criteria, List<Map<String, Object>> found) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("name").getAsString().toLowerCase().contains(criteria)) {
                found.add(map("id", item.get("id").getAsInt(), "name", item.get("name").getAsString()));
            }
            if (item.has("subItems")) collect(item.getAsJsonArray("subItems"), criteria, found);
        }
    }

    /** The characters, most looked-up first. */
    private Reply hot(Call c) {
        List<Entry> sorted = new ArrayList<>(characters);
        sorted.sort(Comparator.comparingInt((Entry ch) -> ch.num).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Entry ch : sorted) out.add(map("name", ch.name, "id", ch.id, "num", String.valueOf(ch.num)));
        return ok(out);
    }

    /** The meanings of each known character in the criteria, one line each; counts the look-up. */
    private Reply lookUp(Call c) {
        String criteria = c.param("criteria") == null ? "" : c.param("criteria");
        StringBuilder text = new StringBuilder();
        for (Entry ch : characters) {
            if (criteria.contains(ch.name)) {
                ch.num++;
                text.append(text.length() == 0 ? "" : "\n").append(ch.name).append("：").append(ch.meaning);
            }
        }
        return text.length() == 0 ? fail(NOT_FOUND, "no such character") : ok(text.toString());
    }
}
