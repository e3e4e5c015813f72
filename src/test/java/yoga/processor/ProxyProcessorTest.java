/*
 * Tests the local caching proxy that the player streams through. The first test fills CacheManager
 * with one segment and its headers, starts the proxy on the bus, requests a byte range over a raw
 * socket and checks both the 206 answer and the upstream URL the proxy reports. The second plays a
 * real class through the proxy, then stops the server and checks that the same bytes come back
 * from the cache. The proxy's port is kept in SessionState as its position, and without smart
 * download the start request is answered with a stop.
 */
package yoga.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvavo.proxy.cache.CacheManager;
import com.evvavo.proxy.http.HttpMessage;
import com.data.loader.LoaderParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.BusResults;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.YogaDirectory;
import yoga.data.database.query.PracticeDao;
import yoga.data.model.practice.readonly.player.VideoItemEntity;
import yoga.data.provider.PracticeDataLoader;
import yoga.runtime.SessionState;

@RunWith(RobolectricTestRunner.class)
public class ProxyProcessorTest {
    // A stream part as the player asks for it: http://localhost:<port>/<bucket>/p<id>/<file>, the bucket in X-BUCKET.
    private static final String REQUEST = "GET /media-bucket/p7/p7_c1_g0_00003.ts HTTP/1.1\r\nX-BUCKET: media-bucket/p7\r\n"
            + "X-SERVER: us-west-2\r\nX-PARENT: /media-bucket/p7/p7_c1_g0.m3u8\r\n";
    private BusResults results;

    @Before
    public void setUp() {
        results = BusResults.listen();
        // The region before the colon matches the X-SERVER header in REQUEST.
        SessionState.getInstance().setCampaignName("us-west-2:00000000-0000-0000-0000-000000000000"); // from login
    }

    @Test
    public void proxyStartedThroughTheBusAnswersFromItsCache() throws Exception {
        // Smart download must be on or the proxy is not started, as the last test shows.
        PrefsRegistry.general.edit().put(GeneralKey.SMART_DOWNLOAD, true).apply();
        byte[] data = new byte[500];
        // Byte i holds i * 3 truncated to a byte, so a wrong offset shows as a mismatch.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 3);
        CacheManager cache = CacheManager.getInstance();
        cache.setRootDir(YogaDirectory.PROXY_CACHE_ROOT.ensureDirectory());
        Map<String, Object> meta = new HashMap<>();
        meta.put("Content-Type", "video/mp2t");
        meta.put("Content-Length", (long) data.length);
        // The header metadata is keyed by the parsed request; the extra CRLF closes its header
        // block so it parses.
        cache.writeInfo(HttpMessage.parse(new ByteArrayInputStream((REQUEST + "\r\n").getBytes())), meta);
        // The data is stored under the upstream URL with the block name "0", the same name the
        // second test finds as 0.part.
        RandomAccessFile part = cache.openCacheWriter(new URL("https://s3.us-west-2.amazonaws.com/media-bucket/p7/p7_c1_g0_00003.ts"), "0");
        part.write(data);
        part.close();

        Bus.sendRequest(new BusEvent("START_PROXY_SERVER"));
        // The answer comes only after the bound port is stored.
        results.await("START_PROXY_SERVER"); // once the bound port is stored
        // The position is the proxy's port; the range 100-199 is inclusive, 100 bytes.
        byte[] response = get(SessionState.getInstance().getPosition(), REQUEST + "Range: bytes=100-199\r\n\r\n");
        String text = new String(response, "ISO-8859-1");
        assertTrue(text, text.startsWith("HTTP/1.1 206"));
        // The body starts after the blank line that ends the headers.
        int body = text.indexOf("\r\n\r\n") + 4;
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), Arrays.copyOfRange(response, body, response.length));
        // S3 where the setting R.string.aws_url points: this machine.
        assertEquals("http://localhost:8089/media-bucket/p7/p7_c1_g0_00003.ts",
                results.await("PROXY_REQUESTED_URL").bundleInput.getString("requested_url"));

        Bus.sendRequest(new BusEvent("STOP_PROXY_SERVER"));
        results.await("STOP_PROXY_SERVER");
        // Stopping the proxy clears the stored port.
        assertFalse(SessionState.getInstance().hasPosition());
    }

    @Test
    public void streamedClassPlaysThroughTheProxyThenFromItsCache() throws Exception {
        // As in DownloadProcessorTest, a negative time makes levels and poses load in full.
        PrefsRegistry.general.edit().put(GeneralKey.LEVELS_TIME, -1L).put(GeneralKey.POINTS_TIME, -1L).apply();
        Backend backend = new Backend().signIn(); // login turns smart download on and starts the proxy
        // Login starts the proxy, so its answer is awaited before connecting.
        results.await("START_PROXY_SERVER");
        LoaderParams params = LoaderParams.forInitial(null, null);
        params.getBundle().putLong("practice_id", new PracticeDao().getByExternalId(1).getId());
        params.getBundle().putInt("type", 1); // camera 0: each pose's own
        VideoItemEntity video = new PracticeDataLoader().loadPracticeData(params).getVideos().get(0).videoItemEntity;
        // The video path is a URL on the local proxy; its port and path make the request.
        URL url = new URL(video.getPath());
        // As VideoPlayer asks for it: the bucket and region in headers, X-PARENT the playlist's own path.
        String request = "GET " + url.getPath() + " HTTP/1.1\r\nX-BUCKET: " + video.getBucket() + "\r\nX-SERVER: "
                + video.getServer() + "\r\nX-PARENT: " + url.getPath() + "\r\n\r\n";
        // The stub server's playlist file, read relative to the working directory.
        byte[] playlist = Files.readAllBytes(Paths.get("stubs/server/data/media/stream-media/p1/p1_c0_g0.m3u8"));
        byte[] first = get(url.getPort(), request);
        // Only the tail is compared, since the answer begins with headers.
        assertArrayEquals(playlist, Arrays.copyOfRange(first, first.length - playlist.length, first.length));
        // Fetching through the proxy left a cache block at <path>/0.part under the cache root.
        assertTrue(new File(YogaDirectory.PROXY_CACHE_ROOT.ensureDirectory(), url.getPath() + "/0.part").isFile());

        backend.server.stop(); // played again, nothing reaches the stand-in
        // A byte-for-byte match with the server stopped shows the second answer came from the
        // cache.
        assertArrayEquals(first, get(url.getPort(), request));
    }

    private static byte[] get(int port, String request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Socket socket = new Socket("localhost", port)) {
            // A proxy that never closes the connection makes a read throw after 5 s instead of
            // hanging.
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes());
            InputStream in = socket.getInputStream();
            // Reads until the proxy closes the socket, so a whole answer is headers and body
            // together.
            for (int b = in.read(); b != -1; b = in.read()) out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void withoutSmartDownloadTheProxyIsNotStarted() {
        // Cleared first, so a position can only appear if the proxy started.
        SessionState.getInstance().clearPosition();
        Bus.sendRequest(new BusEvent("START_PROXY_SERVER"));
        // With SMART_DOWNLOAD not set in this test, the start request is answered with
        // STOP_PROXY_SERVER.
        results.await("STOP_PROXY_SERVER");
        assertFalse(SessionState.getInstance().hasPosition());
    }
}
