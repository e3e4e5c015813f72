/*
 * Static logging facade that forwards info, error and debug calls to a single installed sink;
 * while no sink is set, every message is dropped.
 */
package com.data.log;

public class Logger {


    /**
     * Shared across the process; setSink replaces any earlier sink, and passing null turns logging
     * off.
     */
    private static LogSink sink;

    public static void setSink(LogSink sink) {
        Logger.sink = sink;
    }

    public static void info(String tag, String message) {
        if (sink != null) {
            sink.info(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable e) {
        if (sink != null) {
            sink.error(tag, message, e);
        }
    }

    public static void debug(String tag, String message) {
        if (sink != null) {
            sink.debug(tag, message);
        }
    }

    public interface LogSink {

        void info(String tag, String message);

        void error(String tag, String message, Throwable e);

        void debug(String tag, String message);

    }
}
