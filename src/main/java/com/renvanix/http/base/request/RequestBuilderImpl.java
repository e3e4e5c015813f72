/*
 * Collects parameters, a target URI, a method type and flags for which credentials to add, then
 * turns them into a commons-httpclient method object in createRequest. The URI parts and the
 * credentials are read from the RequestContext given to the constructor. Parameters are kept in a
 * name-sorted set and copied into a list, which the per-method builders split between query string
 * and body. Setters only record state, so withPathPrefix must run before url, and all setup must
 * come before createRequest.
 */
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

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

public class RequestBuilderImpl implements RequestBuilder {
    private static final String TAG = RequestBuilderImpl.class.getSimpleName();

    /**
     * Sorted by name through ParamEntry.compareTo; a second addParam with a name already present
     * is rejected by the TreeSet, so the first value wins.
     */
    private SortedSet<ParamEntry> params;
    /**
     * Parts sent by buildPost as a multipart body, and only when the list is non-empty.
     */
    private List<Part> headers;
    /**
     * Built by url; each later url call resolves its path against the value already stored here.
     */
    private URI url;
    private HttpMethodType method;
    private HttpType contentType;
    private boolean useToken;
    private boolean usePathPrefix;
    private boolean useApiKey;
    private boolean useUserId;
    private JSONObject jsonBody;
    /**
     * Source of host, path prefix and credentials; read when url and createRequest run.
     */
    private final RequestContext provider;

    public RequestBuilderImpl(RequestContext provider) {
        params = new TreeSet<>();
        headers = new ArrayList<>();
        this.provider = provider;
    }

