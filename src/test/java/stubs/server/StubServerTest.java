/*
 * Starts a fresh StubServer before each test and stops it after, then drives it through one
 * scenario with Commons HttpClient: register a device, log in, read levels, create a post, like
 * it, list posts and validate a receipt. Each request is built by get, post or put from
 * alternating name and value strings. Each is then sent by call, which asserts the status and
 * parses the body as JSON. A wrong api_key is answered with 407 and an unknown user id with 425.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drives the backend stand-in over HTTP the way the app's client sends: query, form and multipart. */
public class StubServerTest {
    /**
     * Created anew in setUp, so no registrations or posts carry over between tests.
     */
    private StubServer server;
    private final HttpClient client = new HttpClient();

    @Before
    public void setUp() throws IOException {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersLogsInListsAndKeepsPostsAndLikes() throws IOException {
        // Registration hands back the id and api_key that every later request uses, and the key
        // returned by login must match it.
        JsonObject user = call(put("user/add", "ud_id", "device-1", "os", "1", "app_ver", "1.0"), 200).getAsJsonObject();
        String id = user.get("id").getAsString(), key = user.get("api_key").getAsString();
        JsonObject login = call(post("user/" + id + "/login", "ud_id", "device-1", "app_ver", "1.0"), 200).getAsJsonObject();
        assertEquals(key, login.get("api_key").getAsString());
        assertFalse(login.get("free_all_content").getAsBoolean());
        // An id that was never registered is refused with 425.
        call(post("user/999999/login", "ud_id", "device-1"), 425);

        // With a valid key the levels list has three entries, while a wrong key gets 407.
        assertEquals(3, call(get("levels", "api_key", key), 200).getAsJsonArray().size());
        call(get("levels", "api_key", "wrong"), 407);

        // The post is created under entity 1, id 101. Its counter starts at 1, and its token names
        // it in the like path.
        JsonObject created = call(put("entity/1/id/101/post", "api_key", key, "user_id", id, "seq", "7",
                "media_type", "1", "text", "hi", "expert", "0", "share", "1"), 200).getAsJsonObject().getAsJsonObject("object");
        assertEquals(1, created.get("counter").getAsInt());
        String like = "post/" + created.get("token").getAsString() + "/like";
        // A like needs both a valid key (else 407) and a known user (else 425). Only the third
        // call succeeds, so likes_cnt is 1.
        call(put(like, "api_key", "wrong", "user_id", id), 407);
        call(put(like, "api_key", key, "user_id", "999999"), 425);
        assertEquals(1, call(put(like, "api_key", key, "user_id", id), 200).getAsJsonObject()
                .getAsJsonObject("post").get("likes_cnt").getAsInt());

        // Listing the same entity shows the one post, marked i_liked for the user who liked it.
        JsonArray posts = call(get("entity/1/id/101/posts", "api_key", key, "user_id", id, "share", "1", "self", "0"), 200)
                .getAsJsonArray();
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).getAsJsonObject().get("i_liked").getAsBoolean());
        // Receipt validation answers 200, but its result is false for this signature and data.
        assertFalse(call(post("receipt/validation/google", "api_key", key, "user_id", id, "signature", "s",
                "signed_data", "d"), 200).getAsJsonObject().get("result").getAsBoolean());
    }

    /**
     * The path goes into the assertion message, so a wrong status names the request.
     * releaseConnection in finally frees the connection even when the assertion or the parsing
     * throws.
     */
    private JsonElement call(HttpMethod method, int status) throws IOException {
        try {
            assertEquals(method.getPath(), status, client.executeMethod(method));
            return JsonParser.parseString(method.getResponseBodyAsString());
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Pairs alternate name and value, and length / 2 rounds down, so an odd trailing name is
     * dropped. For example, 5 strings give 2 query pairs.
     */
    private HttpMethod get(String path, String... pairs) {
        GetMethod method = new GetMethod(server.baseUrl() + path);
        NameValuePair[] query = new NameValuePair[pairs.length / 2];
        for (int i = 0; i < query.length; i++) query[i] = new NameValuePair(pairs[2 * i], pairs[2 * i + 1]);
        method.setQueryString(query);
        return method;
    }

    /**
     * Adds the pairs as form parameters in the body. Unlike get and put, an odd count makes
     * pairs[i + 1] throw.
     */
    private HttpMethod post(String path, String... pairs) {
        PostMethod method = new PostMethod(server.baseUrl() + path);
        for (int i = 0; i < pairs.length; i += 2) method.addParameter(pairs[i], pairs[i + 1]);
        return method;
    }

    private HttpMethod put(String path, String... pairs) {
        PutMethod method = new PutMethod(server.baseUrl() + path);
        Part[] parts = new Part[pairs.length / 2];
        // Each pair becomes a UTF-8 text part of a multipart body, which takes its settings from
        // the method's own params.
        for (int i = 0; i < parts.length; i++) parts[i] = new StringPart(pairs[2 * i], pairs[2 * i + 1], "UTF-8");
        method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
        return method;
    }
}
