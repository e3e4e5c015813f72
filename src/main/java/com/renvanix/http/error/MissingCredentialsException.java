package com.renvanix.http.error;

/**
 * Exception when authentication required
 */
public class MissingCredentialsException extends TransportException {
}
