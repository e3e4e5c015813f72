/*
 * Logs elapsed wall-clock milliseconds under a fixed tag, at debug level. It reports the total
 * since start and the time since the previous loop call. Call start first, then loop any number of
 * times, then stop, which logs the final times and zeroes both start marks.
 */
package yoga.util;

public class LogTimer {

    private final String tag;
    /**
     * loopCount is not reset by start or stop, so loop numbering carries on across runs.
     */
    private long startTime, loopTime, loopCount;

    public LogTimer(String tag) {
        this.tag = tag;
    }

    public void start(String prefix, String message) {
        Logger.debug(tag, prefix + " [timer -> start: total=0, loop=0] " + message);

        startTime = System.currentTimeMillis();
        loopTime = System.currentTimeMillis();
    }

    public void loop(String prefix, String message) {
        Logger.debug(tag,
                prefix + " [timer -> loop " + loopCount + ": total=" +
                        (System.currentTimeMillis() - startTime) +
                        ", loop=" + (System.currentTimeMillis() - loopTime) + "] " + message);

        // Resetting the loop mark after logging makes each loop figure cover only the time since
        // the previous call.
        loopTime = System.currentTimeMillis();
        ++loopCount;
    }

    public void stop(String prefix, String message) {
        Logger.debug(tag,
                prefix + " [timer -> stop: total=" +
                        (System.currentTimeMillis() - startTime) +
                        ", loop=" + (System.currentTimeMillis() - loopTime) + "] " + message);

        startTime = 0l;
        loopTime = 0l;
    }
}
