/*
 * Exercises posts, likes and comments on pose 101 against the stub server. A second user is
 * registered and posts directly over HTTP with Apache HttpClient multipart PUTs. The app then
 * fetches the posts through MessageBus, likes and replies, and the test compares the app's
 * messages table with the server's own view, read by GETs signed with the app's key and user.
 * setUp signs in first, so login and sync have finished before each test.
 */
package yoga.processor;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.util.bus.MessageBus;
import yoga.util.bus.PoseBus;

@RunWith(RobolectricTestRunner.class)
public class MessageProcessorTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().signIn();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    private JsonElement call(HttpMethodBase method) throws IOException {
        // The HTTP status is ignored; the body must parse as JSON or the parse throws.
        new HttpClient().executeMethod(method);
        return JsonParser.parseString(method.getResponseBodyAsString());
    }

    private PutMethod put(String path, String... pairs) {
        PutMethod put = new PutMethod(backend.server.baseUrl() + path);
        // Pairs alternate name and value; integer division drops an odd trailing name, so five
        // strings give two parts.
        Part[] parts = new Part[pairs.length / 2];
        for (int i = 0; i < parts.length; i++) parts[i] = new StringPart(pairs[2 * i], pairs[2 * i + 1]);
        put.setRequestEntity(new MultipartRequestEntity(parts, put.getParams()));
        return put;
    }

    /** The photo post as this app's user sees it on the stand-in, with its comments. */
    private JsonObject serverPost(String token, String what) throws IOException {
        // An empty what selects pose 101's post list; otherwise the path is post/<token>/<what>,
        // such as children for the replies. Either way the first element of the returned array is
        // used, so an empty array throws.
        GetMethod get = new GetMethod(backend.server.baseUrl() + (what.isEmpty() ? "entity/1/id/101/posts" : "post/" + token + "/" + what));
        get.setQueryString(new NameValuePair[]{
                new NameValuePair("api_key", PrefsRegistry.general.getString(GeneralKey.API_KEY, "")),
                new NameValuePair("user_id", String.valueOf(PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0)))});
        return call(get).getAsJsonArray().get(0).getAsJsonObject();
    }

    private boolean likedOnServer(String token) {
        try {
            return serverPost(token, "").get("i_liked").getAsBoolean();
        } catch (IOException e) {
            // Wrapped as unchecked so the method can serve as a BooleanSupplier for Backend.until.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void photoPostIsFetchedLikedOnceSignedInToFacebookAndCommented() throws Exception {
        // A second device id registers a second user, whose key and id sign the post.
        JsonObject other = call(put("user/add", "ud_id", "other-phone")).getAsJsonObject();
        // The token from object.token identifies the post both in the app's table and on the
        // server.
        String token = call(put("entity/1/id/101/post", "api_key", other.get("api_key").getAsString(),
                "user_id", other.get("id").getAsString(), "seq", "1", "media_type", "1", "text", "My tree", "share", "1"))
                .getAsJsonObject().getAsJsonObject("object").get("token").getAsString();

        long pose = Long.parseLong(Backend.sql("SELECT _id FROM poses WHERE external_id=101"));
        MessageBus.getPosePosts(pose, false);
        // The fetch is asynchronous, so this polls until a row with that token exists.
        Backend.until(() -> Backend.sql("SELECT _id FROM messages WHERE token=?", token) != null);
        long post = Long.parseLong(Backend.sql("SELECT _id FROM messages WHERE token=?", token));

        // No Facebook identity yet: the like shows at once and waits to be sent.
        MessageBus.likeMessage(post);
        assertEquals(-1, backend.results.await("POST_UPDATED").resultCode);
        // The query returns a row only when i_liked is 1, so a null would mean the like was not
        // stored.
        assertEquals("1", Backend.sql("SELECT likes_count FROM messages WHERE _id=? AND i_liked=1", post));
        // Nothing has been sent yet: the server still shows the post unliked.
        assertEquals(false, likedOnServer(token));

        Bundle facebook = new Bundle();
        facebook.putString("facebook_id", "fb-7");
        facebook.putString("facebook_name", "Ann");
        // UPDATE_USER carries the facebook_id and facebook_name values the app stores for the
        // user.
        Bus.sendRequest(new BusEvent("UPDATE_USER", facebook));
        // Waits until the name is stored, so the reload below runs with the identity in place.
        Backend.until(() -> "Ann".equals(PrefsRegistry.general.getString(GeneralKey.USER_FACEBOOK_NAME, "")));
        PoseBus.reloadLikeDislikePosts();
        // Sending the pending like is asynchronous, so this polls the server until it reports the
        // post liked.
        Backend.until(() -> likedOnServer(token));
        // Exactly one like is counted, so the pending like is not sent twice.
        assertEquals(1, serverPost(token, "").get("likes_cnt").getAsInt());

        MessageBus.sendMessageRequest(token, pose, "Nice tree");
        assertEquals(-1, backend.results.await("SEND_MESSAGE").resultCode);
        // The comment's local id is taken from the input bundle of the MESSAGE_SEND event.
        long comment = backend.results.await("MESSAGE_SEND").bundleInput.getLong("id");
        // The stored comment reaches status 2 and keeps the post's token as its parent.
        assertEquals("2", Backend.sql("SELECT status FROM messages WHERE _id=? AND parent_token=?", comment, token));
        JsonObject reply = serverPost(token, "children");
        assertEquals("Nice tree", reply.get("text").getAsString());
        // The server's reply carries the name set through UPDATE_USER above.
        assertEquals("Ann", reply.get("fb_name").getAsString());
    }

    @Test
    public void replyToATextCommentRaisesTheCommentsReplyCount() throws Exception {
        JsonObject other = call(put("user/add", "ud_id", "other-phone")).getAsJsonObject();
        String[] auth = {"api_key", other.get("api_key").getAsString(), "user_id", other.get("id").getAsString()};
        String token = call(put("entity/1/id/101/post", auth[0], auth[1], auth[2], auth[3], "seq", "1", "text", "Hold it longer?", "share", "1"))
                .getAsJsonObject().getAsJsonObject("object").get("token").getAsString();
        // A post with parent_token is a reply, which gives the first post a child_count of 1.
        call(put("entity/1/id/101/post", auth[0], auth[1], auth[2], auth[3], "seq", "2", "text", "Yes", "parent_token", token));

        long pose = Long.parseLong(Backend.sql("SELECT _id FROM poses WHERE external_id=101"));
        MessageBus.getPosePosts(pose, false);
        // Waits until the fetched post shows that one reply.
        Backend.until(() -> "1".equals(Backend.sql("SELECT child_count FROM messages WHERE token=?", token)));

        MessageBus.sendMessageRequest(token, pose, "Thanks");
        assertEquals(-1, backend.results.await("SEND_MESSAGE").resultCode);
        backend.results.await("MESSAGE_SEND");
        // The app's own reply raises the count from 1 to 2.
        assertEquals("2", Backend.sql("SELECT child_count FROM messages WHERE token=?", token));
    }
}
