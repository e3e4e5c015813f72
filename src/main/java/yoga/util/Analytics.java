/*
 * Holds final subclasses that only rename the trackers. Their private constructors stop them from
 * being built, so they serve as names for the parents' static members and nested types, such as
 * getInstance and Action.
 */
package yoga.util;

/**
 * The nested spelling of {@link yoga.util.analytics.AnalyticsTracker} and
 * {@link yoga.util.analytics.EventTracker}: the same trackers under a second name.
 */
public final class Analytics {

    private Analytics() {
    }

    public static final class AnalyticsTracker extends yoga.util.analytics.AnalyticsTracker {
        private AnalyticsTracker() {
        }
    }

    public static final class EventTracker extends yoga.util.analytics.EventTracker {
        private EventTracker() {
        }
    }
}
