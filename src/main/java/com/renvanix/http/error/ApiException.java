package com.renvanix.http.error;

/** Exceptions that arise from API call */
public abstract class ApiException extends TransportException {
    /**
     * This is the parent of HTTP status, error response and network failures.
     */
    protected ApiException(Exception e) {
        super(e);
    }

    protected ApiException(String message) {
        super(message);
    }
}
