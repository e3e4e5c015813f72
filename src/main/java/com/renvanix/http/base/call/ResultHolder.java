package com.renvanix.http.base.call;

import com.renvanix.http.base.response.JsonHttpResult;

/**
 * Holds the response that subclasses read from.
 */
public abstract class ResultHolder<T> {

    protected JsonHttpResult result;

    public ResultHolder(JsonHttpResult result) {
        this.result = result;
    }

}
