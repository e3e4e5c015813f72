/*
 * Drives the HTTP client end to end against an in-process com.sun HttpServer. Its single handler
 * records the method and path of each request, parses the query and body into a map, and answers
 * with a status and JSON body the test set beforehand. Each test calls answer (or sets status and
 * reply), sends one request through JsonHttpClient, then checks both the parsed response objects
 * and what reached the server. The test object is passed to TransportSdk.init in each of its three
 * callback roles, so the base URL points at the bound port and listener callbacks append labels to
 * events for assertError to compare.
 */
package com.renvanix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.renvanix.TransportSdk;
import com.renvanix.entity.LevelTransportEntity;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.TypesTransportEntity;
import com.renvanix.http.account.LoginApi;
import com.renvanix.http.account.UserApi;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.error.ErrorResponseException;
import com.renvanix.http.error.InvalidTokenException;
import com.renvanix.http.error.MissingCredentialsException;
import com.renvanix.http.error.TransitionNotFoundException;
import com.renvanix.http.error.UpgradeRequiredException;
import com.renvanix.http.error.UserNotFoundException;
import com.renvanix.http.points.PointApi;
import com.renvanix.http.points.PointVersionApi;
import com.renvanix.http.post.CreatePost;
import com.renvanix.http.versions.VersionApi;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the client against a local HTTP server that answers fixed JSON; the test is the app's
 * server config, token provider and error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpClientTest implements JsonHttpClient.ServerConfig, JsonHttpClient.TokenProvider, JsonHttpClient.ErrorListener {
    /**
     * Matches key=value pairs of a query string or form body; group 1 is the key and group 2 the
     * still-encoded value, so api_key=key1&ud_id=ud1 gives two pairs.
     */
    private static final String FORM = "([^&=]+)=([^&]*)";
    /**
     * Matches one multipart field: the quoted name from its disposition line, any further header
     * lines up to the blank line, then the value on the next line as group 2, which must not
     * contain a carriage return.
     */
    private static final String MULTIPART = "name=\"([^\"]+)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n([^\\r]*)";

    /**
     * Default zone captured at construction, so stopServer can restore it after startServer
     * overrides it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Labels appended by the ErrorListener callbacks in call order; assertError clears it before
     * each request.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Parameters of the last request, query first and body second, so a body field overwrites a
     * query field of the same name.
     */
    private final Map<String, String> params = new HashMap<>();
    private HttpServer server;
    /**
     * Status and body the handler sends; both must be set before a request is made, since the
     * handler reads reply for every request.
     */
    private int status;
    private String reply;
    /**
     * Method and path of the last request, such as PUT /api/user/add.
     */
    private String request;

    @Before
    public void startServer() throws IOException {
        // A non-UTC default zone, three hours east, makes a timestamp read as local time differ
        // from the UTC millis that loginReadsTimestampsAsUtcMillis expects.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        // Port 0 asks the system for a free port, which getBaseUrl reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A missing Content-Type becomes the string "null" here, which does not start with
            // multipart and so falls through to form parsing.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            // Cleared per request so keys left from an earlier call cannot satisfy a later
            // assertion.
            params.clear();
            read(exchange.getRequestURI().getRawQuery(), FORM);
            // readAllBytes drains the body before the response is sent; multipart bodies go
            // through the multipart pattern, all others through the form pattern.
            read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    type.startsWith("multipart") ? MULTIPART : FORM);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so replies with non-ASCII
            // characters are framed correctly.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Initialised after start so getBaseUrl can read the bound port; the test object is passed
        // for all three callback parameters.
        TransportSdk.init(false, false, RuntimeEnvironment.getApplication(), this, this, this, null);
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once without waiting for exchanges still in flight.
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    @Test
    public void registerSendsDeviceWithoutApiKey() {
        // Registration is expected to send ud_id but no api_key, while the reply's id and api_key
        // fill response.user.
        answer(200, "{\"id\":42,\"key_id\":3,\"api_key\":\"k2\"}");
        UserApi.UserResponse response = JsonHttpClient.getInstance().checkHttpStatus(
                new UserApi.AddUserRequest("ud1", "phone", 1, "15", null, "", "", "1.0"));
        assertEquals(42, response.user.userId);
        assertEquals("k2", response.user.apiKey);
        assertEquals("PUT /api/user/add", request);
        assertEquals("ud1", params.get("ud_id"));
        assertFalse(params.containsKey("api_key"));
    }

    @Test
    public void loginReadsTimestampsAsUtcMillis() {
        // The fraction has six digits, and the expected millis keep only the first three (123456
        // microseconds become 123 ms); the trailing Z must be read as UTC despite the GMT+03:00
        // default.
        answer(200, "{\"api_key\":\"k3\",\"points_timestamp\":\"2012-11-01T17:58:00.123456Z\"}");
        LoginApi.LoginResponse response = JsonHttpClient.getInstance().checkHttpStatus(
                new LoginApi.LoginRequest("ud1", 42, "1.0"));
        assertEquals("k3", response.login.apiKey);
        assertEquals(1351792680123L, response.login.pointsTimestamp);
        assertEquals("POST /api/user/42/login", request);
        // Login too is expected to send app_ver but no api_key.
        assertEquals("1.0", params.get("app_ver"));
        assertFalse(params.containsKey("api_key"));
    }

    @Test
    public void versionsListSendsApiKey() {
        // A top-level JSON array, not an object, is expected to parse into result.versions.
        answer(200, "[{\"id\":7,\"ver\":3}]");
        VersionApi.VersionsResult result = JsonHttpClient.getInstance().execute(new PointVersionApi.PointVersionsRequest());
        assertEquals(7, result.versions[0].versionId);
        assertEquals(3, result.versions[0].version);
        assertEquals("GET /api/points/versions", request);
        // The api key from getApiKey is added to this request but no user_id, unlike the post
        // request below.
        assertEquals("key1", params.get("api_key"));
        assertFalse(params.containsKey("user_id"));
    }

    @Test
    public void entityIsReadFromObjectWithEnglishFallback() {
        // The entity sits under "object"; its Russian name is empty and the configured language is
        // en, and the English text is expected back.
        answer(200, "{\"object\":{\"id\":9,\"ver\":2,\"name\":{\"en\":\"Tree\",\"ru\":\"\"}}}");
        JsonHttpResult json = JsonHttpClient.getInstance().checkUnauthorized(new PointApi.PointRequest(9));
        // checkUnauthorized returns the raw result, which PointFetcher parses in a separate step.
        PoseTransportEntity pose = new PointApi.PointFetcher(json).parse().point;
        assertEquals(9, pose.id);
        assertEquals("Tree", pose.name.getThirdVariant());
        assertEquals("GET /api/point/9", request);
        assertEquals("key1", params.get("api_key"));
    }

    @Test
    public void levelsAndTypesReadBackFromAParcel() throws Exception {
        // One JSON object feeds both entity types, each reading the fields it knows.
        String json = "{\"id\":2,\"ver\":3,\"order\":4,\"iap_id\":\"level_intermediate\",\"active\":true,"
                + "\"name\":{\"en\":\"Intermediate\"}}";
        Parcel parcel = Parcel.obtain();
        new LevelTransportEntity(new JSONObject(json)).writeToParcel(parcel, 0);
        new TypesTransportEntity(new JSONObject(json)).writeToParcel(parcel, 0);
        // Rewinds to the start: reads must follow the order of the writes, level first and then
        // type.
        parcel.setDataPosition(0);
        LevelTransportEntity level = LevelTransportEntity.CREATOR.createFromParcel(parcel);
        TypesTransportEntity type = TypesTransportEntity.CREATOR.createFromParcel(parcel);
        assertEquals(2, level.id);
        assertEquals("level_intermediate", level.iapId);
        assertTrue(level.active);
        assertEquals("Intermediate", level.localName.getThirdVariant());
        assertEquals(4, type.order);
        assertEquals("Intermediate", type.localName.getThirdVariant());
        // Returns the parcel to the platform pool once both entities are read.
        parcel.recycle();
    }

    @Test
    public void postSendsUserIdAndReadsLongEntityId() {
        // 5000000000 exceeds the int maximum 2147483647, so it survives only if entityId and the
        // path segment are handled as long values.
        answer(200, "{\"object\":{\"token\":\"t1\",\"entity_id\":5000000000,\"text\":\"hi\"}}");
        CreatePost.CreatePostResult result = JsonHttpClient.getInstance().execute(
                new CreatePost.CreatePostRequest(5000000000L, 0, 1, 77, "hi", null, null, null, 0, 1));
        assertEquals(5000000000L, result.entity.entityId);
        assertEquals("t1", result.entity.token);
        assertEquals("PUT /api/entity/1/id/5000000000/post", request);
        assertEquals("hi", params.get("text"));
        // user_id 42 comes from getUserId and api_key from getApiKey, added alongside the post's
        // own fields.
        assertEquals("42", params.get("user_id"));
        assertEquals("key1", params.get("api_key"));
    }

    @Test
    public void errorStatusesMapToExceptionsAndListener() {
        // An empty object, so only the status decides which exception is raised.
        reply = "{}";
        assertError(401, InvalidTokenException.class, "token");
        assertError(407, MissingCredentialsException.class, "apiKey");
        // For 425 two callbacks fire, onServerError and then onUserNotFound, and the list must
        // match in that order.
        assertError(425, UserNotFoundException.class, "server", "user");
        // 427 is expected to raise its exception without any listener callback.
        assertError(427, TransitionNotFoundException.class);
        assertError(428, UpgradeRequiredException.class, "upgrade");
        // With a body, the details field becomes errorMessage and the unknown code maps to
        // ErrorType.UNKNOWN.
        reply = "{\"code\":\"E42\",\"details\":\"bad\",\"description\":\"d\"}";
        ErrorResponseException e = assertError(500, ErrorResponseException.class, "server");
        assertEquals(HttpTypes.ErrorType.UNKNOWN, e.errorType);
        assertEquals("bad", e.errorMessage);
    }

    /**
     * Sends a PointRequest under the given status and returns the exception it raised, after
     * checking its exact class (a subclass fails) and that events holds exactly the expected
     * labels in order; reply is left as the caller set it.
     */
    private <E extends Exception> E assertError(int code, Class<E> type, String... expected) {
        status = code;
        events.clear();
        try {
            JsonHttpClient.getInstance().execute(new PointApi.PointRequest(1));
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            assertEquals(Arrays.asList(expected), events);
            return type.cast(e);
        }
        // Outside the try, so reached only when execute returned normally.
        throw new AssertionError("no error for " + code);
    }

    /**
     * Sets the next response; every later request gets it until it is changed.
     */
    private void answer(int code, String json) {
        status = code;
        reply = json;
    }

    /**
     * Adds every match to params with group 2 URL-decoded as UTF-8, so a=x%20y stores a mapped to
     * "x y"; a null text, as for a request without a query, adds nothing.
     */
    private void read(String text, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(text == null ? "" : text);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
    }

    /**
     * Built from the port bound in startServer, so every client URL targets the local server.
     */
    @Override public String getBaseUrl() { return "http://localhost:" + server.getAddress().getPort(); }
    @Override public String getApiPath() { return "api/"; }
    @Override public String getUserId() { return "42"; }
    @Override public String getApiKey() { return "key1"; }
    @Override public String getDeviceId() { return "device1"; }
    @Override public String getLanguage() { return "en"; }
    /**
     * Media and upload base URLs get their own paths on the same local server; the arguments are
     * ignored.
     */
    @Override public String getBaseUrl(boolean first) { return getBaseUrl() + "/media"; }
    @Override public String getBaseUrl(boolean first, String kind) { return getBaseUrl() + "/upload"; }
    @Override public String getAccessToken() { return "token1"; }
    @Override public long getTokenTimeout() { return 0; }
    /**
     * Each listener callback records one label, which assertError compares in order.
     */
    @Override public void onInvalidToken() { events.add("token"); }
    @Override public void onInvalidApiKey() { events.add("apiKey"); }
    @Override public void onUpgradeRequired() { events.add("upgrade"); }
    @Override public void onUserNotFound() { events.add("user"); }
    @Override public void onServerError(String errorMessage) { events.add("server"); }
    @Override public void onParseError(String response) { events.add("parse"); }
}
