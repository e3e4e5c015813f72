package com.renvanix.http.error;

/**
 * Exceptions when unable to parse response to request
 */
public class ResponseParseException extends WrappedException {

    /**
     * With no cause, a parse failure carries neither a message nor a cause.
     */
    public ResponseParseException( ) {
        super();
    }

    public ResponseParseException(Exception e) {
        super(e);
    }


}
