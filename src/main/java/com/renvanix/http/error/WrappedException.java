/*
 * Transport exception holding another exception as its cause; subclasses may leave it out.
 */
package com.renvanix.http.error;

/**
 * Wraps an underlying exception.
 */
public class WrappedException extends TransportException {

    protected WrappedException() {
        super();
    }

    public WrappedException(Exception e) {
        super(e);
    }
}
