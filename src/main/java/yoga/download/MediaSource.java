/*
 * Describes one remote file to fetch: its URL, bitrate, MIME type, request headers as
 * commons-httpclient NameValuePair entries, and a signature. The four-argument constructor sets
 * the signature to an empty string.
 */
package yoga.download;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class MediaSource {
    public final String url;
    public final int bitrate;
    public final String mimeType;
    public final List<NameValuePair> headers;
    public final String signature;

    public MediaSource(String url, int bitrate, String mimeType, List<NameValuePair> headers) {
        this(url, bitrate, mimeType, headers, "");
    }

    public MediaSource(String url, int bitrate, String mimeType, List<NameValuePair> headers, String signature) {
        this.url = url;
        this.bitrate = bitrate;
        this.mimeType = mimeType;
        this.headers = headers;
        this.signature = signature;
    }
}