    @Override
    public HttpMethod createRequest() throws MissingCredentialsException {
        // A mutable copy, so the credential pairs added below and the removals done by the build
        // methods leave the params set untouched; entries come in name order, and credentials
        // follow in the order user_id, token, api_key.
        List<NameValuePair> list = new LinkedList<NameValuePair>(params);

        if (useUserId) {
            long userId = provider.getUserId();
            // A user id of 0 counts as absent.
            if (userId == 0) {
                throw new MissingCredentialsException();
            }
            list.add(new NameValuePair("user_id", String.valueOf(userId)));
        }
        if (useToken) {
            list.add(new NameValuePair("token", provider.getToken()));
        }
        if (useApiKey) {
            String apiKey = provider.getApiKey();
            // A null or empty key fails the call before any method object is built.
            if (TextUtils.isEmpty(apiKey)) {
                throw new MissingCredentialsException();
            } else {
                list.add(new NameValuePair("api_key", apiKey));
            }
        }

        HttpMethod request = null;
        // With no method set, the result is null rather than an exception.
        if (method != null) {
            if (method == HttpMethodType.POST) {
                request = buildPost(url.toString(), list);
            } else if (method == HttpMethodType.GET) {
                request = buildGet(url.toString(), list);
            } else if (method == HttpMethodType.PUT) {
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
    public RequestBuilder withUserId() {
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
    public RequestBuilder url(boolean useSecuredChannel, String path, boolean putHost) throws URIException {
        // Starts from the stored URI when url was already called, so host and prefix are added
        // only the first time.
        URI resultUrl = url;
        if (resultUrl == null) {
            String domain = provider.getHost();
            String uriPrefix;

            uriPrefix = useSecuredChannel ? "https://" : "http://";
            // A host given with its scheme keeps it, so a configured http:// server stays http.
            domain = domain.contains("://") ? domain : uriPrefix + domain;
            // putHost is passed to each URI constructor as its escaped flag.
            resultUrl = new URI(domain, putHost);
            if (usePathPrefix) {
                String prefix = provider.getPathPrefix();
                // The prefix is resolved against the host URI, and path is then resolved against
                // that result.
                resultUrl = new URI(resultUrl, prefix, putHost);
            }
        }
        url = new URI(resultUrl, path, putHost);
        return this;
    }

    @Override
    public RequestBuilder addParam(String key, String value, boolean putHost) {
        // The flag is stored as ParamEntry.encoded and decides whether POST and PUT move the pair
        // into the body.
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

    private HttpMethod buildDelete(String url, List<NameValuePair> params) {
        DeleteMethod req = new DeleteMethod(url);
        // Every pair, credentials included, goes into the query string.
        req.setQueryString(params.toArray(new NameValuePair[params.size()]));
        return req;
    }

    private HttpMethod buildPut(String url, List<NameValuePair> params) {
        PutMethod req = new PutMethod(url);
        // UTF-8 for the body content and for the multipart element headers.
        req.getParams().setContentCharset("UTF-8");
        req.getParams().setHttpElementCharset("UTF-8");
        List<Part> properties = new ArrayList<>();
        // encoded params and credentials go into the multipart body
        for (ListIterator<NameValuePair> iterator = params.listIterator(); iterator.hasNext(); ) {
            // Removing through the iterator lets one pass split the list; pairs that are neither
            // encoded nor api_key or user_id, such as token, stay in params.
            NameValuePair parametr = iterator.next();
            if (parametr instanceof ParamEntry && ((ParamEntry) parametr).isEncoded()) {
                StringPart bodyProperty = new StringPart(parametr.getName(), parametr.getValue());
                bodyProperty.setCharSet("UTF-8");
                properties.add(bodyProperty);
                iterator.remove();
            } else {
                if (parametr.getName().equals("api_key") || parametr.getName().equals("user_id")) {
                    StringPart bodyProperty = new StringPart(parametr.getName(), parametr.getValue());
                    bodyProperty.setCharSet("UTF-8");
                    properties.add(bodyProperty);
                    iterator.remove();
                }
            }
        }
        // The parts become a multipart entity.
        MultipartRequestEntity multipartEntity = new MultipartRequestEntity(properties.toArray(new Part[properties.size()]), req.getParams());

        req.setRequestEntity(multipartEntity);

        // For JSON content, the multipart entity set above is replaced by the JSON text; a null
        // jsonBody throws NullPointerException.
        if (this.contentType.equals(HttpType.JSON)) {
            StringRequestEntity stringEntity = null;
            if (jsonBody != null) {

                if (TransportSdk.debugMode) {
                    LogHelper.info(TAG, "createPostHttpMethod: jsonObject=" + jsonBody.toString());
                }

                try {
                    stringEntity = new StringRequestEntity(jsonBody.toString(), "application/json", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TransportSdk.debugMode) {
                        LogHelper.error(TAG, "createPostHttpMethod: UnsupportedEncodingException, e=" + e.getMessage(), e);
                    }
                }
            } else {
                throw new NullPointerException("createPostHttpMethod: jsonObject equals null");
            }
            req.setRequestEntity(stringEntity);
        }
        return req;
    }

    private HttpMethod buildPost(String url, List<NameValuePair> params) {
        PostMethod req = new PostMethod(url);
        req.getParams().setContentCharset("UTF-8");
        req.getParams().setHttpElementCharset("UTF-8");
        // encoded params and credentials go into the body, the rest into the query string
        for (ListIterator<NameValuePair> iterator = params.listIterator(); iterator.hasNext(); ) {
            NameValuePair parametr = iterator.next();
            // Example: with a=1 added as encoded, b=2 as not encoded, and api_key, the pairs a and
            // api_key become form parameters and b stays in the query string.
            if ((parametr instanceof ParamEntry && ((ParamEntry) parametr).isEncoded()) ||
                    (parametr.getName().equals("api_key") || parametr.getName().equals("user_id"))) {
                req.addParameter(parametr);
                iterator.remove();
            }
        }
        // Only the pairs left after the loop reach the query string.
        req.setQueryString(params.toArray(new NameValuePair[params.size()]));
        if (headers.size() > 0) {
            MultipartRequestEntity multipartEntity = new MultipartRequestEntity(headers.toArray(new Part[headers.size()]), req.getParams());

            req.setRequestEntity(multipartEntity);
        }

        // With JSON content, the request entity is set to the serialized jsonBody; a null jsonBody
        // throws NullPointerException instead.
        if (this.contentType.equals(HttpType.JSON)) {
            StringRequestEntity stringEntity = null;
            if (jsonBody != null) {

                if (TransportSdk.debugMode) {
                    LogHelper.info(TAG, "createPostHttpMethod: jsonObject=" + jsonBody.toString());
                }

                try {
                    stringEntity = new StringRequestEntity(jsonBody.toString(), "application/json", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    if (TransportSdk.debugMode) {
                        LogHelper.error(TAG, "createPostHttpMethod: UnsupportedEncodingException, e=" + e.getMessage(), e);
                    }
                }
            } else {
                throw new NullPointerException("createPostHttpMethod: jsonObject equals null");
            }
            req.setRequestEntity(stringEntity);
        }
        return req;
    }

    private HttpMethod buildGet(String url, List<NameValuePair> params) {
        GetMethod req = new GetMethod(url);
        // All pairs, credentials included, go into the query string.
        req.getParams().setContentCharset("UTF-8");
        req.setQueryString(params.toArray(new NameValuePair[params.size()]));
        return req;
    }

    /**
     * A named parameter's identity is its name alone: equals, hashCode and compareTo ignore the
     * value and the encoded flag, which is what makes the params set keep one entry per name.
     */
    private class ParamEntry extends NameValuePair implements Comparable {
        private final boolean encoded;

        @Override
        public int compareTo(Object another) {
            // The cast holds inside params, since addParam is the only writer and it adds only
            // ParamEntry objects.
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
            if (getName() != null) {
                return getName().hashCode();
            }

            return super.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (getName() != null && other instanceof ParamEntry) {
                return getName().equals(((ParamEntry) other).getName());
            }

            return super.equals(other);
        }

        /**
         * Plain String order, so "B" sorts before "a" and "a" before "b".
         */
        public int compareKey(ParamEntry other) {
            return getName().compareTo(other.getName());
        }

    }

    /**
     * Supplies backend host, path prefix and credentials; when those credentials are requested, a
     * user id of 0 or a null or empty api key makes createRequest throw
     * MissingCredentialsException.
     */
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
