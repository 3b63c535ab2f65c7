/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * The in-memory store: every top-level array of the seed file (stubs/server/seed.json) is a table of JSON rows
 * ("users", ...); handlers read and change the rows, and later reads show the changes. Tokens issued at login
 * map to user ids. One lock (the store itself) is held while a handler runs.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();

    static Store load(File seed) throws IOException {
        Store store = new Store();
        try (Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (!entry.getValue().isJsonArray()) continue;
                List<JsonObject> rows = store.table(entry.getKey());
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    if (row.isJsonObject()) rows.add(row.getAsJsonObject());
                }
            }
        }
        return store;
    }

    /** The rows of a table; an unknown table is created empty. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field has this value (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        if (value == null) return null;
        for (JsonObject row : table(table)) {
            if (value.toString().equals(str(row, field))) return row;
        }
        return null;
    }

    /** The first row whose two fields have these values (compared as text), or null. */
    public JsonObject find(String table, String field, Object value, String field2, Object value2) {
        if (value2 == null) return null;
        for (JsonObject row : where(table, field, value)) {
            if (value2.toString().equals(str(row, field2))) return row;
        }
        return null;
    }

    /** All rows whose field has this value (compared as text). */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> result = new ArrayList<>();
        if (value == null) return result;
        for (JsonObject row : table(table)) {
            if (value.toString().equals(str(row, field))) result.add(row);
        }
        return result;
    }

    /** One more than the largest numeric id in the table. */
    public int nextId(String table, String idField) {
        int max = 0;
        for (JsonObject row : table(table)) max = Math.max(max, integer(row, idField, 0));
        return max + 1;
    }

    /** Adds the row, giving it the next id when it has none. */
    public JsonObject insert(String table, String idField, JsonObject row) {
        if (!row.has(idField)) row.addProperty(idField, nextId(table, idField));
        table(table).add(row);
        return row;
    }

    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, integer(user, "userId", 0));
        return token;
    }

    public JsonObject userByToken(String token) {
        if (token == null) return null;
        Integer userId = tokens.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    /** A field as text; null when absent or JSON null. */
    public static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A new row holding these fields of the row as text. */
    public static JsonObject copy(JsonObject row, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) copy.addProperty(field, str(row, field));
        return copy;
    }

    /** The copy of each row. */
    public static JsonArray copyAll(List<JsonObject> rows, String... fields) {
        JsonArray copies = new JsonArray();
        for (JsonObject row : rows) copies.add(copy(row, fields));
        return copies;
    }

    public static int integer(JsonObject row, String field, int def) {
        String value = str(row, field);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
