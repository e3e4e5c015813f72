package com.evvavo.proxy.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavo.proxy.cache.CacheManager;
import com.evvavo.proxy.http.HttpMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
    // As PracticeDataLoader builds it: http://localhost:<port>/<bucket>/p<id>/<file>, X-BUCKET "<bucket>/p<id>".
    private static final String URI = "/media-bucket/p7/p7_c1_g0.m3u8";
    private static final String HEADERS = "X-BUCKET: media-bucket/p7\r\nX-SERVER: us-west-2\r\nX-PARENT: " + URI + "\r\n";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch bound = new CountDownLatch(1);
    private int port;

    @Test
    public void answersRangeRequestsFromCache() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        CacheManager cache = CacheManager.getInstance();
        cache.setRootDir(tmp.getRoot());
        Map<String, Object> meta = new HashMap<>();
        meta.put("Content-Type", "video/mp2t");
        meta.put("Content-Length", (long) data.length);
        meta.put("ETag", "e1");
        String get = "GET " + URI + " HTTP/1.1\r\n" + HEADERS + "\r\n";
        cache.writeInfo(HttpMessage.parse(new ByteArrayInputStream(get.getBytes())), meta);
        RandomAccessFile part = cache.openCacheWriter(new URL("https://s3.us-west-2.amazonaws.com" + URI), "0");
        part.write(data);
        part.close();

        ProxyServer server = new ProxyServer(8080, "us-west-2:00000000-0000-0000-0000-000000000000", "",
                tmp.getRoot(), RuntimeEnvironment.getApplication(), listener, false);
        assertTrue(bound.await(10, TimeUnit.SECONDS));
        try {
            assertResponse("bytes=100-199", "Content-Range: bytes 100-199/1000", Arrays.copyOfRange(data, 100, 200));
            assertResponse("bytes=900-", "Content-Range: bytes 900-999/1000", Arrays.copyOfRange(data, 900, 1000));
        } finally {
            server.stop();
        }
        assertTrue(events.toString(), events.isEmpty()); // no error, no S3 fetch (there is no network)
    }

    @Test
    public void anObjectTheServerLacksEndsInTheErrorPath() throws Exception {
        StubServer aws = StubServer.start();
        ProxyServer server = new ProxyServer(8080, "us-east-1:00000000-0000-0000-0000-000000000000",
                "http://127.0.0.1:" + aws.port(), tmp.getRoot(), RuntimeEnvironment.getApplication(), listener, false);
        assertTrue(bound.await(10, TimeUnit.SECONDS));
        try {
            // Signed in with the stand-in's Cognito, S3 answers 404: the player's request ends, empty, within the timeout.
            assertEquals(0, get("GET /stream-media/p1/p1_c0_g0_00099.ts HTTP/1.1\r\nX-BUCKET: stream-media/p1\r\n"
                    + "X-SERVER: us-east-1\r\nX-PARENT: /stream-media/p1/p1_c0_g0.m3u8\r\n\r\n").size());
        } finally {
            server.stop();
            aws.stop();
        }
        assertTrue(events.toString(), events.size() == 1 && events.get(0).contains("NoSuchKey"));
    }

    @Test
    public void rewrittenShorterInfoIsReadBackWhenTheCacheIsScannedAgain() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        cache.setRootDir(tmp.getRoot());
        HttpMessage get = HttpMessage.parse(new ByteArrayInputStream(("GET " + URI + " HTTP/1.1\r\n" + HEADERS + "\r\n").getBytes()));
        Map<String, Object> meta = new HashMap<>();
        meta.put("Content-Type", "video/mp2t");
        meta.put("Content-Length", 1048576L);
        meta.put("ETag", "\"9b2cf535f27731c974343645a3985328-2\"");
        cache.writeInfo(get, meta);
        meta.put("Content-Length", 1000L); // the object changed on S3: shorter headers for the same path
        meta.put("ETag", "\"e1\"");
        cache.writeInfo(get, meta);

        cache.setRootDir(tmp.newFolder()); // a new process: the index starts empty
        cache.clearAll();
        cache.setRootDir(tmp.getRoot()); // as the ProxyServer does at start
        Map<String, String> headers = cache.findInfo(new URL("https://s3.us-west-2.amazonaws.com" + URI)).headers;
        assertEquals("1000", headers.get("length"));
        assertEquals("\"e1\"", headers.get("etag"));
    }

    private ByteArrayOutputStream get(String request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Socket socket = new Socket("localhost", port)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes());
            InputStream in = socket.getInputStream();
            for (int b = in.read(); b != -1; b = in.read()) out.write(b); // the proxy closes: Connection: Close
        }
        return out;
    }

    private void assertResponse(String range, String contentRange, byte[] body) throws Exception {
        ByteArrayOutputStream out = get("GET " + URI + " HTTP/1.1\r\n" + HEADERS + "Range: " + range + "\r\n\r\n");
        String text = new String(out.toByteArray(), "ISO-8859-1");
        int split = text.indexOf("\r\n\r\n");
        String head = text.substring(0, split);
        assertTrue(head, head.startsWith("HTTP/1.1 206 Partial Content\r\n"));
        assertTrue(head, head.contains("\r\nContent-Length: " + body.length + "\r\n"));
        assertTrue(head, head.contains("\r\n" + contentRange + "\r\n"));
        assertArrayEquals(body, Arrays.copyOfRange(out.toByteArray(), split + 4, out.size()));
    }

    private final ProxyServer.Listener listener = new ProxyServer.Listener() {
        @Override public void onError(Exception e) { events.add("error " + e); }
        @Override public void onBound(int p) { port = p; bound.countDown(); }
        @Override public void onCacheHit() { }
        @Override public void onS3Fetch() { events.add("s3"); }
        @Override public void onUrl(String url) { }
        @Override public void onCacheStatus(int parts, ArrayList<Integer> tracks) { }
        @Override public void onProgress(long time, long size) { }
    };
}
