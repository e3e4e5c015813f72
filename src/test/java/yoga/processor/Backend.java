package yoga.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.data.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.androidbus.core.Bus;
import yoga.util.bus.AccountBusEvents;

/**
 * Test helper: the stand-in server started in-process with the app pointed at it, the bus results
 * collected, the first start's login and sync awaited, and the app's database read back.
 */
final class Backend {
    final StubServer server;
    final BusResults results = BusResults.listen();

    Backend() throws IOException {
        server = StubServer.start();
        PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port())
                .put(GeneralKey.AWS_SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
    }

    /**
     * The first start: login registers, logs in and queues its syncs on the load thread before it
     * answers. They have all run once a task queued behind them runs: an UPDATE_TRACKS result can't
     * tell, as downloads and purchase refreshes answer it too, some left from earlier tests.
     */
    Backend signIn() {
        AccountBusEvents.requestLogin();
        assertEquals(-1, results.await("LOGIN_USER").resultCode);
        CountDownLatch synced = new CountDownLatch(1);
        Bus.executeTask(HandleProcessor.LOAD, synced::countDown);
        try {
            assertTrue(synced.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        results.events.clear();
        return this;
    }

    /** The first column of the first row, or null. */
    static String sql(String query, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(query, values)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static int count(String table) {
        return Integer.parseInt(sql("SELECT count(*) FROM " + table));
    }

    /** Runs the main looper until the condition holds (20 s max). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
