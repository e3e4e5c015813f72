package com.renvanix.http.error;

/**
 * Exception when user was not found
 */
public class UserNotFoundException extends TransportException {
    /**
     * This is a TransportException directly, not an ApiException.
     */
    public UserNotFoundException() {
        super("user not found");
    }
}
