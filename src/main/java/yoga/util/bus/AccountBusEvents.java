/*
 * Static helpers that post account events on the app bus, each built from an event name and a
 * Bundle payload. Only the Google validation request carries data: the product id, signature and
 * signed data.
 */
package yoga.util.bus;

import android.app.Activity;
import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;

public class AccountBusEvents {

    public static void requestLogin() {
        Bus.sendRequest(new BusEvent("LOGIN_USER", new Bundle()));
    }

    public static void requestRegister() {
        Bus.sendRequest(new BusEvent("REGISTER_USER", new Bundle()));
    }

    public static void checkGoogleValidation(String productId, String signature, String signedData) {
        Bundle b = new Bundle();
        b.putString("product_id", productId);
        b.putString("signature", signature);
        b.putString("signed_data", signedData);

        Bus.sendRequest(new BusEvent("CHECK_GOOGLE_VALIDATION", b));
    }

    public static void upgradeApplication() {
        // Unlike the other helpers, this goes out as a result with RESULT_OK rather than as a
        // request.
        Bus.sendResult(new BusEvent("UPGRADE_APPLICATION", new Bundle(), Activity.RESULT_OK));
    }
}
