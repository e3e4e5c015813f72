/*
 * Builds a text dump of a request by having the request write itself into this serializer. Each
 * add appends ", key=value" to a single StringBuilder, and toString returns what has built up so
 * far. The builder is never cleared, so repeated serializeRequest calls on one instance keep
 * appending to the same text.
 */
package com.renvanix.http.base.serializer;

import com.renvanix.http.base.ApiRequest;

import org.json.JSONObject;

public class ToStringSerializer extends Serializer {

    private StringBuilder builder = new StringBuilder();

    @Override
    public Object serialize(ApiRequest request) {
        return serializeRequest(request);
    }

    public Serializer serializeRequest(ApiRequest request) {
        builder.append(" { ");
        try {
            // An exception thrown while writing is recorded inline as error=message. The closing
            // brace is still added, so the call never throws; for example, " { , id=5, name=x } ".
            request.writeTo(this);
        } catch (Exception e) {
            builder.append("error=" + e.getMessage());
        }
        builder.append(" } ");
        return this;
    }

    @Override
    public Serializer add(String key, CharSequence value, boolean b) {
        builder.append(", " + key + "=" + value);
        return this;
    }

    @Override
    public Serializer add(String key, boolean value, boolean b) {
        builder.append(", " + key + "=" + value);
        return this;
    }

    @Override
    public Serializer add(String key, int value, boolean b) {
        builder.append(", " + key + "=" + value);
        return this;
    }

    @Override
    public Serializer add(String key, long value, boolean b) {
        builder.append(", " + key + "=" + value);
        return this;
    }

    @Override
    public Serializer add(JSONObject body, boolean b) {
        // A body longer than 301 characters is shown as its length plus its first 300 characters,
        // so 500 characters give "(length=500)" and then 300 characters. A null body prints as
        // null.
        String string = body != null ? body.toString() : null;
        builder.append(", JSON=" +
                (body != null && string.length() > 300 + 1 ?
                        "(length=" + string.length() + ")" + string.substring(0, 300) :
                        body));
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
