/*
 * Serves one client socket of the local proxy. It parses the request and works out the S3 bucket,
 * region and object key from custom headers and the URI. It then sends the object either from
 * cached part files, fetching the parts not cached from S3, or straight from S3 while writing a
 * cache copy. The TrackingOutputStream holds the header state: it gets type, range and length
 * before the first record streams, so whichever part writes first sends the header, and only once.
 * Bytes read from S3 go to the shared ByteCounter, and the fetch times reach SpeedSampler through
 * the ProgressSource methods.
 */
package com.evvavo.proxy.server;

import android.util.Log;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.evvavo.proxy.cache.CacheFileRecord;
import com.evvavo.proxy.cache.CacheManager;
import com.evvavo.proxy.http.HttpMessage;
import com.evvavo.proxy.monitor.ByteCounter;
import com.evvavo.proxy.monitor.SpeedSampler;
import com.evvavo.proxy.monitor.TrackingOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ローカルサーバーに対してのリクエストを処理するクラス.
 * このクラスのインスタンスはスレッドプール上で実行される
 */
class ProxyConnection implements SpeedSampler.ProgressSource, Runnable {
    private final static String TAG = ProxyConnection.class.getSimpleName();
    /**
     * Parses an S3 Content-Range such as "bytes 500-999/2000"; only the start group is used, as
     * the offset where the cache writer begins.
     */
    private static Pattern contentRangePattern = Pattern.compile("^bytes (\\d+)(?:-|-(\\d+))/([*]|\\d+)$");
    HttpMessage request;

    private Socket socket = null;
    private boolean reportProgress = false;
    private ProxyServer.Listener listener;
    private AmazonS3Client s3Client;
    private ByteCounter byteCounter;
    private String objectKey;
    private String bucket;
    /**
     * Times in milliseconds taken just before getObject and just after its content stream is
     * obtained; both stay -1 until the first S3 fetch.
     */
    private long[] fetchTimes = new long[]{-1, -1};

    ProxyConnection(Socket accept, AmazonS3Client s3Client, ProxyServer.Listener listener, boolean reportProgress) {
        socket = accept;
        this.listener = listener;
        this.s3Client = s3Client;
        this.reportProgress = reportProgress;
        byteCounter = ByteCounter.getInstance();
        try {
            // Asks for a send buffer of about 1 MB; if that fails, the platform default stays.
            socket.setSendBufferSize(1024 * 1000);
        } catch (SocketException e) {
            // Ignore.
        }
    }

