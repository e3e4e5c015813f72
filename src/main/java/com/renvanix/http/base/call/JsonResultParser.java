/*
 * Runs a subclass's parseBody over the held JSON response and turns any failure into a
 * NetworkException. Before throwing, it logs in debug mode and reports the raw result to the
 * client's parse-error listener.
 */
package com.renvanix.http.base.call;

import com.renvanix.TransportSdk;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.error.MessageException;
import com.renvanix.http.error.NetworkException;
import com.renvanix.util.LogHelper;

import org.json.JSONException;

import lombok.SneakyThrows;

public abstract class JsonResultParser<T> extends ResultHolder<T> {

    private static final String TAG = JsonResultParser.class.toString();

    public JsonResultParser(JsonHttpResult result) {
        super(result);
    }

    @SneakyThrows
    public final T parse() {
        try {
            return parseBody();
        } catch (Exception e) {
            // The parser name is taken from the concrete class's parent, so an anonymous subclass
            // of a named parser is logged under that parser's name.
            String tag = "parse: " +
                    "unable to parse" +
                    " JSON result=" +
                    result +
                    ", parser=" +
                    getClass().getSuperclass().getSimpleName();
            if (TransportSdk.debugMode) {
                LogHelper.debug(TAG, tag);
            }
            // The listener gets the HttpResult text form, "HttpResult[status=...
            // response=\"...\"]", before the exception is thrown.
            JsonHttpClient.getInstance().getListener().onParseError(result.toString());
            throw new NetworkException(e);
        }
    }

    protected abstract T parseBody() throws MessageException, JSONException;

}
