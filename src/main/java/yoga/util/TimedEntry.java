package yoga.util;

/**
 * Immutable holder of a label, a priority and a long time value.
 */
public class TimedEntry {
    public final long timestamp;
    public final String label;
    public final int priority;

    public TimedEntry(String label, int priority, long timeLeft) {
        // The timeLeft argument is stored in the timestamp field.
        this.timestamp = timeLeft;
        this.label = label;
        this.priority = priority;
    }

}
