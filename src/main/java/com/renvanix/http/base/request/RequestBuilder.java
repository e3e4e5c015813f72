/*
 * Builder contract for one HTTP call: callers set a method, content type, URL, parameters, body
 * and credential flags, then call createRequest to get a ready commons-httpclient method object.
 */
package com.renvanix.http.base.request;

import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.base.serializer.http.HttpType;
import com.renvanix.http.error.MissingCredentialsException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.json.JSONObject;

public interface RequestBuilder {

    /**
     * Makes createRequest add user_id.
     */
    RequestBuilder withUserId();

    RequestBuilder method(HttpMethodType httpMethodType);

    RequestBuilder contentType(HttpType httpType);

    RequestBuilder addParam(String name, String value, boolean encoded);

    RequestBuilder body(JSONObject jsonObject);

    RequestBuilder url(boolean useSecuredChannel, String path, boolean putHost) throws URIException;

    RequestBuilder withApiKey();

    RequestBuilder withPathPrefix();

    RequestBuilder withToken();

    /**
     * Adds the requested credentials and throws MissingCredentialsException when a required one is
     * absent.
     */
    HttpMethod createRequest() throws MissingCredentialsException;
}
