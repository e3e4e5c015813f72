/*
 * Reads an HTTP request header from a stream one byte at a time, up to the blank line. It turns
 * the request line and header fields into a map and takes the start and end of a single bytes=
 * Range from it. It also builds the status line and headers of the reply. parse is the only way to
 * get an instance, and its map and range values are set once, before it returns. buildResponse
 * does not use a parsed message and takes its range and length values as arguments.
 */
package com.evvavo.proxy.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpMessage {
    /**
     * Accepts only "bytes=N-" and "bytes=N-M", so "bytes=573848-" gives start 573848 with the end
     * left open; a suffix such as "bytes=-500" or a multi-range does not match and leaves the
     * defaults.
     */
    private static final Pattern rangePattern = Pattern.compile("^bytes=(\\d+)(?:-|-(\\d+))$");
    /**
     * The defaults cover the whole resource: start 0 and an open end that callers clamp to the
     * real length.
     */
    private long rangeStart = 0;
    private long rangeEnd = Long.MAX_VALUE;
    private Map<String, String> headers;

    private HttpMessage() {
        // 外からコンストラクトさせないようにprivate
    }

    /**
     * ローカルのサーバーに送られきたHTTPリクエストの文字列を読み込むメソッド
     *
     * @param is HTTPリクエストのInputStream
     * @return 解析結果のHttpMessage
     */
    public static HttpMessage parse(InputStream is) throws IOException {
        // ---
        // GET / HTTP/1.1
        // Host: 127.0.0.1:9999
        // Connection: keep-alive
        // User-Agent: ...
        // Range: bytes=573848-
        // (2行開けたところがヘッダーの終端)
        // ---
        // ヘッダーの終わりは \r\n\r\n で検知
        // ---
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // i counts how many bytes of the CR LF CR LF terminator have matched in a row, and any
        // other byte resets it, so the loop stops right after the blank line and reads nothing
        // beyond it. If the stream ends first, whatever was read is parsed anyway, and an empty
        // stream yields an empty header map.
        char[] breakChar = new char[]{'\r', '\n', '\r', '\n'};
        int i = 0;
        for (int c = is.read(); c > -1; c = is.read()) {
            baos.write(c);
            if (c == (int) breakChar[i]) {
                i++;
                if (i >= breakChar.length) {
                    break;
                }
            } else {
                i = 0;
            }
        }
        baos.flush();

        // ---
        // ヘッダーを読み込んでMapに変換する
        // ---
        return parseHeaders(baos.toByteArray());
    }

    /**
     * HTTPリクエストのヘッダーをMapクラスに変換する
     */
    private static HttpMessage parseHeaders(byte[] httpmsg) {
        // ---
        // 1行目はGETメソッドのURI、以降はすべてクライアントから送られたヘッダー
        // ---
        InputStream baos = new ByteArrayInputStream(httpmsg);
        BufferedReader br = new BufferedReader(
            new InputStreamReader(baos));
        String line;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            int i = 0;
            while ((line = br.readLine()) != null) {
                if (line.length() == 0) {
                    break; // 改行2つ目がヘッダーの終端で空行のためbreak
                }
                // The first non-empty line is the request line, so "GET /dir/a.m3u8 HTTP/1.1"
                // stores Method GET, Request-URI /dir/a.m3u8 and HTTP-Version HTTP/1.1.
                if (i++ == 0) {
                    // ---
                    // 1行目はメソッドなのでSplitしてmethod, uri, protocolで保存しておく
                    // ---
                    String[] param = line.split(" ", 3);
                    headers.put("Method", param[0]); // GET
                    headers.put("Request-URI", param[1]); // URI
                    headers.put("HTTP-Version", param[2]); // HTTP/1.1
                } else {
                    String[] param = line.split(": "); // コロンと半角スペースでヘッダーフィールド名とヘッダー値をSplit
                    // Lines without ": " are dropped, and keys keep the client's spelling, so
                    // later lookups such as Range or X-BUCKET match only that exact case.
                    if (param.length > 1) {
                        headers.put(param[0], param[1]); // key, valueとして保存
                    }
                }
            }
        } catch (IOException e) {
            Log.e("ParseHTTP", e.toString());
        }

        HttpMessage msg = new HttpMessage();
        msg.headers = headers;
        // With no Range header, or one the pattern rejects, the message keeps start 0 and end
        // Long.MAX_VALUE.
        String range = headers.get("Range");
        if (range != null) {
            Matcher matcher = rangePattern.matcher(range);
            if (matcher.find()) {
                msg.rangeStart = Long.parseLong(matcher.group(1));
                if (matcher.group(2) != null) {
                    msg.rangeEnd = Long.parseLong(matcher.group(2));
                }
            }
        }
        return msg;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    /**
     * プレイヤー側に送るためのHTTPレスポンスのヘッダーをバイト列にして返す
     *
     * @return バイト列
     */
    public static byte[] buildResponse(String contentType, boolean chunked, long rangeStart, long rangeEnd, long totalLength) {
        // chunked here means a ranged reply: status 206, a Content-Range and a length of end minus
        // start plus one, so bytes 100 to 199 of 1000 give "bytes 100-199/1000" and Content-Length
        // 100; otherwise status 200 with the full length. The header ends with the blank line and
        // asks the client to close, and getBytes uses the platform default charset.
        StringBuilder out = new StringBuilder(512);

        if (contentType == null) {
            // A missing type falls back to the HLS playlist type.
            contentType = "application/x-mpegURL";
        }
        if (chunked) {
            out.append("HTTP/1.1 206 Partial Content\r\n");
        } else {
            out.append("HTTP/1.1 200 OK\r\n");
        }
        out.append("Accept-Ranges: bytes\r\n");
        out.append("Content-Type: " + contentType + "\r\n");

        if (chunked) {
            out.append(String.format("Content-Range: bytes %s-%s/%s\r\n", rangeStart, rangeEnd, totalLength));
            out.append("Content-Length: " + (rangeEnd - rangeStart + 1) + "\r\n");
        } else {
            out.append("Content-Length: " + totalLength + "\r\n");
        }
        out.append("Connection: Close\r\n\r\n");
        return out.toString().getBytes();
    }

}
