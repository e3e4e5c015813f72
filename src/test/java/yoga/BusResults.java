/*
 * Subscribes to the bus and gathers every delivered event into a list, so a test can later take
 * the first event of a given type. await alternates between running the main looper's pending
 * work, where deliveries land, and sleeping 20 ms. It stops when a match appears or after 20
 * seconds.
 */
package yoga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;

/**
 * Test helper: collects every bus result, and waits for one of a type while the main looper runs
 * (the processors answer from their own threads, the results arrive on the main one).
 */
public class BusResults {
    /**
     * CopyOnWriteArrayList lets await iterate while onEvent adds, and lets it remove the match
     * without a concurrent-modification error.
     */
    public final List<BusEvent> events = new CopyOnWriteArrayList<>();

    public static BusResults listen() {
        BusResults results = new BusResults();
        Bus.subscribe(results);
        return results;
    }

    @BusEvent.Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    /** The first result of the type not yet taken, waiting up to 20 s for it. */
    public BusEvent await(String type) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Idling the main looper first lets queued deliveries reach onEvent before the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (BusEvent event : events) {
                if (event.type.equals(type)) {
                    // Removing the taken event means a second await for the same type waits for a
                    // new one.
                    events.remove(event);
                    return event;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The message lists what did arrive, to show which types came instead.
        throw new AssertionError("no " + type + " result; got " + events);
    }
}
