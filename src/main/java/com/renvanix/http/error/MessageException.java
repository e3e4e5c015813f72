package com.renvanix.http.error;

/**
 * Api error with packaged message
 */
public class MessageException extends TransportException {

    /**
     * This lets subclasses build one with no message.
     */
    protected MessageException() {
        super();
    }

    public MessageException(String e) {
        super(e);
    }
}
