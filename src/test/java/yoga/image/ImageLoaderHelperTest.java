/*
 * Checks that image requests carry the api key and user id that registration stored. Each test
 * starts an in-process StubServer and points the SERVER_NAME preference at its port, so
 * registration, login and the image request all reach it. The server is stopped after every test.
 */
package yoga.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.data.model.media.ImageEntity;
import yoga.util.bus.AccountBusEvents;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderHelperTest {
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        // A new server per test, so nothing one test registers is seen by the next.
        server = StubServer.start();
        PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A pose's image loads from the media endpoint with the key and user the server issued; a message token's URL carries them too. */
    @Test
    public void poseAndMessageImagesAskWithTheIssuedKeyAndUser() throws InterruptedException {
        BusResults results = BusResults.listen();
        AccountBusEvents.requestRegister();
        // Register and login must both answer -1 before the preferences hold the key and user id
        // that the expected URL is built from below.
        assertEquals(-1, results.await("REGISTER_USER").resultCode);
        assertEquals(-1, results.await("LOGIN_USER").resultCode);
        String media = "http://127.0.0.1:" + server.port() + "/api/media?";
        // The expected query is built from the same preferences the loader reads, so the test
        // checks that the values are passed on, not what they are.
        String user = "&api_key=" + PrefsRegistry.general.getString(GeneralKey.API_KEY, "")
                + "&user_id=" + PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);

        ImageEntity pose = new ImageEntity();
        pose.setImageSmall("image.png");
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderHelper.loadPoseImage(view.getContext(), view, pose);
        // The load completes asynchronously and reports on the main looper, so this loop idles
        // that looper and sleeps until the view has a tag, giving up after 500 rounds of 20 ms
        // (about 10 s).
        for (int i = 0; i < 500 && view.getTag() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The tag holds the requested URL: the media endpoint, url from setImageSmall, media_type
        // 1 for a pose image, then the key and user.
        assertEquals(media + "url=image.png&media_type=1" + user, view.getTag());
        assertNotNull(view.getDrawable());

        // A token URL puts token where a pose has url and passes the given media type through
        // unchanged, here 111.
        assertEquals(media + "token=abc&media_type=111" + user, ImageLoaderHelper.buildTokenImageUrl("abc", 111));
    }
}
