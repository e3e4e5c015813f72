/*
 * A static publish-subscribe hub. subscribe records an object and caches its annotated methods
 * through BusAnnotationProcessor. sendRequest dispatches one task per matching subscriber onto a
 * HandlerThread per handler type, while sendResult posts a single main-thread pass over the
 * subscribers. All state is static and shared across the process.
 */
package yoga.androidbus.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

import yoga.androidbus.core.logging.Logger;
import yoga.androidbus.core.logging.NoOpLogger;

/**
 * Carries requests to the subscribed objects that handle their type (@BusEvent.SubscribeOn), each on
 * the thread of its handler type, and results to the subscribed objects (@BusEvent.Subscribe) on the
 * main thread.
 */
public final class Bus {

    /**
     * Copy-on-write: each send iterates a snapshot, so subscribing or unsubscribing during a
     * dispatch neither throws nor changes that pass.
     */
    private static final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<Object>();
    /**
     * Keyed by handler type. It is read and written only inside synchronized getHandler, because
     * SparseArray is not thread-safe.
     */
    private static final SparseArray<Handler> handlers = new SparseArray<Handler>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Logger logger = new NoOpLogger();

    private Bus() {
    }

    public static void subscribe(Object subscriber) {
        // Annotation caching runs before the object joins the list, so it is done before any send
        // can reach the object.
        BusAnnotationProcessor.processCacheRequest(subscriber);
        BusAnnotationProcessor.processCacheResult(subscriber);
        // addIfAbsent compares with equals, so subscribing twice leaves one entry and one delivery
        // per event.
        subscribers.addIfAbsent(subscriber);
    }

    public static void unSubscribe(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Every subscriber that handles the event's type gets it, on the thread of the method's handler
     * type, else of the subscriber's HandlerTyped type.
     */
    public static void sendRequest(final BusEvent event) {
        for (final Object subscriber : subscribers) {
            if (BusAnnotationProcessor.canProcessEventRequest(event, subscriber)) {
                // Example: when the method has no handler type of its own, HANDLER_USE_DEFAULT
                // comes back. A HandlerTyped subscriber then supplies its type; otherwise that
                // default value itself goes on to executeTask and gets a thread of its own.
                int handlerType = BusAnnotationProcessor.getHandlerType(event, subscriber, BusEvent.HANDLER_USE_DEFAULT);
                if (handlerType == BusEvent.HANDLER_USE_DEFAULT && subscriber instanceof HandlerTyped) {
                    handlerType = ((HandlerTyped) subscriber).getHandlerType();
                }
                // One task per subscriber: two subscribers with the same handler type run one
                // after the other on that thread, in list order.
                executeTask(handlerType, new Runnable() {
                    @Override
                    public void run() {
                        BusAnnotationProcessor.processEventAnnotationRequest(event, subscriber, logger);
                    }
                });
            }
        }
    }

    public static void sendResult(final BusEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when this task runs on the main thread, not when sendResult was
                // called, so an object unsubscribed in between gets nothing.
                for (Object subscriber : subscribers) {
                    if (BusAnnotationProcessor.canProcessEventResult(event, subscriber)) {
                        BusAnnotationProcessor.processEventAnnotationResult(event, subscriber, logger);
                    }
                }
            }
        });
    }

    /**
     * Runs the task on the thread of the handler type; HANDLER_RANDOM_THREAD (-2) runs it on a new
     * thread.
     */
    public static void executeTask(int handlerType, Runnable task) {
        if (handlerType == BusEvent.HANDLER_RANDOM_THREAD) {
            // Each call starts its own thread, so tasks sent this way may run in any order and at
            // the same time.
            new Thread(task, "Bus-random").start();
        } else {
            getHandler(handlerType).post(task);
        }
    }

    /**
     * The handler of the handler type's own thread, started on first use.
     */
    public static synchronized Handler getHandler(int handlerType) {
        // Example: the first call with type 3 starts thread Bus-3 and stores its handler, and
        // later calls with 3 reuse it. These threads are never quit.
        Handler handler = handlers.get(handlerType);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Bus-" + handlerType);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(handlerType, handler);
        }
        return handler;
    }
}
