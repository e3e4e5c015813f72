/*
 * Both entry points pass each product through record and then send one round of list updates. A
 * new level purchase also offers the all-levels package.
 */
package yoga.util.billing;

import android.app.Activity;
import android.app.FragmentManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import app.prefs.BillingPrefs;
import yoga.util.Logger;
import yoga.util.bus.AccountBusEvents;

/**
 * Google Play's answers through the anjlab BillingProcessor: each purchase it reports is recorded
 * in BillingPrefs and its receipt is sent to the server for validation.
 */
public class PurchaseHandler {

    private static final String TAG = PurchaseHandler.class.getSimpleName();

    public static void handleOnProductPurchased(Activity activity, String productId, TransactionDetails details, FragmentManager fragmentManager) {
        record(productId, details);
        // Runs after record, so the lists reload with the new ownership already stored.
        BillingHelper.sendBundleUpdates();
        if (BillingHelper.isLevelProduct(productId)) {
            BillingHelper.showLevelsBundleDialog(activity);
        }
    }

    public static void handleOnPurchaseHistoryRestored(BillingProcessor billingProcessor, Activity activity) {
        for (String sku : billingProcessor.listOwnedProducts()) {
            // Restored products and subscriptions are recorded alike, and the lists reload once
            // after both loops instead of once per product.
            record(sku, billingProcessor.getPurchaseTransactionDetails(sku));
        }
        for (String sku : billingProcessor.listOwnedSubscriptions()) {
            record(sku, billingProcessor.getSubscriptionTransactionDetails(sku));
        }
        BillingHelper.sendBundleUpdates();
    }

    private static void record(String sku, TransactionDetails details) {
        // Marked as bought first, so the product is owned before any server answer arrives.
        BillingHelper.updatePurchase(sku, true);
        // Without transaction details only the bought flag is stored, and no receipt is saved or
        // sent for validation.
        if (details != null) {
            BillingPrefs.getInstance().setJson(sku, details.purchaseInfo.responseData);
            BillingPrefs.getInstance().setSignature(sku, details.purchaseInfo.signature);
            AccountBusEvents.checkGoogleValidation(sku, details.purchaseInfo.signature, details.purchaseInfo.responseData);
        }
    }

    public static void handleOnBillingError(int errorCode, Throwable error) {
        Logger.error(TAG, "billing error " + errorCode, error);
    }

    public static void handleOnBillingInitialized() {
        Logger.debug(TAG, "billing initialized");
    }
}
