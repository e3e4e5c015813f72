/*
 * Adapts the bus library's Logger interface to the app's own Logger, passing tag, message and
 * exception straight through.
 */
package yoga.util.logging;

import yoga.androidbus.core.logging.Logger;
import yoga.config.AppSettings;

public class BusLogger implements Logger {
    @Override
    public boolean isEnabled() {
        // Bus logging is enabled only in debug builds, the same flag the purchase listener checks
        // before its debug logs.
        return AppSettings.isDebugBuild;
    }

    @Override
    public void info(String tag, String message) {
        yoga.util.Logger.info(tag, message);
    }

    @Override
    public void error(String tag, String message, Exception exception) {
        yoga.util.Logger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        yoga.util.Logger.debug(tag, message);
    }
}
