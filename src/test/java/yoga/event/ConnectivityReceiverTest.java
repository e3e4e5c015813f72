/*
 * Checks that the manifest's connectivity receiver posts an INTERNET_CONNECTION_UPDATED bus event
 * only when the connection state changes. network sets the shadowed active network, broadcasts the
 * connectivity action and idles the main looper, so the receiver has run before the call returns.
 * The test goes offline before it starts listening, so the first reported change is the reconnect.
 */
package yoga.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import yoga.BusResults;
import yoga.androidbus.core.BusEvent;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // to the manifest's receiver
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyChangesOfTheConnectionAreReported() {
        network(false);
        BusResults results = BusResults.listen();
        network(true);
        BusEvent back = results.await("INTERNET_CONNECTION_UPDATED");
        assertTrue(back.bundleInput.getBoolean("internet_connection_status"));
        network(true);
        network(false);
        BusEvent lost = results.await("INTERNET_CONNECTION_UPDATED");
        assertFalse(lost.bundleInput.getBoolean("internet_connection_status"));
        // The two awaited events must be the only ones of this type, so the repeated connected
        // broadcast added none.
        for (BusEvent event : results.events) assertFalse(event.type.equals("INTERNET_CONNECTION_UPDATED"));
    }
}
