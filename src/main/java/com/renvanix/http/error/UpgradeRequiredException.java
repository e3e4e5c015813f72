package com.renvanix.http.error;

/**
 * Exception when user should upgrade apk version
 */
public class UpgradeRequiredException extends TransportException {

    /**
     * This is not an ApiException, so handlers for ApiException do not catch it.
     */
    public UpgradeRequiredException() {
        super("Need upgrade application");
    }
}
