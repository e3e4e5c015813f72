/*
 * Backend stand-in (stubs/server), not the app's real backend: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every endpoint the app calls under /api/, with the catalogue
 * read from stubs/server/data and the users, posts, likes, uploads and shared practices it is given
 * kept in memory. Receipts are never valid unless a test says so on the server object, and nothing
 * unlocks content. Outside /api/ it answers the streaming proxy's Cognito identity and S3 (AwsServices).
 *
 * Run: main [port] (0 or none = a free port) prints the base URL; tests call start(), baseUrl(), stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final String PREFIX = "/api/";
    private static final Gson GSON = new Gson();
    /** API names of the catalogue's lists, versions and single items, and the data files behind them. */
    private static final Map<String, String> KINDS = Map.ofEntries(
            Map.entry("level", "levels"), Map.entry("levels", "levels"), Map.entry("type", "types"),
            Map.entry("types", "types"), Map.entry("point", "poses"), Map.entry("points", "poses"),
            Map.entry("practice", "practices"), Map.entry("practices", "practices"),
            Map.entry("album", "albums"), Map.entry("albums", "albums"), Map.entry("track", "tracks"),
            Map.entry("tracks", "tracks"), Map.entry("lesson", "lessons"), Map.entry("lessons", "lessons"),
            Map.entry("goal", "goals"), Map.entry("goals", "goals"), Map.entry("goal_categories", "goal_categories"),
            Map.entry("goal/categories", "goal_categories"), Map.entry("goal/category", "goal_categories"));

    record Blob(String type, byte[] bytes) {
    }

    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Catalogue catalogue;
    private final Accounts accounts = new Accounts();
    private final Forum forum = new Forum();
    private final AwsServices aws;
    private final Map<Long, JsonObject> userPractices = new HashMap<>();
    private volatile boolean receiptsValid;
    private volatile String refused;
    private boolean log;

    public StubServer(int port, Path dataDir) throws IOException {
        catalogue = new Catalogue(dataDir);
        aws = new AwsServices(dataDir.resolve("media"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with the data folder of the source tree. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Path.of("stubs", "server", "data"));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.log = true;
        System.out.println("Backend stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app's requests resolve against: http://127.0.0.1:PORT/api/ . */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    /** Only a test may make receipt validation answer valid; by default it never does. */
    public void acceptReceipts(boolean valid) {
        receiptsValid = valid;
    }

    /** Only a test may make the paths under a prefix (e.g. "practice/") answer 503; null answers them again. */
    public void refuse(String pathPrefix) {
        refused = pathPrefix;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().startsWith(PREFIX)) {
            aws.handle(exchange); // the streaming proxy's Cognito identity and S3
            return;
        }
        int status = 200;
        Blob reply;
        try {
            Object result = route(new Request(exchange));
            reply = result instanceof Blob ? (Blob) result : json((JsonElement) result);
        } catch (Refusal e) {
            status = e.status;
            reply = json(error(e.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            reply = json(error("bad request: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(status, reply.bytes().length);
        exchange.getResponseBody().write(reply.bytes());
        exchange.close();
        if (log) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private static Blob json(JsonElement element) {
        return new Blob("application/json; charset=UTF-8", GSON.toJson(element).getBytes(UTF_8));
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject wrap(JsonElement item) {
        if (item == null) throw new Refusal(404, "not found");
        JsonObject o = new JsonObject();
        o.add("id", item.getAsJsonObject().get("id"));
        o.add("object", item);
        return o;
    }

    private Object route(Request r) throws IOException {
        String a = r.at(0), b = r.at(1), c = r.at(2);
        int n = r.path.size();
        if (refused != null && String.join("/", r.path).startsWith(refused)) throw new Refusal(503, "unavailable");
        switch (a) {
            case "user":
                return user(r, b, c);
            case "receipt": {
                accounts.caller(r, true);
                JsonObject o = new JsonObject();
                o.addProperty("result", receiptsValid);
                return o;
            }
            case "ref_code": {
                accounts.caller(r, false);
                return wrap(catalogue.promoCodes.get(b)); // an unknown code: 404
            }
            case "entity":
                return entity(r, Integer.parseInt(b), Long.parseLong(r.at(3)), r.at(4));
            case "post":
                return post(r, forum.post(b), c);
            case "user_practice":
                return n == 1 ? sharePractice(r) : wrap(userPractices(r, Long.parseLong(b)));
            case "upload": {
                accounts.caller(r, true);
                Blob media = r.files.get("media");
                if (media == null) throw new Refusal(400, "no media part");
                JsonObject o = new JsonObject();
                o.addProperty("token", forum.upload(media));
                return o;
            }
            case "media": {
                accounts.caller(r, false);
                Blob media = r.param("token") != null ? forum.uploaded(r.param("token"), r.param("media_type")) : catalogue.media(r.param("url"));
                if (media == null) throw new Refusal(404, "no such media");
                return media;
            }
            case "transition": {
                accounts.caller(r, false);
                JsonObject t = catalogue.transition(b);
                if (t == null) throw new Refusal(427, "transition not found");
                return wrap(t);
            }
            default:
                return catalogue(r, n);
        }
    }

    private Object catalogue(Request r, int n) {
        accounts.caller(r, false);
        String head = String.join("/", r.path.subList(0, Math.max(0, n - 1))), last = r.at(n - 1);
        if (n == 1 && KINDS.containsKey(last)) {
            String levelId = r.param("level_id"), ids = r.param("ids");
            List<String> wanted = ids == null ? null : List.of(ids.split(","));
            return catalogue.list(KINDS.get(last), item ->
                    (levelId == null || item.get("level_id").getAsString().equals(levelId))
                            && (wanted == null || wanted.contains(item.get("id").getAsString())));
        }
        if (last.equals("versions") && KINDS.containsKey(head)) return catalogue.versions(KINDS.get(head));
        if (head.equals("goals/category")) {
            return catalogue.list("goals", goal -> goal.get("category_id").getAsString().equals(last));
        }
        if (KINDS.containsKey(head)) return wrap(catalogue.find(KINDS.get(head), Long.parseLong(last)));
        throw new Refusal(404, "no such endpoint");
    }

    private JsonObject user(Request r, String id, String action) {
        if (id.equals("add")) return userJson(accounts.register(r));
        Accounts.User user = accounts.user(id);
        if (action.equals("login")) {
            JsonObject login = catalogue.login.deepCopy();
            login.addProperty("api_key", user.apiKey);
            login.addProperty("free_all_content", false);
            return login;
        }
        accounts.checkKey(user, r.param("api_key"));
        if (action.equals("cancel_subs")) {
            user.cancelledSubscriptions.add(r.param("subs_id"));
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            o.add("cancelled", GSON.toJsonTree(user.cancelledSubscriptions));
            return o;
        }
        if (!action.isEmpty()) throw new Refusal(404, "no such endpoint");
        r.params.remove("api_key");
        user.profile.putAll(r.params);
        return userJson(user);
    }

    private JsonObject userJson(Accounts.User user) {
        JsonObject key = new JsonObject();
        key.addProperty("id", String.valueOf(user.keyId));
        key.addProperty("points_update", "1");
        key.add("points_update_timestamp", catalogue.login.get("points_timestamp"));
        key.addProperty("transitions_update", "1");
        key.add("transitions_update_timestamp", catalogue.login.get("transitions_timestamp"));
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("key_id", user.keyId);
        o.addProperty("api_key", user.apiKey);
        o.add("app_key", key);
        return o;
    }

    private JsonElement entity(Request r, int type, long id, String what) {
        Accounts.User user = accounts.caller(r, true);
        switch (what) {
            case "activity":
                return forum.activity(type, id, r.path.size() > 5 ? Integer.parseInt(r.at(5)) : 0, user.id);
            case "post": {
                JsonObject o = new JsonObject();
                o.add("object", forum.json(forum.create(type, id, user, r), user.id, false));
                return o;
            }
            case "posts":
            case "recent_posts":
                return forum.page(forum.thread(type, id), r, user.id, what.startsWith("recent"));
            default:
                throw new Refusal(404, "no such endpoint");
        }
    }

    private JsonElement post(Request r, Forum.Post post, String what) {
        boolean changes = what.equals("like") || what.equals("unlike");
        Accounts.User user = accounts.caller(r, changes);
        if (changes) {
            if (what.equals("like")) post.likes.add(user.id);
            else post.likes.remove(user.id);
            JsonObject o = new JsonObject();
            o.add("post", forum.json(post, user.id, false));
            return o;
        }
        if (!what.equals("children") && !what.equals("recent_children")) throw new Refusal(404, "no such endpoint");
        return forum.page(post.children, r, user.id, what.startsWith("recent"));
    }

    private JsonObject userPractices(Request r, long id) {
        accounts.caller(r, false);
        return userPractices.get(id);
    }

    /** Stores a practice a user shares; its level, types, length and size follow from its poses. */
    private JsonObject sharePractice(Request r) {
        Accounts.User user = accounts.caller(r, true);
        int complexity = (int) r.number("complexity", 1);
        JsonArray points = new JsonArray();
        Set<Long> types = new TreeSet<>(), benefits = new TreeSet<>(), contras = new TreeSet<>();
        long level = 0, duration = 0, size = 0, previous = 0;
        for (JsonElement e : JsonParser.parseString(r.param("points")).getAsJsonObject().getAsJsonArray("ids")) {
            long id = e.getAsJsonObject().get("id").getAsLong();
            JsonObject pose = catalogue.find("poses", id);
            if (pose == null) throw new Refusal(404, "unknown pose " + id);
            points.add(id);
            level = Math.max(level, pose.get("level_id").getAsLong());
            pose.getAsJsonArray("type_ids").forEach(t -> types.add(t.getAsLong()));
            pose.getAsJsonArray("benefit_ids").forEach(t -> benefits.add(t.getAsLong()));
            pose.getAsJsonArray("contra_ids").forEach(t -> contras.add(t.getAsLong()));
            JsonArray freezes = pose.getAsJsonArray("freezes");
            long hold = freezes.get(0).getAsJsonObject().get("duration").getAsLong();
            for (JsonElement f : freezes) {
                if (f.getAsJsonObject().get("complexity").getAsInt() == complexity) {
                    hold = f.getAsJsonObject().get("duration").getAsLong();
                }
            }
            duration += hold;
            JsonObject move = previous == 0 ? null : catalogue.transition(previous + "" + id);
            if (move != null) {
                duration += move.get("duration").getAsLong();
                size += move.get("size").getAsLong();
            }
            previous = id;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", 5001L + userPractices.size());
        o.addProperty("ver", 1);
        o.addProperty("name", r.params.getOrDefault("name", ""));
        o.addProperty("level_id", level);
        o.addProperty("complexity", complexity);
        o.addProperty("duration", duration * 1000); // the app takes a practice's length in ms
        o.addProperty("size", size);
        o.addProperty("user_id", user.id);
        o.addProperty("user_fb_id", user.fbId());
        o.add("points", points);
        o.add("type_ids", GSON.toJsonTree(types));
        o.add("benefit_ids", GSON.toJsonTree(benefits));
        o.add("contra_ids", GSON.toJsonTree(contras));
        userPractices.put(o.get("id").getAsLong(), o);
        return wrap(o);
    }
}
