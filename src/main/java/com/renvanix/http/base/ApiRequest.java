package com.renvanix.http.base;

import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.util.UuidUtils;

public abstract class ApiRequest<T extends ApiResult> {

    private long createdAt;

    public ApiRequest() {
        // Despite its name, this holds a random value, not a timestamp.
        createdAt = UuidUtils.randomLong();
    }

    public abstract void writeTo(Serializer<?> serializer);

    /**
     * Creates the parser for the given HTTP result.
     *
     * @param result HTTP response data
     */
    protected abstract JsonResultParser<T> createCall(JsonHttpResult result);

    /**
     * Get path of API call
     */
    public abstract String getPath();

    public boolean isEnabled() {
        return true;
    }

    /**
     * Each call makes a new parser through createCall and parses the result.
     */
    public T execute(JsonHttpResult result) {
        return createCall(result).parse();
    }

    public static String join(final long[] array) {
        return join(array, -1);
    }

    /**
     * Joins the first {@code count} values with commas; -1 joins all of them.
     */
    public static String join(final long[] array, final int count) {
        // A null array yields an empty string, not "null".
        if (array == null) {
            return "";
        }

        final StringBuilder buffer = new StringBuilder();
        // A count of -1 means all values; any other negative count, or 0, gives "". For example,
        // join({1,2,3}, 2) gives "1,2".
        for (int i = 0; i < array.length && (i < count || count == -1); i++) {
            final long value = array[i];
            if (buffer.length() > 0) {
                buffer.append(',');
            }
            buffer.append(String.valueOf(value));
        }

        return buffer.toString();
    }
}
