/*
 * Every check reduces to isOwned on one product id, and any owned subscription id unlocks all
 * products. Purchase answers come in through updatePurchase and the flags in BillingPrefs, after
 * which sendBundleUpdates tells the lists to redraw. checkBundle and isLevelProduct walk the level
 * table from LevelDao to decide when to offer the all-levels package.
 */
package yoga.util.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.prefs.BillingPrefs;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.data.database.query.LevelDao;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.ui.dialog.LevelsBundleDialog;
import yoga.util.bus.MusicBus;

/**
 * What the user owns, read from BillingPrefs, where the store's answers are recorded: a product
 * counts only once a store answer recorded it as bought, and no longer once the server has
 * rejected its receipt. A subscription owns every product.
 */
public class BillingHelper {

    /**
     * Owning any one of these unlocks every product through isUnlocked.
     */
    private static final String[] SUBSCRIPTIONS = {
            "iap.subscription.1month",
            "iap.subscription.1year",
            "iap.subscription.lifetime",
            "com.marqode.yoga.studio.phone.iap.subscription.1month.d20",
            "com.marqode.yoga.studio.phone.iap.subscription.1year.d20",
            "com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20"};

    private static final String ALL_LEVELS_PACKAGE = "com.marqode.yogaplus.alllevels";

    /**
     * An empty or null id is never owned. Otherwise the bought flag must be set and the server
     * check must be either not yet made or successful. So bought and unchecked gives true, bought
     * and checked with success gives true, and bought and checked without success gives false.
     */
    private static boolean isOwned(String sku) {
        BillingPrefs prefs = BillingPrefs.getInstance();
        return !TextUtils.isEmpty(sku) && prefs.isBought(sku)
                && (!prefs.isCheckedOnServer(sku) || prefs.isSuccessOnServer(sku));
    }

    /**
     * The subscription list is scanned before the product itself.
     */
    private static boolean isUnlocked(String sku) {
        return hasSubscription() || isOwned(sku);
    }

    public static boolean hasSubscription() {
        for (String sku : SUBSCRIPTIONS) {
            if (isOwned(sku)) {
                return true;
            }
        }
        return false;
    }

    // The canPurchase* checks answer "owned": their callers unlock the item when they are true.
    public static boolean canPurchaseCourses(String sku) {
        return isUnlocked(sku);
    }

    public static boolean canPurchaseClasses(String sku) {
        return isUnlocked(sku);
    }

    public static boolean canPurchaseLevels(String sku) {
        return isUnlocked(sku);
    }

    public static boolean canPurchaseCameras(String sku) {
        return isUnlocked(sku);
    }

    public static boolean isMusicUnlocked(String sku) {
        return isUnlocked(sku);
    }

    /**
     * Records the store's answer for a product; music and courses bought with it are updated.
     */
    public static void updatePurchase(String sku, boolean bought) {
        BillingPrefs.getInstance().setBought(sku, bought);
        // A false answer only clears the flag; the music update runs only for a purchase.
        if (bought) {
            MusicBus.handleMusicPurchase(sku, true);
        }
    }

    /**
     * Tells the lists whose locks and banners depend on purchases to reload.
     */
    public static void sendBundleUpdates() {
        // Each event carries an empty Bundle and a success response, so receivers learn only that
        // they should reload.
        for (String type : new String[]{"UPDATE_GOALS", "UPDATE_PRACTICES", "POSES_UPDATED", "UPDATE_ALBUMS", "UPDATE_TRACKS"}) {
            Bus.sendResult(new BusEvent(type, new Bundle(), BusEvent.RESPONSE_SUCCESS));
        }
    }

    public static boolean isDiscountSubscription(String sku) {
        // True only for ids with the .d20 suffix, as the last three subscription ids have. A null
        // id gives false.
        return sku != null && sku.endsWith(".d20");
    }

    public static boolean isLevelProduct(String sku) {
        // Reads every level from the database on each call. An empty or null sku matches none.
        for (LevelEntity level : new LevelDao().queryAll()) {
            if (!TextUtils.isEmpty(sku) && sku.equals(level.getIapId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the package that holds all levels.
     */
    public static void showLevelsBundleDialog(Activity activity) {
        LevelsBundleDialog dialog = new LevelsBundleDialog(activity);
        dialog.addLevel(ALL_LEVELS_PACKAGE);
        dialog.show();
    }

    /**
     * Offers the all-levels package to a user who owns some paid levels but not all of them.
     */
    public static void checkBundle(Activity activity) {
        boolean someOwned = false;
        boolean allOwned = true;
        for (LevelEntity level : new LevelDao().queryAll()) {
            // Levels without a product id are free and count neither way.
            if (!TextUtils.isEmpty(level.getIapId())) {
                if (canPurchaseLevels(level.getIapId())) {
                    someOwned = true;
                } else {
                    allOwned = false;
                }
            }
        }
        // With three paid levels of which one is owned, someOwned is true and allOwned is false,
        // so the dialog shows. With none or all of them owned it does not show, and a subscription
        // owns all of them.
        if (someOwned && !allOwned) {
            showLevelsBundleDialog(activity);
        }
    }

    /**
     * Amazon when the Amazon Appstore installed the app, else Google Play.
     */
    public static BillingServiceType getBillingServiceType(Context context) {
        // A null installer name also falls through to GOOGLE.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.amazon.venezia".equals(installer) ? BillingServiceType.AMAZON : BillingServiceType.GOOGLE;
    }
}
