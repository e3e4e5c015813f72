/*
 * Gives every transport entity shared JSON reading helpers and Parcel array conversions. The
 * simple value helpers use the opt methods, so a missing key gives 0, false or an empty string
 * instead of throwing. Nested objects and arrays go through JsonUtils with an EntityFactory that
 * builds each element and the typed array. describeContents returns 0 here.
 */
package com.renvanix.entity;

import android.os.Parcelable;
import android.text.TextUtils;

import com.renvanix.util.JsonUtils;
import com.renvanix.util.TransportLocalString;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTransportEntity implements Parcelable {
    private static final String TAG = BaseTransportEntity.class.getSimpleName();

    protected <T> T parseEntity(JSONObject p, String key,
                                EntityFactory<T> creator,
                                boolean allowsNull) throws JSONException {
        return JsonUtils.parseObjectField(p, key, creator, allowsNull);
    }

    /**
     * Uses allowsNull false for the common case.
     */
    protected <T> T parseEntity(JSONObject p, String key,
                                EntityFactory<T> creator) throws JSONException {
        return parseEntity(p, key, creator, false);
    }

    protected <T> T[] parseEntityArray(JSONObject p,
                                       String key,
                                       EntityFactory<T> creator) throws JSONException {
        return JsonUtils.parseArrayField(p, key, creator);
    }

    protected boolean getBoolean(JSONObject p, String key) {
        return p.optBoolean(key);
    }

    protected long getLong(JSONObject p, String key) {
        return p.optLong(key);
    }

    protected long[] getLongArray(JSONObject p, String key) throws JSONException {
        return JsonUtils.parseLongArray(p.optJSONArray(key));
    }

    protected int getInt(JSONObject p, String key) {
        return p.optInt(key);
    }

    /**
     * A missing key yields NaN rather than 0, unlike the other numeric helpers.
     */
    protected double getDouble(JSONObject p, String key){
        return p.optDouble(key);
    }

    protected String getString(JSONObject p, String key) {
        return getStringOrEmpty(p, key, false);
    }

    /**
     * Returns one string in the device language, or the English value when that is missing or
     * empty; for example with the device set to German and {"en":"Hi"} the "de" lookup gives ""
     * and "Hi" is returned. Returns null when the key is absent or not an object, and the English
     * fallback does not replace "NULL".
     */
    protected String getLocalizedString(JSONObject p, String key){
        JSONObject objectValues=p.optJSONObject(key);
        if (objectValues==null) return null;
        String text=getStringOrEmpty(objectValues, Locale.getDefault().getLanguage(), true);
        if (TextUtils.isEmpty(text)) text=getString(objectValues, "en");
        return text;
    }

    protected TransportLocalString getLocalString(JSONObject p, String key) {
        JSONObject objectValues = p.optJSONObject(key);
        // A missing object yields four empty strings rather than null, so callers can use the
        // result without a null check.
        if (objectValues == null) return new TransportLocalString("", "", "", "");
        String en = getStringOrEmpty(objectValues, "en", true);
        String he = getStringOrEmpty(objectValues, "he", true);
        String ru = getStringOrEmpty(objectValues, "ru", true);
        String fr = getStringOrEmpty(objectValues, "fr", true);
        // Replace non-existent translation with English
        fr = fr.isEmpty() ? en : fr;
        ru = ru.isEmpty() ? en : ru;
        he = he.isEmpty() ? en : he;
        return new TransportLocalString(en, he, ru, fr);
    }

    /**
     * optString turns a missing key into an empty string; with replaceOnNull a value equal to
     * "null" ignoring case, such as "NULL" or "null", also becomes empty.
     */
    protected String getStringOrEmpty(JSONObject p, String key, boolean replaceOnNull) {
        String result = p.optString(key);
        if (replaceOnNull && "NULL".equalsIgnoreCase(result)) {
            result = "";
        }
        return result;
    }

    // readParcelableArray returns a plain Parcelable[], which cannot be cast to a subtype array
    protected static UrlTransportEntity[] toUrlArray(Parcelable[] parcelables) {
        return parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, UrlTransportEntity[].class);
    }

    // readParcelableArray always returns a Parcelable[], so its items are copied into an array of the element type
    protected static <T> T[] toTypedArray(Parcelable[] source, Class<T[]> type) {
        return source != null ? Arrays.copyOf(source, source.length, type) : null;
    }

    /**
     * Lets generic parsers build one entity per JSON object and a correctly typed result array
     * without reflection.
     */
    public interface EntityFactory<T> {
        T parse(JSONObject p) throws JSONException;

        T[] createArray(int size);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
