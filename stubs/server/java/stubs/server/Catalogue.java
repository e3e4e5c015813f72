/*
 * Backend stand-in (stubs/server), not the app's real backend: the catalogue, read from the plain
 * data folder stubs/server/data (one JSON file per kind of content, its "defaults" merged into each
 * of its "items", "{id}" in a default standing for the item's id), with the login settings, the promo
 * codes and the placeholder media files.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Catalogue {
    private static final List<String> KINDS = List.of("levels", "types", "poses", "transitions",
            "goal_categories", "goals", "lessons", "practices", "albums", "tracks");

    private final Path dir;
    private final Map<String, List<JsonObject>> items = new HashMap<>();
    final JsonObject login;
    final JsonObject promoCodes;

    Catalogue(Path dir) throws IOException {
        this.dir = dir;
        for (String kind : KINDS) {
            JsonObject file = read(kind).getAsJsonObject();
            String defaults = file.has("defaults") ? file.get("defaults").toString() : "{}";
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement item : file.getAsJsonArray("items")) {
                // Each item starts from its own copy of the defaults, where "{id}" names the item's own file.
                JsonObject merged = JsonParser.parseString(defaults.replace("{id}", String.valueOf(id(item.getAsJsonObject()))))
                        .getAsJsonObject();
                item.getAsJsonObject().entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
                list.add(merged);
            }
            items.put(kind, list);
        }
        login = read("login").getAsJsonObject();
        promoCodes = read("promo_codes").getAsJsonObject();
        // A pose's neighbours are the poses its transitions lead to and come from.
        for (JsonObject pose : items.get("poses")) {
            JsonArray nexts = new JsonArray(), prevs = new JsonArray();
            for (JsonObject t : items.get("transitions")) {
                if (t.get("point_from").getAsLong() == id(pose)) nexts.add(t.get("point_to"));
                if (t.get("point_to").getAsLong() == id(pose)) prevs.add(t.get("point_from"));
            }
            pose.add("nexts", nexts);
            pose.add("prevs", prevs);
        }
    }

    private JsonElement read(String name) throws IOException {
        // Gson reads leniently, so each file may open with a // comment that says what it is.
        try (Reader reader = Files.newBufferedReader(dir.resolve(name + ".json"))) {
            return JsonParser.parseReader(reader);
        }
    }

    static long id(JsonObject item) {
        return item.get("id").getAsLong();
    }

    JsonArray list(String kind, Predicate<JsonObject> filter) {
        JsonArray array = new JsonArray();
        items.get(kind).stream().filter(filter).forEach(array::add);
        return array;
    }

    JsonObject find(String kind, long id) {
        return items.get(kind).stream().filter(item -> id(item) == id).findFirst().orElse(null);
    }

    JsonArray versions(String kind) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.get(kind)) {
            JsonObject version = new JsonObject();
            version.add("id", item.get("id"));
            version.add("ver", item.get("ver"));
            array.add(version);
        }
        return array;
    }

    /** A transition by its id: the ids of its two poses written one after the other, as the app keys it. */
    JsonObject transition(String key) {
        for (JsonObject t : items.get("transitions")) {
            if (key.equals(t.get("id").getAsString())) {
                return t;
            }
        }
        return null;
    }

    StubServer.Blob media(String name) throws IOException {
        if (name == null) return null;
        Path file = dir.resolve("media").resolve(Path.of(name).getFileName().toString());
        if (!Files.isRegularFile(file)) return null;
        return new StubServer.Blob(type(file.getFileName().toString()), Files.readAllBytes(file));
    }

    /** The media type of a media file, by its name. */
    static String type(String n) {
        return n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/mpeg"
                : n.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : n.endsWith(".ts") ? "video/mp2t"
                : "application/octet-stream";
    }
}
