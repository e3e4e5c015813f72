/*
 * Checked base exception for the transport layer, built with no arguments, with a message, or with
 * a wrapped cause.
 */
package com.renvanix.http.error;

/**
 * Common parent for all API exceptions
 */
public abstract class TransportException extends Exception {

    protected TransportException() {
    }

    protected TransportException(String messaqge) {
        super(messaqge);
    }

    protected TransportException(Exception e) {
        super(e);
    }
}
