/*
 * Sends API requests as HTTP calls and turns each reply into a JSON result or a typed exception.
 * Each request is serialized using the host, path prefix, token, user id and API key from
 * RequestConfigAdapter, which init builds from the given ServerConfig and TokenProvider, so init
 * must run before any request. executeWithRetry sends the call and runs a fixed chain of status
 * checks. It retries on WrappedException and on a StatusCodeException with code -999, up to three
 * attempts. executeForJson tells the ErrorListener about token, key, user and upgrade failures
 * before rethrowing them, and execute gives the JSON result to the request to build its typed
 * result.
 */
package com.renvanix.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.renvanix.TransportSdk;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.request.RequestBuilderImpl;
import com.renvanix.http.base.response.HttpResult;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.ToStringSerializer;
import com.renvanix.http.base.serializer.http.RequestHttpSerializer;
import com.renvanix.http.error.ApiException;
import com.renvanix.http.error.ErrorResponseException;
import com.renvanix.http.error.HttpStatusException;
import com.renvanix.http.error.InvalidSessionException;
import com.renvanix.http.error.InvalidTokenException;
import com.renvanix.http.error.MissingCredentialsException;
import com.renvanix.http.error.StatusCodeException;
import com.renvanix.http.error.TransitionNotFoundException;
import com.renvanix.http.error.TransportException;
import com.renvanix.http.error.UpgradeRequiredException;
import com.renvanix.http.error.UserNotFoundException;
import com.renvanix.http.error.WrappedException;
import com.renvanix.util.LogHelper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;

public final class JsonHttpClient {
    private static final String               TAG = JsonHttpClient.class.getSimpleName();

    /**
     * Only the read lock is taken in this class, so concurrent requests never wait on each other
     * here. Each attempt holds it while building and sending its call.
     */
    private final ReadWriteLock               lock = new ReentrantReadWriteLock();
    /**
     * Gives each executeForJson call an id, starting at 1, which its log lines share across
     * retries.
     */
    private final AtomicInteger               requestCounter = new AtomicInteger(0);

    private final JsonResponseHandler jsonResponseHandler;

    /**
     * May be null; every callback below checks for that first.
     */
    private ErrorListener                     listener;
    private TokenProvider                    tokenProvider;
    private ServerConfig                    serverConfig;
    private RequestConfigAdapter requestConfig;

    public interface TokenProvider {
        String            getAccessToken();
        long              getTokenTimeout();
    }

    public interface ServerConfig {
        /**
         * The server as "host[:port]" or with its scheme ("http://host:port"); a bare host gets the
         * request's scheme.
         */
        String            getBaseUrl();

        String            getUserId();

        String            getDeviceId();

        String            getLanguage();

        String            getApiKey();

        String getBaseUrl(boolean first);

        String getBaseUrl(boolean first, String endpoint);

        /**
         * The path prefix of API calls, ending in "/".
         */
        String getApiPath();
    }

    public interface ErrorListener {
        void onInvalidToken();
        void onInvalidApiKey();
        void onUpgradeRequired();
        void onUserNotFound();
        void onServerError(String errorMessage);
        void onParseError(String response);
    }

    /**
     * Runs once, on the first getInstance. tokenProvider and serverConfig are still null here, so
     * the adapter holds nulls until init replaces it.
     */
    private JsonHttpClient() {
        jsonResponseHandler = JsonResponseHandler.getInstance();
        requestConfig = new RequestConfigAdapter(tokenProvider, serverConfig);
    }

    /**
     * The holder class is loaded on the first getInstance, and JVM class initialization creates
     * exactly one instance even when several threads call at once.
     */
    private static class JsonHttpClientHolder {
        private static JsonHttpClient INSTANCE = new JsonHttpClient();
    }

    public static JsonHttpClient getInstance() {
        return JsonHttpClientHolder.INSTANCE;
    }

