/*
 * Failed HTTP status, with a message such as "HTTP RESULT: 500. Error reason: Internal Server
 * Error".
 */
package com.renvanix.http.error;

/**
 * Exception on HTTP error
 */
public final class HttpStatusException extends ApiException {

    public HttpStatusException( int statusCode, String reasonPhrase) {
        super(String.format("%s: %d. %s: %s", "HTTP RESULT", statusCode, "Error reason", reasonPhrase)
        );

    }
}