    @Override
    public void run() {
        try {
            // handleRequest returns false on every path, so each connection serves one request and
            // then its socket is closed; exceptions go to the listener instead of escaping the
            // pool thread.
            while (handleRequest()) {
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
            // do nothing
        }
        return;
    }

    /**
     * @return true if the connection should be kept alive
     * @throws IOException
     */
    private boolean handleRequest() throws IOException {

        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();
        TrackingOutputStream outputStream = new TrackingOutputStream(os);

        try {
            request = HttpMessage.parse(is);
        } catch (IOException e) {
            Log.e(TAG, "answerToPlayer " + e.getMessage());
            return false;
        }
        Map<String, String> headers = request.getHeaders();
        if (headers.size() == 0) {
            // ヘッダーが一つもないのでエラー
            return false;
        }
        bucket = headers.get("X-BUCKET");
        if (bucket == null) {
            // このカスタムヘッダーがなければbucket名が分からないのでエラー
            return false;
        }
        // Only the last path segment is the S3 key, so "/dir/video.m3u8" asks for object
        // "video.m3u8"; the full URI is still used below as the cache path.
        String requestURI = headers.get("Request-URI");
        int p = requestURI.lastIndexOf("/");
        objectKey = requestURI.substring(p + 1);

        String regionName = headers.get("X-SERVER");
        // The S3 client is shared by all connections, and its region is reset for each request
        // from X-SERVER; connections run one at a time on a single-thread pool, so one request's
        // region does not change under another.
        s3Client.setRegion(Region.getRegion(Regions.fromName(regionName)));

        // リクエストされたS3上のオブジェクトのURL
        URL key = s3Client.getUrl(bucket, objectKey);
        String keyString = key.toString();

        if (listener != null) {
            listener.onUrl(keyString);
        }

        // ---
        // キャッシュ情報がある場合は、キャッシュファイルをクライアントに転送する
        // (キャッシュされていない部分はS3から取得する)
        // ---
        CacheManager manager = CacheManager.getInstance();
        CacheManager.CacheInfo info = manager.findInfo(key);
        if (info != null) {
            if (reportProgress) {
                notifyCacheStatus(info);
            }
            // The reply is ranged only when the client sent Range. The end is clamped to the last
            // byte, so with a length of 1000 and "bytes=200-" the range becomes 200 to 999, and
            // records are looked up with 1000 as the bound.
            boolean isPartial = headers.get("Range") != null;
            long rangeStart = request.getRangeStart();
            long totalSize = Long.parseLong(info.headers.get("length"));
            long rangeEnd = Math.min(request.getRangeEnd(), totalSize - 1);
            List<CacheFileRecord> records = manager.getRecordsInRange(requestURI, rangeStart, rangeEnd + 1);
            outputStream.setMimeType(info.headers.get("type"));
            outputStream.setChunked(isPartial);
            outputStream.setRangeStart(rangeStart);
            outputStream.setRangeEnd(rangeEnd);
            outputStream.setTotalLength(totalSize);
            // Records are streamed in the order returned. One with no file name is fetched from S3
            // for its own range; the others are read from the file of that name under the cache
            // root and request URI. The first failure ends the request.
            for (CacheFileRecord fi: records) {
                if (fi.getFileName() == null) {
                    if (!streamFromS3(key, outputStream, fi)) {
                        return false;
                    }
                } else {
                    if (! streamFromCache(outputStream, new File(manager.getRootDir(), requestURI), fi)) {
                        return false;
                    }
                }
            }
            // Even a complete transfer ends the connection, matching the Connection: Close header.
            return false;
        } else {
            // キャッシュ情報がない場合は、ローカルサーバーとしてS3のファイルを転送する
            streamFromS3(key, outputStream, null);
            return false;
        }
    }

    /**
     * Copies fi.getLength() bytes, starting at offset fi.getStart(), from the cache file to the
     * client in 4 KB reads, writing the response header first if no earlier record has. Any
     * IOException returns false, and the caller then stops the request; this includes a path
     * outside the cache root and a file too short to skip to the start.
     */
    private boolean streamFromCache(TrackingOutputStream os, File cacheRoot, CacheFileRecord fi) {
        if (listener != null && reportProgress) {
            listener.onCacheHit();
        }
        boolean complete = true;
        try {
            File cacheFile = new File(cacheRoot, fi.getFileName());
            if (!isWithin(CacheManager.getInstance().getRootDir(), cacheFile)) {
                throw new IOException("Cache file is outside the cache directory");
            }
            InputStream fin = new FileInputStream(cacheFile);
            if (fin.skip(fi.getStart()) != fi.getStart()) {
                throw new IOException("Cache file is broken");
            }
            if (! os.getHeaderWritten()) {
                os.writeHeader();
            }
            // Reading stops when the length is used up, since the read size then drops to zero, or
            // at end of file.
            int remaining = (int)fi.getLength();
            byte[] buff = new byte[4096];
            while (true) {
                int readSize = Math.min(buff.length, remaining);
                int n = fin.read(buff, 0, readSize);
                if (n <= 0) {
                    break;
                }
                remaining -= n;
                os.write(buff, 0, n);
            }
            fin.close();
        } catch (IOException e) {
            complete = false;
        }
        return complete;
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved before comparing; the
     * separator is added to the prefix so a sibling such as /cache2/x does not count as inside
     * /cache.
     */
    private static boolean isWithin(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    /**
     * このクラスが担当しているクライアントに対してS3のObjectをストリームで転送し、
     * 同時にキャッシュファイルへ書き込む
     *
     * @param key S3のObjectのURL
     * @param os  クライアントへの出力
     * @param fi  取得する範囲のレコード。nullならObject全体
     * @return 最後まで転送できた場合true
     * @throws IOException
     */
    private boolean streamFromS3(URL key,
                                 TrackingOutputStream os,
                                 CacheFileRecord fi) throws IOException {
        if (listener != null && reportProgress) {
            listener.onS3Fetch();
        }
        // The request always names this connection's bucket and key; a record narrows it to its
        // inclusive byte range from start to end.
        GetObjectRequest getReq = new GetObjectRequest(bucket, objectKey);
        if (fi != null) {
            getReq.setRange(fi.getStart(), fi.getEnd());
        }
        fetchTimes[0] = System.currentTimeMillis();
        S3Object s3Object = s3Client.getObject(getReq);
        InputStream s3Stream = s3Object.getObjectContent();
        fetchTimes[1] = System.currentTimeMillis();
        ObjectMetadata meta = s3Object.getObjectMetadata();
        Map<String, Object> headerMap = meta.getRawMetadata();
        CacheManager cacheMgr = CacheManager.getInstance();

        // A whole-object fetch is a new cache entry: its info is written from the request and the
        // S3 metadata before streaming, and the client gets the object's Content-Type.
        if (fi == null) {
            // 新規挿入分
            cacheMgr.writeInfo(request, headerMap);
            if (reportProgress) {
                CacheManager.CacheInfo cacheInfo = cacheMgr.findInfo(key);
                notifyCacheStatus(cacheInfo);
            }
            os.setMimeType((String) headerMap.get("Content-Type"));
        }

        String range = (String) headerMap.get("Content-Range");
        String start = "0";
        // Without a Content-Range, as in a whole-object reply, the cache copy starts at offset 0.
        if (range != null) {
            Matcher matcher = contentRangePattern.matcher(range);
            if (matcher.find()) {
                start = matcher.group(1);
            }
        }
        // If no cache file can be opened, the object is still sent to the client, only not cached.
        RandomAccessFile cacheWriter = null;
        try {
            cacheWriter = cacheMgr.openCacheWriter(key, start);
        } catch (IOException e) {
            cacheWriter = null;   // skip caching
        }

        // A record bounds the copy to its own length; for the whole object, the Content-Length
        // from S3 is used and also becomes the reply's total length.
        int remaining;
        if (fi != null) {
            remaining = (int)fi.getLength();
        } else {
            remaining = ((Long) headerMap.get("Content-Length")).intValue();
            os.setTotalLength(remaining);
        }
        boolean complete = false;
        try {
            if (! os.getHeaderWritten()) {
                os.writeHeader();
            }
            byte[] buffer = new byte[2048];
            // When remaining reaches zero, the read size is zero and read returns 0, which ends
            // the loop as complete, as does end of stream; an IOException while reading or writing
            // leaves complete false.
            while (true) {
                int readSize = Math.min(buffer.length, remaining);
                int size = s3Stream.read(buffer, 0, readSize);
                if (size <= 0) {
                    complete = true;
                    break;
                }
                remaining -= size;
                // Only bytes from S3 are counted; bytes served from the cache are not.
                byteCounter.addBytes(size);
                os.write(buffer, 0, size);
                if (cacheWriter != null) {
                    cacheWriter.write(buffer, 0, size);
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                s3Stream.close();
            } catch (IOException e) {
                // Ignore.
            }
        }
        if (cacheWriter != null) {
            cacheWriter.close();
        }
        return complete;
    }

    /**
     * Reports two things to the listener: the tracks CacheManager lists for the entry's folder,
     * and the count of non-comment lines in that folder's 0.part file, or -1 if it cannot be read.
     * The folder is the entry's parent if it has one, otherwise its own path.
     */
    private void notifyCacheStatus(CacheManager.CacheInfo cacheInfo) {
        if (listener != null) {
            CacheManager manager = CacheManager.getInstance();
            String path = cacheInfo.headers.get("parent");
            if (path == null) {
                path = cacheInfo.headers.get("path");
            }
            ArrayList<Integer> tracks = manager.getTracks(path);
            int masterCount = countParts(new File(manager.getRootDir(), path + "/0.part"));
            listener.onCacheStatus(masterCount, tracks);
        }
    }

    private int countParts(File masterFile) {
        int count = 0;
        try {
            RandomAccessFile in = new RandomAccessFile(masterFile, "r");
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                // Every line that does not start with # counts, blank lines included.
                if (! line.startsWith("#")) {
                    count++;
                }
            }
            in.close();
        } catch (IOException e) {
            count = -1;
        }
        return count;
    }

    /**
     * Reads the process-wide ByteCounter, so the count covers every S3 fetch, not only this
     * connection's.
     */
    @Override
    public long getByteCount() {
        return byteCounter.getCount();
    }

    /**
     * Returns the live array, so the sampler sees the times of this connection's latest S3 fetch.
     */
    @Override
    public long[] getTimeRange() {
        return fetchTimes;
    }
}
