package yoga.config;

import com.renvanix.http.JsonHttpClient;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.util.DeviceInfo;

/**
 * Holds a server's name, base URL and API path, all immutable after construction. It is the API
 * client's server config and token provider: the user id and API key are the ones the server gave
 * at registration and login, kept in the general prefs; the setting SERVER_NAME, where set, names
 * another server URL than the built-in one.
 */
public class ServerConfig implements JsonHttpClient.ServerConfig, JsonHttpClient.TokenProvider {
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
    public String getBaseUrl() {
        return PrefsRegistry.general.getString(GeneralKey.SERVER_NAME, serverUrl);
    }

    @Override
    public String getUserId() {
        long userId = PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);
        return userId == 0 ? "" : String.valueOf(userId);
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getAndroidId(yoga.YogaApplication.getAppContext());
    }

    @Override
    public String getLanguage() {
        return DeviceInfo.getLanguageCode();
    }

    @Override
    public String getApiKey() {
        return PrefsRegistry.general.getString(GeneralKey.API_KEY, "");
    }

    /**
     * The media endpoint: files and images by their source url or media token.
     */
    @Override
    public String getBaseUrl(boolean first) {
        return getBaseUrl() + "/" + apiPath + "media";
    }

    /**
     * The upload endpoint for one kind of media.
     */
    @Override
    public String getBaseUrl(boolean first, String kind) {
        return getBaseUrl() + "/" + apiPath + "upload/" + kind;
    }

    /**
     * The server answers by user id and API key; it issues no access tokens.
     */
    @Override
    public String getAccessToken() {
        return "";
    }

    @Override
    public long getTokenTimeout() {
        return 0;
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
