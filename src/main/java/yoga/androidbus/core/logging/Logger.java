package yoga.androidbus.core.logging;

/**
 * Logger API to provide configurable logging for AndroidBus
 */
public interface Logger {

    /**
     * Callers can check isEnabled before formatting messages, so disabled logging costs nothing.
     */
    boolean isEnabled();
    void info(String tag, String message);
    void error(String tag, String message, Exception exception);
    void debug(String tag, String message);
}
