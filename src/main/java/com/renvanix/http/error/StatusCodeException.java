/*
 * API exception with a null message that exposes an int code through getCode.
 */
package com.renvanix.http.error;

public final class StatusCodeException extends ApiException {

    private int code;

    public int getCode() {
        return code;
    }

    protected StatusCodeException() {
        super((String) null);
    }
}
