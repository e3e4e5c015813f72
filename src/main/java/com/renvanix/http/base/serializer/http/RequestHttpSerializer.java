/*
 * Turns an ApiRequest into an HttpMethod through a RequestBuilder. serialize reads the request
 * class's HttpConfig and lets the request write its parameters and JSON body into the builder
 * through the add overloads. It then asks the builder for a token, user id, path prefix and API
 * key as configured. Last, it sets the URL, method and content type and creates the request. The
 * add overloads all go through the CharSequence form, so every scalar reaches the builder as a
 * string parameter.
 */
package com.renvanix.http.base.serializer.http;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.request.RequestBuilder;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.error.MissingCredentialsException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.json.JSONObject;

public final class RequestHttpSerializer extends Serializer<HttpMethod> {

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTP_SECURE_PREFIX = "https://";

    private boolean mUUIDAdded;

    private RequestBuilder builder;

    public RequestHttpSerializer(RequestBuilder builder) {
        this.builder = builder;
    }

    @Override
    public HttpMethod serialize(ApiRequest request) throws MissingCredentialsException, URIException {
        final AnnotationConfig annotation = extractAnnotationConfig(request);

        request.writeTo(this);

        if (annotation.needToken) {
            builder.withToken();
        }
        if (annotation.needUserId) {
            builder.withUserId();
        }
        if (annotation.needApiPath) {
            builder.withPathPrefix();
        }
        if (annotation.needApiKey) {
            builder.withApiKey();
        }

        builder.url(annotation.https, request.getPath(), true);
        builder.method(annotation.httpMethodType);
        builder.contentType(annotation.httpType);
        return builder.createRequest();
    }

    private AnnotationConfig extractAnnotationConfig(ApiRequest request) {
        AnnotationConfig annotationConfig = new AnnotationConfig();
        // Only the request's own class is checked, because HttpConfig is not @Inherited. An
        // unannotated class keeps the AnnotationConfig defaults: GET, DEFAULT content type, HTTPS,
        // API path and API key, and no token or user id.
        HttpConfig annotation = request.getClass().getAnnotation(HttpConfig.class);
        if (annotation != null) {
            annotationConfig.needToken = annotation.needToken();
            annotationConfig.needUserId = annotation.needUserId();
            annotationConfig.httpMethodType = annotation.httpMethodType();
            annotationConfig.httpType = annotation.httpType();
            annotationConfig.needApiPath = annotation.needApiPath();
            // A GET request always gets the API key. For example, @HttpConfig(needApiKey = false)
            // on a GET request still adds the key, while the same setting on POST leaves it out.
            if (annotationConfig.httpMethodType == HttpMethodType.GET) {
                annotationConfig.needApiKey = true;
            } else {
                annotationConfig.needApiKey = annotation.needApiKey();
            }
            annotationConfig.https = annotation.https();
        }
        return annotationConfig;
    }

    @Override
    public RequestHttpSerializer add(String name, CharSequence value, boolean overwrite) {
        // A null value is skipped, not added as a parameter. Numbers and booleans reach this
        // overload as their String.valueOf text, so 5 becomes "5" and true becomes "true".
        if (value != null) {
            builder.addParam(name, value.toString(), overwrite);
        }

        return this;
    }

    @Override
    public RequestHttpSerializer add(String name, int value, boolean b) {
        return add(name, String.valueOf(value), b);
    }

    @Override
    public RequestHttpSerializer add(String name, boolean value, boolean b) {
        return add(name, String.valueOf(value), b);
    }

    @Override
    public Serializer<HttpMethod> add(String name, long value, boolean b) {
        return add(name, String.valueOf(value), b);
    }

    @Override
    public Serializer<HttpMethod> add(JSONObject body, boolean b) {
        // The overwrite flag is not used here, and the JSON object is handed straight to the
        // builder as the request body.
        builder.body(body);
        return this;
    }

    private class AnnotationConfig {

        boolean needUserId = false;
        boolean needToken = false;
        boolean needApiPath = true;
        boolean needApiKey = true;
        boolean https = true;
        HttpMethodType httpMethodType = HttpMethodType.GET;
        HttpType httpType = HttpType.DEFAULT;
    }
}
