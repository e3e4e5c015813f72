/*
 * Checks that BillingHelper's unlock queries follow the purchase results recorded in BillingPrefs.
 * Before each test the stub server starts, the app is pointed at it, and a user is registered,
 * whose REGISTER_USER result must be -1. buy feeds a purchase shaped like Google's answer into
 * PurchaseHandler and waits until the prefs show that the server has checked that sku and given
 * the expected verdict. The server's acceptReceipts switch decides that verdict, and each check
 * queries a product as locked, buys it, then queries it as unlocked.
 */
package yoga.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.prefs.BillingPrefs;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.util.bus.AccountBusEvents;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private StubServer server;

    @Before
    public void registerOnServer() throws IOException {
        server = StubServer.start();
        PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
        BusResults results = BusResults.listen();
        AccountBusEvents.requestRegister();
        assertEquals(-1, results.await("REGISTER_USER").resultCode);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A course, a class, a level and an album's tracks stay locked until Google's answer for that product is recorded. */
    @Test
    public void eachProductUnlocksWithItsOwnPurchase() throws InterruptedException {
        server.acceptReceipts(true);
        assertFalse(BillingHelper.canPurchaseCourses("course_core"));
        buy("course_core", true);
        assertTrue(BillingHelper.canPurchaseCourses("course_core"));

        assertFalse(BillingHelper.canPurchaseClasses("practice_evening"));
        buy("practice_evening", true);
        assertTrue(BillingHelper.canPurchaseClasses("practice_evening"));

        assertFalse(BillingHelper.canPurchaseLevels("level_expert"));
        buy("level_expert", true);
        assertTrue(BillingHelper.canPurchaseLevels("level_expert"));

        assertFalse(BillingHelper.isMusicUnlocked("album_calm"));
        buy("album_calm", true);
        assertTrue(BillingHelper.isMusicUnlocked("album_calm"));
        // Single product purchases grant no subscription, and without one an empty album id stays
        // locked.
        assertFalse(BillingHelper.hasSubscription());
        assertFalse(BillingHelper.isMusicUnlocked(""));
    }

    /** A receipt the server refuses locks its product again; a valid subscription unlocks every product. */
    @Test
    public void refusedReceiptLocksAndSubscriptionUnlocksAll() throws InterruptedException {
        // acceptReceipts has not been switched on in this test yet, and this receipt is expected
        // to be refused.
        buy("course_core", false);
        assertFalse(BillingHelper.canPurchaseCourses("course_core"));

        server.acceptReceipts(true);
        // This sku counts as a subscription: it unlocks products that were never bought, cameras
        // included, and even the empty album id.
        buy("iap.subscription.1year", true);
        assertTrue(BillingHelper.hasSubscription());
        assertTrue(BillingHelper.canPurchaseCourses("course_core"));
        assertTrue(BillingHelper.canPurchaseClasses("practice_evening"));
        assertTrue(BillingHelper.canPurchaseLevels("level_expert"));
        assertTrue(BillingHelper.canPurchaseCameras("iap.cameras"));
        assertTrue(BillingHelper.isMusicUnlocked(""));
    }

    /** Google's answer as the activity's billing handler hands it on, then the server's verdict on its receipt. */
    private static void buy(String sku, boolean valid) throws InterruptedException {
        // A minimal purchase JSON that varies only by sku; every buy reuses the same order id and
        // token.
        String json = "{\"productId\":\"" + sku + "\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseTime\":0}";
        // The call is made with the activity and the last argument both null, as only the sku and
        // the transaction details are used here.
        PurchaseHandler.handleOnProductPurchased(null, sku, new TransactionDetails(new PurchaseInfo(json, "sig")), null);
        BillingPrefs prefs = BillingPrefs.getInstance();
        // Polls for up to 1000 rounds of 20 ms, about 20 s. If the expected verdict never arrives,
        // the loop just ends and the next assertion fails.
        for (int i = 0; i < 1000 && !(prefs.isCheckedOnServer(sku) && prefs.isSuccessOnServer(sku) == valid); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
