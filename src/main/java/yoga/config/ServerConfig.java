package yoga.config;

/**
 * Holds a server's name, base URL and API path, all immutable after construction.
 */
public class ServerConfig {
    private final String name;
    private final String serverUrl;
    private final String apiPath;

    public ServerConfig(String name, String serverUrl, String apiPath) {
        this.name = name;
        this.serverUrl = serverUrl;
        this.apiPath = apiPath;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getName() {
        return name;
    }

    public String getApiPath() {
        return apiPath;
    }

    @Override
    public String toString() {
        return "ServerConfig{" +
                "nName='" + name + '\'' +
                ", mServerUrl='" + serverUrl + '\'' +
                ", mApiPath='" + apiPath + '\'' +
                '}';
    }
}
