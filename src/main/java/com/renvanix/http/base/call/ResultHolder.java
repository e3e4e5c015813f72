package com.renvanix.http.base.call;

import com.renvanix.http.base.response.JsonHttpResult;

/**
 * Holds the response that subclasses read from, as result or httpResult.
 */
public abstract class ResultHolder<T> {

    protected JsonHttpResult result;
    protected JsonHttpResult httpResult;

    public ResultHolder(JsonHttpResult result) {
        this.result = result;
        this.httpResult = result;
    }

}
