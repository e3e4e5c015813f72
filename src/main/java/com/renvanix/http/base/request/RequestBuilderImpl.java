package com.renvanix.http.base.request;

import android.text.TextUtils;

import com.renvanix.TransportSdk;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.base.serializer.http.HttpType;
import com.renvanix.http.error.MissingCredentialsException;
import com.renvanix.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.b.ai;
import org.apache.commons.b.aq;
import org.apache.commons.b.ar;
import org.apache.commons.b.c.a.c;
import org.apache.commons.b.c.a.d;
import org.apache.commons.b.c.a.g;
import org.apache.commons.b.c.b_2;
import org.apache.commons.b.c.e;
import org.apache.commons.b.c.h;
import org.apache.commons.b.c.j;
import org.apache.commons.b.v;
import org.json.JSONObject;

public class RequestBuilderImpl implements RequestBuilder {
    private static final String TAG = RequestBuilderImpl.class.getSimpleName();

    /**
     * A TreeSet ordered and compared by key, so adding a second param with a key already present
     * is dropped and the first value stays.
     */
    private SortedSet<ParamEntry> params;
    private List<d> headers;
    private aq url;
    private HttpMethodType method;
    private HttpType contentType;
    private boolean useToken;
    private boolean usePathPrefix;
    private boolean useApiKey;
    private boolean useUserId;
    private JSONObject jsonBody;
    private final RequestContext provider;

    public RequestBuilderImpl(RequestContext provider) {
        params = new TreeSet<>();
        headers = new ArrayList<>();
        this.provider = provider;
    }

    @Override
    public v createRequest() throws MissingCredentialsException {
        // Credentials are appended after the sorted params, so they come last in this list.
        List<ai> list = new LinkedList<ai>(params);

        if (useUserId) {
            long userId = provider.getUserId();
            // A user id of 0 means no one is logged in.
            if (userId == 0) {
                throw new MissingCredentialsException();
            }
            list.add(new ai("user_id", String.valueOf(userId)));
        }
        if (useToken) {
            // The token is added even when it is null or empty, unlike api_key.
            list.add(new ai("token", provider.getToken()));
        }
        if (useApiKey) {
            String apiKey = provider.getApiKey();
            if (TextUtils.isEmpty(apiKey)) {
                throw new MissingCredentialsException();
            } else {
                list.add(new ai("api_key", apiKey));
            }
        }

        v request = null;
        // When no method was set, the result is null.
        if (method != null) {
            if (method == HttpMethodType.POST) {
                request = buildPost(url.toString(), list);
            } else if (method == HttpMethodType.GET) {
                request = buildGet(url.toString(), list);
            } else if (method == HttpMethodType.PUT) {
                // A failure while building a PUT is swallowed, and the result is null.
                try {
                    request = buildPut(url.toString(), list);
                } catch (Exception e) {

                }
            } else if (method == HttpMethodType.DELETE) {
                request = buildDelete(url.toString(), list);
            } else {
                throw new IllegalArgumentException("No such request type!!!");
            }
        }
        return request;
    }

    @Override
    public RequestBuilder build() {
        // Despite its name, this only turns on the user_id parameter.
        this.useUserId = true;
        return this;
    }

    @Override
    public RequestBuilder withToken() {
        this.useToken = true;
        return this;
    }

    @Override
    public RequestBuilder withApiKey() {
        this.useApiKey = true;
        return this;
    }

    @Override
    public RequestBuilder withPathPrefix() {
        this.usePathPrefix = true;
        return this;
    }

    @Override
    public RequestBuilder url(boolean useSecuredChannel, String path, boolean putHost) throws ar {
        // Host and path prefix are applied only on the first call; each call then adds its path to
        // the URL so far.
        aq resultUrl = url;
        if (resultUrl == null) {
            String domain = provider.getHost();
            String uriPrefix;

            uriPrefix = useSecuredChannel ? "https://" : "http://";
            domain = uriPrefix + domain;
            resultUrl = new aq(domain, putHost);
            // withPathPrefix must be called before the first url() call, or the prefix is never
            // added.
            if (usePathPrefix) {
                String prefix = provider.getPathPrefix();
                resultUrl = new aq(resultUrl, prefix, putHost);
            }
        }
        // The putHost flag is passed on as the URL's third argument.
        url = new aq(resultUrl, path, putHost);
        return this;
    }

    @Override
    public RequestBuilder addParam(String key, String value, boolean putHost) {
        // ParamEntry equality is by key, so a duplicate key is ignored.
        params.add(new ParamEntry(key, value, putHost));
        return this;
    }


    @Override
    public RequestBuilder body(JSONObject jsonObject) {
        jsonBody = jsonObject;

        return this;
    }


    @Override
    public RequestBuilder method(HttpMethodType httpMethodType) {
        method = httpMethodType;

        return this;
    }

    @Override
    public RequestBuilder contentType(HttpType httpType) {
        contentType = httpType;

        return this;
    }

    private v buildDelete(String url, List<ai> params) {
        b_2 req = new b_2(url);
        req.a(params.toArray(new ai[params.size()]));
        return req;
    }

