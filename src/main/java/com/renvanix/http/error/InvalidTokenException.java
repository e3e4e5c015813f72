package com.renvanix.http.error;

/**
 * Token was rejected as invalid
 */
public class InvalidTokenException extends TransportException {

    /**
     * Callers tell this apart from InvalidSessionException by type, because both carry the same
     * message.
     */
    public InvalidTokenException() {
        super("invalid token");
    }
}
