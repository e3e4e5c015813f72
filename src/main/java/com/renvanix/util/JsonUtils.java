/*
 * Static helpers that turn org.json values into entities through an EntityFactory, which supplies
 * parse for one object and createArray for typed arrays. Every array helper parses each element as
 * a JSON object. The field helpers fall back to an empty array or to null when the field is
 * missing, or to a factory-built empty object if asked. parseResponse unwraps a response object
 * with an "error" key and an "object" key.
 */
package com.renvanix.util;

import android.text.TextUtils;

import com.renvanix.entity.BaseTransportEntity;
import com.renvanix.http.error.MessageException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parsing helpers.
 */
public class JsonUtils {

    public static <T> T[] parseArrayField(JSONObject json, String name,
                        BaseTransportEntity.EntityFactory<T> factory) throws JSONException {
        // A missing field, or one that is not an array, gives an empty array rather than null.
        return parseArrayFiltered(json.optJSONArray(name), factory, false);
    }

    public static <T> T parseObject(JSONObject json,
                        BaseTransportEntity.EntityFactory<T> factory) throws JSONException {
        return json == null ? null : factory.parse(json);
    }

    public static <T> T parseObjectField(JSONObject json, String name,
                        BaseTransportEntity.EntityFactory<T> factory, boolean fastCreation)
                                                                    throws JSONException {
        JSONObject object = json.optJSONObject(name);
        if (object == null) {
            // With fastCreation, a missing or non-object field is parsed from an empty JSONObject,
            // so the caller gets an entity with the factory's defaults instead of null.
            return fastCreation ? factory.parse(new JSONObject()) : null;
        }
        return factory.parse(object);
    }

    public static <T> T parseResponse(JSONObject json,
                        BaseTransportEntity.EntityFactory<T> factory)
                                            throws MessageException, JSONException {
        // A non-empty "error" string takes priority over any "object" payload and is thrown as a
        // MessageException. Without an error, a missing "object" gives null.
        if (!TextUtils.isEmpty(json.optString("error"))) {
            throw new MessageException(json.optString("error"));
        }

        json = json.optJSONObject("object");
        return json == null ? null : factory.parse(json);
    }

    public static <T> T[] parseArray(JSONArray json,
                        BaseTransportEntity.EntityFactory<T> factory) throws JSONException {
        return parseArrayFiltered(json, factory, false);
    }

    public static <T> T[] parseArrayFiltered(JSONArray json,
                        BaseTransportEntity.EntityFactory<T> factory, boolean filterNulls)
                                                                        throws JSONException {
        T[] unfiltered;
        if (json != null) {
            // An element that is not a JSON object makes getJSONObject throw, which fails the
            // whole array. A null returned by factory.parse stays in its slot unless filterNulls
            // is set.
            unfiltered = factory.createArray(json.length());
            for (int i = 0; i < json.length(); i++) {
                unfiltered[i] = factory.parse(json.getJSONObject(i));
            }
        } else {
            unfiltered = factory.createArray(0);
        }

        T[] filtered;
        if (filterNulls) {
            // Two passes are used: the first counts the non-null entries to size the result
            // exactly, and the second copies them in order, so [a, null, b] gives [a, b].
            int nonNulls = 0;
            for (int i = 0; i < unfiltered.length; i++) {
                if (unfiltered[i] != null) {
                    nonNulls++;
                }
            }
            filtered = factory.createArray(nonNulls);
            int j = 0;
            for (int i = 0; i < unfiltered.length; i++) {
                if (unfiltered[i] != null) {
                    filtered[j++] = unfiltered[i];
                }
            }
        } else {
            filtered = unfiltered;
        }

        return filtered;
    }

    public static <T> T[] parseArrayItems(JSONArray json,
                        BaseTransportEntity.EntityFactory<T> factory) throws JSONException {
        // Unlike parseArrayFiltered, this method has no fallback for a null array.
        T[] array = factory.createArray(json.length());
        for (int i = 0; i < json.length(); i++) {
            array[i] = factory.parse(json.getJSONObject(i));
        }
        return array;
    }

    public static long[] parseLongArray(JSONArray json) throws JSONException {
        long[] array;
        // A null array gives an empty array. An element that can't be read as a long throws
        // JSONException.
        if (json == null) {
            array = new long[0];
        } else {
            array = new long[json.length()];
            for (int i = 0; i < json.length(); i++) {
                array[i] = json.getLong(i);
            }
        }
        return array;
    }
}
