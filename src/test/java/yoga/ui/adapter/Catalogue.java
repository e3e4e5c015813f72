package yoga.ui.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.androidbus.core.Bus;
import yoga.processor.HandleProcessor;
import yoga.runtime.TrackPlayerManager;
import yoga.util.ThrottledClickListener;
import yoga.util.bus.AccountBusEvents;

/**
 * Test helper: the catalogue synced from the backend stand-in as on a fresh start, data sets loaded
 * through the screens' loader helpers, and lists laid out in an activity.
 */
public class Catalogue implements DataLoader.LoadListener {
    public final StubServer server;
    public final Activity activity = Robolectric.setupActivity(Activity.class);
    public final BusResults results;
    private final Map<Integer, DataSet> loads = new ConcurrentHashMap<>();
    private final List<Object> earlier;

    private Catalogue() throws Exception {
        earlier = new ArrayList<>(subscribers());
        unlockClicks();
        server = StubServer.start();
        PrefsRegistry.general.edit().put(GeneralPrefs.GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
        results = BusResults.listen();
    }

    /** The stand-in started with the app pointed at it, nothing synced. */
    public static Catalogue started() throws Exception {
        return new Catalogue();
    }

    /**
     * Registers, logs in and waits for the catalogue updates the login queues on the load thread: a
     * task queued behind them runs last (downloads and refreshes answer UPDATE_TRACKS too).
     */
    public static Catalogue synced() throws Exception {
        Catalogue catalogue = new Catalogue();
        AccountBusEvents.requestRegister();
        catalogue.results.await("LOGIN_USER");
        CountDownLatch synced = new CountDownLatch(1);
        Bus.executeTask(HandleProcessor.LOAD, synced::countDown);
        until(() -> synced.getCount() == 0);
        idle();
        catalogue.results.events.clear();
        return catalogue;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> subscribers() throws Exception {
        Field field = Bus.class.getDeclaredField("subscribers");
        field.setAccessible(true);
        return (List<Object>) field.get(null);
    }

    /**
     * A throttled click unlocks after a second of the main looper's clock, which a test that ends
     * sooner never reaches: the lock would stay on for the next.
     */
    private static void unlockClicks() throws Exception {
        Field clickLocked = ThrottledClickListener.class.getDeclaredField("clickLocked");
        clickLocked.setAccessible(true);
        clickLocked.set(null, false);
    }

    /**
     * The bus outlives Robolectric's per-test application: what the test subscribed (its screens'
     * loader helpers, views, results) leaves it, the application's processors and player stay.
     */
    public void stop() throws Exception {
        server.stop();
        subscribers().removeIf(s -> !earlier.contains(s) && !(s instanceof HandleProcessor)
                && !(s instanceof TrackPlayerManager));
        unlockClicks();
    }

    /** Runs the loader helper as the screen does (its restart, or init for a new loader) and returns what it delivers. */
    public <T extends DataSet> T load(DataLoader<?> helper, int loaderId) {
        helper.restart();
        return await(loaderId);
    }

    /** What the loader of that id delivers next (20 s max). */
    @SuppressWarnings("unchecked")
    public <T extends DataSet> T await(int loaderId) {
        until(() -> loads.containsKey(loaderId));
        return (T) loads.remove(loaderId);
    }

    /** Runs the main looper until the condition holds (20 s max). */
    public static void until(BooleanSupplier condition) {
        try {
            for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met");
                }
                idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public RecyclerView list() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        return list;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out row at an adapter position. */
    public static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLoadStarted(int loaderId) {
    }

    @Override
    public void onLoadFinish(int loaderId, DataSet container) {
        loads.put(loaderId, container);
    }

    @Override
    public void onLoadFail(int loaderId, DataSet container, Exception e) {
        throw new AssertionError("loader " + loaderId + " failed", e);
    }
}
