/*
 * Session rejection exception whose message is fixed at construction.
 */
package com.renvanix.http.error;

public class InvalidSessionException extends TransportException {

    public InvalidSessionException() {
        super("invalid token");
    }
}
