/*
 * Holds a bucket string and a server string, readable only through getters since no setters exist.
 */
package yoga.data.model.stream.readonly;

public class StreamAWS {

    private String bucket;
    private String server;

    public String getBucket() {
        return this.bucket;
    }

    public String getServer() {
        return this.server;
    }

}
