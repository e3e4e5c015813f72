/*
 * An ApiRequest writes its fields into this base class through the add overloads, and serialize
 * then turns the request into a T. Each add returns the serializer so calls can be chained, and
 * the trailing boolean is the overwrite flag.
 */
package com.renvanix.http.base.serializer;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.error.MissingCredentialsException;

import org.apache.commons.httpclient.URIException;
import org.json.JSONObject;

public abstract class Serializer<T> {

    public abstract Serializer<T> add(String name, CharSequence value, boolean overwrite);

    public abstract Serializer<T> add(String name, int value, boolean b);

    public abstract Serializer<T> add(String name, boolean value, boolean b);

    public abstract Serializer<T> add(String name, long value, boolean b);

    public abstract Serializer<T> add(JSONObject body, boolean overwrite);

    public abstract T serialize(ApiRequest request) throws MissingCredentialsException, URIException;

}
