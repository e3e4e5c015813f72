/*
 * API exception carrying the underlying network failure as its cause.
 */
package com.renvanix.http.error;

/** Network error */
public class NetworkException extends ApiException {

    public NetworkException( Exception e) {
        super(e);
    }
}