    /**
     * The multipart body gets the encoded params plus api_key and user_id; the rest stay in the
     * list, which is not used afterwards.
     */
    private v buildPut(String url, List<ai> params) {
        h req = new h(url);
        req.l().f("UTF-8");
        req.l().g("UTF-8");
        List<d> properties = new ArrayList<>();
        // encoded params and credentials go into the multipart body
        for (ListIterator<ai> iterator = params.listIterator(); iterator.hasNext(); ) {
            ai parametr = iterator.next();
            if (parametr instanceof ParamEntry && ((ParamEntry) parametr).isEncoded()) {
                g bodyProperty = new g(parametr.k(), parametr.l());
                bodyProperty.c("UTF-8");
                properties.add(bodyProperty);
                iterator.remove();
            } else {
                if (parametr.k().equals("api_key") || parametr.k().equals("user_id")) {
                    g bodyProperty = new g(parametr.k(), parametr.l());
                    bodyProperty.c("UTF-8");
                    properties.add(bodyProperty);
                    iterator.remove();
                }
            }
        }
        c multipartEntity = new c(properties.toArray(new d[properties.size()]), req.l());

        req.a(multipartEntity);

        // contentType must be set, or this throws NullPointerException; the same holds for
        // buildPost.
        if (this.contentType.equals(HttpType.JSON)) {
            j stringEntity = null;
            if (jsonBody != null) {

                if (TransportSdk.debugMode) {
                    LogHelper.info(TAG, "createPostHttpMethod: jsonObject=" + jsonBody.toString());
                }

                try {
                    // If UTF-8 is unsupported, stringEntity stays null and the null is set as the
                    // entity.
                    stringEntity = new j(jsonBody.toString(), "application/json", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TransportSdk.debugMode) {
                        LogHelper.error(TAG, "createPostHttpMethod: UnsupportedEncodingException, e=" + e.getMessage(), e);
                    }
                }
            } else {
                // A JSON content type with no body set is an error.
                throw new NullPointerException("createPostHttpMethod: jsonObject equals null");
            }
            req.a(stringEntity);
        }
        return req;
    }

    private v buildPost(String url, List<ai> params) {
        org.apache.commons.b.c.g req = new org.apache.commons.b.c.g(url);
        req.l().f("UTF-8");
        req.l().g("UTF-8");
        // encoded params and credentials go into the body, the rest into the query string
        for (ListIterator<ai> iterator = params.listIterator(); iterator.hasNext(); ) {
            ai parametr = iterator.next();
            // Encoded params and credentials are added one at a time; the remaining ones are added
            // together below.
            if ((parametr instanceof ParamEntry && ((ParamEntry) parametr).isEncoded()) ||
                    (parametr.k().equals("api_key") || parametr.k().equals("user_id"))) {
                req.a(parametr);
                iterator.remove();
            }
        }
        req.a(params.toArray(new ai[params.size()]));
        // headers is never filled in this class, so this branch does not run unless headers gets
        // entries.
        if (headers.size() > 0) {
            c multipartEntity = new c(headers.toArray(new d[headers.size()]), req.l());

            req.a(multipartEntity);
        }

        if (this.contentType.equals(HttpType.JSON)) {
            j stringEntity = null;
            if (jsonBody != null) {

                if (TransportSdk.debugMode) {
                    LogHelper.info(TAG, "createPostHttpMethod: jsonObject=" + jsonBody.toString());
                }

                try {
                    stringEntity = new j(jsonBody.toString(), "application/json", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TransportSdk.debugMode) {
                        LogHelper.error(TAG, "createPostHttpMethod: UnsupportedEncodingException, e=" + e.getMessage(), e);
                    }
                }
            } else {
                throw new NullPointerException("createPostHttpMethod: jsonObject equals null");
            }
            req.a(stringEntity);
        }
        return req;
    }

    private v buildGet(String url, List<ai> params) {
        e req = new e(url);
        req.l().f("UTF-8");
        req.a(params.toArray(new ai[params.size()]));
        return req;
    }

    private class ParamEntry extends ai implements Comparable {
        private final boolean encoded;

        @Override
        public int compareTo(Object another) {
            return compareKey((ParamEntry) another);
        }

        public ParamEntry(String key, String value, boolean encoded) {
            super(key, value);

            this.encoded = encoded;
        }

        public boolean isEncoded() {
            return encoded;
        }

        @Override
        public int hashCode() {
            // The hash matches equals, which compares by key only; a null key falls back to the
            // parent's behavior.
            if (k() != null) {
                return k().hashCode();
            }

            return super.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (k() != null && other instanceof ParamEntry) {
                return k().equals(((ParamEntry) other).k());
            }

            return super.equals(other);
        }

        public int compareKey(ParamEntry other) {
            // A null key causes a NullPointerException when the entry is added to the TreeSet.
            return k().compareTo(other.k());
        }

    }

    public interface RequestContext {
        /**
         *
         * @return hostname of current backend
         */
        String getHost();
        long getUserId();

        String getPathPrefix();
        String getApiKey();
        String getToken();
    }
}
