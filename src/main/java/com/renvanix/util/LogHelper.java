/*
 * Static facade that forwards debug, info, warn and error messages to one pluggable Logger held in
 * a process-wide static field. Until setLogger supplies a logger, or after it is set to null,
 * every call is silently dropped.
 */
package com.renvanix.util;

/**
 * Helper class for supplying different logging frameworks
 */
public class LogHelper {

    public static Logger logger;

    /**
     * Logger interface.
     */
    public interface Logger {

        void debug(String tag, String message);

        void info(String tag, String message);

        void warn(String tag, String message);

        void error(String tag, String message, Throwable throwable);

    }

    public static void setLogger(Logger logger) {
        LogHelper.logger = logger;
    }

    public static void debug(String tag, String message) {
        if (logger != null) {
            logger.debug(tag, message);
        }
    }

    public static void error(String tag, String message) {
        // Passes a null Throwable, so Logger implementations must accept null in error.
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (logger != null) {
            logger.error(tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (logger != null) {
            logger.info(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (logger != null) {
            logger.warn(tag, message);
        }
    }

}
