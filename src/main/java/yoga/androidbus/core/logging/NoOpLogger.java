/*
 * Implements Logger by doing nothing: isEnabled returns false, and info, error and debug ignore
 * their arguments.
 */
package yoga.androidbus.core.logging;

/**
 * No ops implementation of Logger
 */
public class NoOpLogger implements Logger {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void info(String tag, String message) {

    }

    @Override
    public void error(String tag, String message, Exception exception) {

    }

    @Override
    public void debug(String tag, String message) {

    }
}
