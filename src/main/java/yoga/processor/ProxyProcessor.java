/*
 * Runs a local proxy server for the current campaign stream and relays its activity onto the bus.
 * A START_PROXY_SERVER event creates at most one ProxyServer and hands it mCallback. The
 * callback's onBound sends a REGISTER_PROXY_SERVER request with the port, and registerProxyServer
 * stores that port in the session before announcing START_PROXY_SERVER as a result.
 * STOP_PROXY_SERVER clears the port and discards the server, so the next start builds a new one.
 * The other callback methods turn server activity into result events carrying speed, latency,
 * cached tracks or errors.
 */
package yoga.processor;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.runtime.SessionState;
import yoga.util.Logger;
import com.evvavo.proxy.server.ProxyServer;
import com.marqode.yogaplus.R;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;

public class ProxyProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = ProxyProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    private static final int DEFAULT_PORT = 8080;

    /**
     * Null until a start succeeds and again after a stop; startProxyServer checks for null, so
     * repeated starts reuse one server.
     */
    private ProxyServer mServer = null;
    private Context mContext;

    public ProxyProcessor() {
        super();
        mContext = YogaApplication.getAppContext();
    }

    @Override
    public int getHandlerType() {
        return HandleProcessor.COMMON;
    }

    @BusEvent.SubscribeOn(type = "START_PROXY_SERVER")
    public void startProxyServer(BusEvent event) {
        boolean smartDownloadEnabled =
                SessionState.getInstance().isSmartDownloadEnabled();
        String currentStreamName = SessionState.getInstance().getCampaignName();
        // The proxy starts only when smart download is on and the campaign name is non-empty;
        // otherwise STOP_PROXY_SERVER is sent as a result instead.
        final boolean isConfigurationCorrect =
                (smartDownloadEnabled && currentStreamName != null && !currentStreamName.equals(""));
        if (!isConfigurationCorrect) {
            Bus.sendResult(new BusEvent("STOP_PROXY_SERVER"));
        } else {
            try {
                // If building the server throws, mServer stays null and the error goes to the
                // listener's onError, so a later start tries again.
                if (mServer == null) {
                    File dir = YogaDirectory.PROXY_CACHE_ROOT.ensureDirectory();
                    // The AWS services' server: R.string.aws_url, or the setting AWS_SERVER_NAME where set.
                    String awsUrl = PrefsRegistry.general.getString(GeneralKey.AWS_SERVER_NAME,
                            mContext.getString(R.string.aws_url));
                    mServer = new ProxyServer(DEFAULT_PORT,
                            currentStreamName,
                            awsUrl,
                            dir, mContext, mCallback, AppSettings.isDebug);
                }
            } catch (Exception e) {
                mCallback.onError(e);
            }
        }
    }

    @BusEvent.SubscribeOn(type = "REGISTER_PROXY_SERVER")
    public void registerProxyServer(BusEvent event) {
        SessionState session = SessionState.getInstance();
        // Bundle.getInt gives 0 for a missing key, so an event without proxy_port stores port 0.
        Integer proxyPort = event.bundleInput.getInt("proxy_port");
        session.setPosition(proxyPort);
        Bus.sendResult(new BusEvent("START_PROXY_SERVER"));
        if (LOG) Logger.d(TAG, "Register proxy on: " + proxyPort);
    }

    @BusEvent.SubscribeOn(type = "STOP_PROXY_SERVER")
    public void stopProxyServer(BusEvent event) {
        SessionState.getInstance().clearPosition();
        // A second stop finds mServer null, so it only clears the session position and sends the
        // result again.
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
        Bus.sendResult(new BusEvent("STOP_PROXY_SERVER"));
        if (LOG) Logger.d(TAG, "Stop proxy server");
    }

    @BusEvent.SubscribeOn(type = "CLEAR_PROXY_CACHE")
    public void cleanProxyCache(BusEvent event) {
        // With no server, no CLEAR_PROXY_CACHE result is sent at all; otherwise the cache_clean
        // flag carries isCacheComplete().
        if (mServer != null) {
            boolean proxyCleaned = mServer.isCacheComplete();
            Bundle result = new Bundle();
            result.putBoolean("cache_clean", proxyCleaned);
            Bus.sendResult(new BusEvent("CLEAR_PROXY_CACHE", result));
        }
    }

    ProxyServer.Listener mCallback = new ProxyServer.Listener() {
        @Override
        public void onBound(int port) {
            Bundle event = new Bundle();
            event.putInt("proxy_port", port);
            // This is sent as a request rather than a result, so registerProxyServer in this class
            // handles it and records the bound port.
            Bus.sendRequest(new BusEvent("REGISTER_PROXY_SERVER", event));
        }

        @Override
        public void onUrl(String requestedUrl) {
            Bundle event = new Bundle();
            event.putString("requested_url", requestedUrl);
            Bus.sendResult(new BusEvent("PROXY_REQUESTED_URL", event));
        }

        @Override
        public void onCacheHit() {
            Bus.sendResult(new BusEvent("NOW_SEND_CACHED_PARTS"));
        }

        @Override
        public void onS3Fetch() {
            Bus.sendResult(new BusEvent("NOW_SEND_FROM_WEB"));
        }

        @Override
        public void onProgress(long latency, long speed) {
            Bundle event = new Bundle();
            // Both longs are cast to int, so values above Integer.MAX_VALUE wrap: a speed of
            // 3000000000 becomes -1294967296.
            event.putInt("net_speed", (int) speed);
            event.putInt("net_latency", (int) latency);
            Bus.sendResult(new BusEvent("NET_USAGE", event));
        }

        @Override
        public void onCacheStatus(int totalTracks, ArrayList<Integer> cachedTracks) {
            Bundle event = new Bundle();
            event.putInt("total_tracks", totalTracks);
            event.putIntegerArrayList("loaded_tracks", cachedTracks);
            Bus.sendResult(new BusEvent("CURRENT_FILE_HAVE_CACHED_PARTS", event));
        }

        @Override
        public void onError(Exception e) {
            // startProxyServer also calls this for construction failures; if e.getMessage() is
            // null, that null is what goes into proxy_error_msg.
            if (LOG) Logger.error(TAG, "startProxyServer error: " + e.getMessage());
            Bundle result = new Bundle();
            result.putString("proxy_error_msg", e.getMessage());
            Bus.sendResult(new BusEvent("PROXY_ERROR", result));
        }
    };
}
