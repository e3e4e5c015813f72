/*
 * Tests the bus round trip under Robolectric. A processor with handler type 5 takes a request off
 * the main thread and sends a result, which the Screen subscriber must receive on the main looper.
 * A handler that throws must still produce a FAILURE result for its type. Each test subscribes
 * both objects, and tearDown unsubscribes them so later tests see no leftover subscribers.
 */
package yoga.androidbus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    public static class PingProcessor implements Subscriber, HandlerTyped {
        /**
         * Volatile because it is written on the bus's thread and read on the test thread.
         */
        volatile String thread;

        @Override
        public int getHandlerType() {
            // The first test expects this number to put ping on a thread named "Bus-5".
            return 5;
        }

        @BusEvent.SubscribeOn(type = "PING")
        public void ping(BusEvent event) {
            thread = Thread.currentThread().getName();
            Bundle out = new Bundle();
            out.putInt("answer", event.bundleInput.getInt("value") + 1);
            Bus.sendResult(new BusEvent("PING", out, BusEvent.RESPONSE_SUCCESS));
        }

        /**
         * This handler takes no event argument and asks for a random thread instead of the class's
         * type 5.
         */
        @BusEvent.SubscribeOn(type = "FAIL", handlerType = BusEvent.HANDLER_RANDOM_THREAD)
        public void fail() {
            throw new IllegalStateException("fails");
        }
    }

    public static class Screen {
        BusEvent received;
        boolean onMain;

        @BusEvent.Subscribe(type = "PING")
        public void onPing(BusEvent event) {
            received = event;
            // Records whether delivery ran on the main looper, which the first test requires.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @BusEvent.Subscribe(type = "FAIL")
        public void onFail(BusEvent event) {
            received = event;
        }
    }

    private final PingProcessor processor = new PingProcessor();
    private final Screen screen = new Screen();

    @After
    public void tearDown() {
        Bus.unSubscribe(processor);
        Bus.unSubscribe(screen);
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, idling the main looper each round so a posted
     * result can reach Screen. On timeout it returns quietly, and the assertions then fail.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && screen.received == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestReachesProcessorOnItsThreadAndResultReachesSubscriberOnMain() throws Exception {
        Bus.subscribe(processor);
        Bus.subscribe(screen);
        Bundle in = new Bundle();
        in.putInt("value", 41);
        Bus.sendRequest(new BusEvent("PING", in));
        awaitResult();
        assertEquals("Bus-5", processor.thread);
        // The value 41 plus one gives the answer 42.
        assertEquals(42, screen.received.bundleOutput.getInt("answer"));
        assertTrue(screen.onMain);
    }

    @Test
    public void throwingHandlerAnswersFailure() throws Exception {
        Bus.subscribe(processor);
        Bus.subscribe(screen);
        Bus.sendRequest(new BusEvent("FAIL"));
        awaitResult();
        assertEquals(BusEvent.RESPONSE_FAILURE, screen.received.resultCode);
    }
}