    /**
     * Builds a new adapter, and every attempt reads requestConfig afresh, so requests sent after
     * this call use the new config and token source.
     */
    public void init(ServerConfig config, TokenProvider tokenProvider) {
        this.serverConfig = config;
        this.tokenProvider = tokenProvider;
        requestConfig = new RequestConfigAdapter(this.tokenProvider, this.serverConfig);
        if (TransportSdk.debugMode) {
            LogHelper.info(TAG, "init: use server " + config.getBaseUrl());
        }
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public ErrorListener getListener() {
        return listener;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * This runs the HTTP exchange with its retries first, then lets the request turn the JSON
     * result into its own type. Exceptions from executeForJson pass through unchanged.
     */
    public <T extends ApiResult> T execute(ApiRequest<T> request) {
        final JsonHttpResult jsonResult = executeForJson(request);
        return request.execute(jsonResult);
    }

    /**
     * Does the same as execute; there is no extra status check here.
     */
    public <T extends ApiResult> T checkHttpStatus(ApiRequest<T> request) {
        return execute(request);
    }

    /**
     * Does the same as executeForJson. This overload takes an ApiRequest and is separate from the
     * private checkUnauthorized(HttpResult).
     */
    public JsonHttpResult checkUnauthorized(ApiRequest request) {
        return executeForJson(request);
    }

    @SneakyThrows
    public JsonHttpResult executeForJson(final ApiRequest request) {
        final int requestId = requestCounter.incrementAndGet();
        if (TransportSdk.debugMode) {
            if (request.isEnabled()) {
                LogHelper.info(TAG, "execJsonHttpMethod[request]: requestId=" + requestId + ", method=" + request.getPath() + ", params=" + new ToStringSerializer().serializeRequest(request));
            }
        }

        // Each caught type is logged and rethrown as it is, and the first four also trigger a
        // listener callback. Any other exception passes through without a callback here.
        try {
            return executeWithRetry(requestId, request, 0, null);
        } catch (UpgradeRequiredException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", NeedUpgradeApplicationException: e=" + e.getMessage(), e);
            }
            if (listener != null) {
                listener.onUpgradeRequired();
            }
            throw e;
        } catch (InvalidTokenException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", InvalidTokenException: e=" + e.getMessage() + ", request: " + request.getPath(), e);
            }
            if (listener != null) {
                listener.onInvalidToken();
            }
            throw e;
        } catch (MissingCredentialsException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", InvalidApiKeyException: e=" + e.getMessage() + ", request: " + request.getPath(), e);
            }
            if (listener != null) {
                listener.onInvalidApiKey();
            }
            throw e;
        } catch (UserNotFoundException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", UserNotFoundException: e=" + e.getMessage() + ", request: " + request.getPath(), e);
            }
            if (listener != null) {
                listener.onUserNotFound();
            }
            throw e;
        } catch (StatusCodeException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", ServerReturnErrorException, e=" + e.getMessage() + "  request: " + request.getPath(), e);
            }
            throw e;
        } catch (InvalidSessionException e) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", InvalidUrlException, e=" + e.getMessage() + "  request: " + request.getPath(), e);
            }
            throw e;
        }
    }

    @SneakyThrows
    private JsonHttpResult executeWithRetry(final int requestId, final ApiRequest request, final int count, final TransportException failEx) throws TransportException {
        JsonHttpResult result = null;

        // Attempts run at count 0, 1 and 2. The call at 3 sends nothing and rethrows the failure
        // passed down from the last attempt.
        if (count >= 3) {
            if (TransportSdk.debugMode) {
                LogHelper.error(TAG, "execJsonHttpMethod[request]: requestId=" + requestId + ", count=" + count + ", reached max attempts limit, throwing exception");
            }

            if (failEx != null) {
                throw failEx;
            }
        } else {
            try {
                lock.readLock().lock();

                // The lock is released before any failure is handled
                try {
                    HttpMethod httpMethod = new RequestHttpSerializer(
                            new RequestBuilderImpl(requestConfig)
                    ).serialize(request);

                    if (TransportSdk.debugMode) {
                        if (request.isEnabled()) {
                            LogHelper.info(TAG,
                                    "execJsonHttpMethod[request]: requestId=" + requestId + ", count=" + count
                                            + ", path=" + (httpMethod != null ? httpMethod.getPath() : "null")
                                            + ", url=" + (httpMethod != null ? httpMethod.getURI() : "null"));
                        }
                    }

                    result = jsonResponseHandler.execute(httpMethod);

                    // The order matters. The specific codes (401, 407, 425, 427, 428) must be
                    // tested before checkHttpStatus, or they would surface as a generic status
                    // exception instead of their own type.
                    checkEmptyBody(result);
                    checkUpgradeRequired(result);
                    checkUnauthorized(result);
                    checkInvalidApiKey(result);
                    checkUserNotFound(result);
                    checkServerError(result, httpMethod != null ? httpMethod.getURI().toString() : "null");
                    checkHttpStatus(result);
                } finally {
                    lock.readLock().unlock();
                }
            } catch (StatusCodeException ex) {
                if (TransportSdk.debugMode) {
                    LogHelper.warn(TAG, "execJsonHttpMethod[error]: request failed, requestId=" + requestId + ", count=" + count + ", ex=" + ex);
                }

                // Of the status errors, only this code is retried, with no delay. ex is passed
                // down so it is thrown if the third attempt fails too, and any other code is
                // rethrown at once.
                if (ex.getCode() == -999 || ex.getCode() == -999) {
                    if (TransportSdk.debugMode) {
                        LogHelper.warn(TAG, "execJsonHttpMethod: trying to refresh accessToken..., requestId=" + requestId + ", count=" + count);
                    }

                    result = executeWithRetry(requestId, request, count + 1, ex);
                } else {
                    throw ex;
                }
            } catch (WrappedException ex) {
                if (TransportSdk.debugMode) {
                    LogHelper.warn(TAG, "execJsonHttpMethod[error]: request failed, requestId=" + requestId + ", count=" + count + ", ex=" + ex);
                }

                // Waits 500 ms before each retry. Three wrapped failures in a row block the caller
                // for about 1.5 s (sleeps at counts 0, 1 and 2) before the third is thrown.
                SystemClock.sleep(500L);

                result = executeWithRetry(requestId, request, count + 1, ex);
            } catch (URIException ex) {
                if (TransportSdk.debugMode) {
                    LogHelper.warn(TAG, "execJsonHttpMethod[error]: request failed, ex=" + ex.getMessage());
                }

                // A URIException, such as one from getURI above, becomes InvalidSessionException
                // without a retry.
                throw new InvalidSessionException();
            } finally {
                // Runs at every recursion level. After a retry, the outer frames log the result
                // returned by the deeper call.
                if (TransportSdk.debugMode) {
                    if (request.isEnabled()) {
                        LogHelper.info(TAG, "execJsonHttpMethod[result]: finished, requestId=" + requestId + ", time=" + (result != null ? (result.endTime - result.startTime) : "none")
                                + ", count=" + count + ", result=" + result);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only 200, 201 and 204 pass. For example, a 404 that carries errorInfo calls onServerError
     * and then throws ErrorResponseException(404, ...); without errorInfo it throws
     * HttpStatusException instead.
     */
    private void checkHttpStatus(HttpResult result) throws ApiException {
        if (result.getStatusCode() != 200 && result.getStatusCode() != 201 && result.getStatusCode() != 204) {
            if (result.errorInfo != null) {
                if (listener != null) {
                    listener.onServerError(result.toString());
                }

                throw new ErrorResponseException(result.getStatusCode(), "Unexpected HTTP result: " + result.toString(), result.errorInfo);
            } else {
                if (listener != null) {
                    listener.onServerError(result.toString());
                }

                throw new HttpStatusException(result.getStatusCode(), "Unexpected HTTP result: " + result.toString());
            }
        }
    }

    private void checkUnauthorized(HttpResult result) throws InvalidTokenException {
        if (result.getStatusCode() == 401) {
            throw new InvalidTokenException();
        }
    }

    /**
     * executeForJson reports this exception through onInvalidApiKey.
     */
    private void checkInvalidApiKey(HttpResult result) throws MissingCredentialsException {
        if (result.getStatusCode() == 407) {
            throw new MissingCredentialsException();
        }
    }

    private void checkUserNotFound(HttpResult result) throws UserNotFoundException {
        if (result.getStatusCode() == 425) {
            if (listener != null) {
                listener.onServerError(result.toString());
            }

            throw new UserNotFoundException();
        }
    }

    /**
     * path holds the full request URI text, or "null" when there was no method.
     */
    private void checkServerError(HttpResult result, String path) throws TransitionNotFoundException {
        if (result.getStatusCode() == 427) {
            throw new TransitionNotFoundException(path);
        }
    }

    private void checkUpgradeRequired(HttpResult result) throws UpgradeRequiredException {
        if (result.getStatusCode() == 428) {
            throw new UpgradeRequiredException();
        }
    }

    /**
     * Only a 200 must have a body. A 201 or 204 with no body passes here and in checkHttpStatus.
     */
    private void checkEmptyBody(HttpResult result) throws HttpStatusException {
        if (result.getStatusCode() == 200 && result.getResponse() == null) {
            throw new HttpStatusException(result.getStatusCode(), "Unexpected empty response body");
        }
    }


    /**
     * Keeps its own references to the providers it was built with. init swaps in a new adapter
     * instead of changing this one.
     */
    private class RequestConfigAdapter implements RequestBuilderImpl.RequestContext {

        private final ServerConfig serverConfig;
        private final TokenProvider tokenProvider;

        private RequestConfigAdapter(TokenProvider tokenProvider, ServerConfig serverConfig) {
            this.tokenProvider = tokenProvider;
            this.serverConfig = serverConfig;
        }

        @Override
        public String getHost() {
            return serverConfig.getBaseUrl();
        }

        @Override
        public long getUserId() {
            // "42" gives 42, and null or "" gives 0. Any other text that Long.parseLong rejects
            // throws NumberFormatException while the request is being built.
            String userId = serverConfig.getUserId();
            return TextUtils.isEmpty(userId) ? 0 : Long.parseLong(userId);
        }

        @Override
        public String getToken() {
            return tokenProvider.getAccessToken();
        }

        @Override
        public String getPathPrefix() {
            return serverConfig.getApiPath();
        }

        @Override
        public String getApiKey() {
            return serverConfig.getApiKey();
        }
    }
}
