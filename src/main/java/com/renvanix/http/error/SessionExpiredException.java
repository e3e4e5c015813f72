/*
 * Transport exception with no message or fields; only its type tells it apart.
 */
package com.renvanix.http.error;

public final class SessionExpiredException extends TransportException {
}
