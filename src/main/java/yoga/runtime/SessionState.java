/*
 * Holds one process-wide set of session flags and ids. getInstance builds the single instance,
 * with a fresh TrackStateStore and TrackPlayerManager, the first time the holder class is loaded.
 * Most members are setters and getters over in-memory fields that last only as long as the
 * process. hasUserId and the promotion checks instead read stored preferences and the billing
 * state on every call. shouldShowPromoAlert combines isPromotionActive with the in-memory
 * alertPending flag, so setAlertPending must run before the alert can be shown.
 */
package yoga.runtime;

import yoga.config.AppSettings;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import app.prefs.PromotionPrefs.PromotionKey;
import yoga.util.LongArrays;
import yoga.util.Logger;
import yoga.util.TimedEntry;
import yoga.util.billing.BillingHelper;

public class SessionState {
    private static final String tag = SessionState.class.getSimpleName();
    private static final boolean debug = AppSettings.DEBUG;

    private TrackStateStore store;
    private TrackPlayerManager playerManager;

    /**
     * The four track ids hold the Java default 0 until clearIds or a setter runs, and clearIds
     * writes -1 to each, so a reader may see either 0 or -1 before any id has been set.
     */
    private long openedTrackId;
    private long sharedTrackId;
    private long downloadedTrackId;
    private long promotedTrackId;

    private boolean openMusicTabRequested;

    private boolean promoVisible;

    private boolean alertPending;

    /** is app opened from notification panel */
    private boolean openedFromPush;

    private TimedEntry promotion;

    /**
     * The value and the positionSet flag are kept separately so that hasPosition can tell "never
     * set" apart from any stored int, including 0 or -1. getPosition returns 0 before the first
     * setPosition and -1 after clearPosition.
     */
    private int position;

    private boolean positionSet = false;

    private String campaignName;

    protected SessionState(TrackStateStore store) {
        this.store = store;
        this.playerManager = new TrackPlayerManager();
    }

    public static SessionState getInstance() {
        return InstanceHolder.instance;
    }

    public TrackStateStore getStore() { return store; }

    public TrackPlayerManager getPlayerManager() { return playerManager; }

    /**
     * Resets all four track ids together; the store, the flags and the position are left as they
     * are.
     */
    public void clearIds() {

        if (debug) {
            Logger.debug(tag, "Clear opening sharing items");
        }

        openedTrackId = -1;
        sharedTrackId = -1;
        downloadedTrackId = -1;
        promotedTrackId = -1;
    }

    public void setOpenedTrackId(long openedTrackId) { this.openedTrackId = openedTrackId; }

    public void setSharedTrackId(long sharedTrackId) { this.sharedTrackId = sharedTrackId; }

    public void setDownloadedTrackId(long downloadedTrackId) { this.downloadedTrackId = downloadedTrackId; }

    public void setPromotedTrackId(long promotedTrackId) { this.promotedTrackId = promotedTrackId; }

    public long getOpenedTrackId() { return openedTrackId; }

    public long getSharedTrackId() { return sharedTrackId; }

    public long getDownloadedTrackId() { return downloadedTrackId; }

    public long getPromotedTrackId() { return promotedTrackId; }

    /**
     * A missing key reads as the default 0, so it counts the same as no user.
     */
    public boolean hasUserId() {
        return PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0) != 0;
    }

    public boolean isOpenMusicTabRequested() { return openMusicTabRequested; }

    public void resetOpenMusicTabRequest() { openMusicTabRequested = false; }

    public void requestOpenMusicTab() { openMusicTabRequested = true; }

    public boolean isPromoVisible() { return promoVisible; }

    public void showPromo() { promoVisible = true; }

    public void hidePromo() { promoVisible = false; }

    public void setAlertPending() { alertPending = true; }

    public void clearAlertPending() { alertPending = false; }

    public void setCampaignName(String campaignName) { this.campaignName = campaignName; }

    public String getCampaignName() { return campaignName; }

    /**
     * Active means all of these hold: no subscription, a positive DISCOUNT_ID, the id not listed
     * in USER_END_PROMOTION_IDS unless REUSE_DISCOUNT is set, and the current time inside the date
     * window. For example, DISCOUNT_ID 7 with ended ids {3, 7} and reuse false returns false,
     * while reuse true goes on to the date check.
     */
    public boolean isPromotionActive() {

        if (BillingHelper.hasSubscription()) {

            if (debug) {
                Logger.debug(tag, "User have subscription he can not take part in promotion");
            }

            return false;
        } else {

            long discountId = PrefsRegistry.promotion.getLong(PromotionKey.DISCOUNT_ID, 0);

            if (discountId <= 0) {
                // invalid discount
                return false;
            }

            boolean canReuseDiscount = PrefsRegistry.promotion.getBoolean(PromotionKey.REUSE_DISCOUNT,
                    false);

            long[] endPromotionIds = PrefsRegistry.promotion.getLongArray(PromotionKey.USER_END_PROMOTION_IDS,
                    new long[]{});


            if (debug) {
                Logger.debug(tag, "User take part in " + LongArrays.toDebugString(endPromotionIds));
            }

            if (LongArrays.contains(endPromotionIds, discountId) && !canReuseDiscount) {
                return false;
            }

            // Missing dates default to 0, and an end date of 0 is never later than now, so a
            // promotion with no stored end date is never active.
            long discountStartDate = PrefsRegistry.promotion.getLong(PromotionKey.START_DISCOUNT_DATE, 0);
            long discountEndDate = PrefsRegistry.promotion.getLong(PromotionKey.END_DISCOUNT_DATE, 0);
            long now = System.currentTimeMillis();

            // Both bounds are exclusive, so a time exactly equal to the start or the end gives
            // false.
            return discountStartDate < now && discountEndDate > now;
        }
    }

    /**
     * Returns true only when there is no subscription, isPromotionActive is true,
     * SHOW_DISCOUNT_ALERT_DIALOG is set (a missing key counts as true), CURRENT_DISCOUNT_ID is not
     * positive, and alertPending is set. Reading the flag here does not clear it;
     * clearAlertPending has to be called separately.
     */
    public boolean shouldShowPromoAlert() {

        boolean showAlert = false;

        if (BillingHelper.hasSubscription()) {

            if (debug) {
                Logger.debug(tag, "User have subscription we do not have to show promo");
            }

        } else {

            boolean showAlertDialog = PrefsRegistry.promotion.getBoolean(PromotionKey.SHOW_DISCOUNT_ALERT_DIALOG, true);

            if (isPromotionActive() && showAlertDialog) {

                long currentDiscountId = PrefsRegistry.promotion.getLong(PromotionKey.CURRENT_DISCOUNT_ID, 0);

                if (debug) {
                    Logger.debug(tag, "Current discount Id=" + currentDiscountId);
                }

                if (currentDiscountId <= 0) {

                    if (alertPending) {
                        showAlert = true;
                    }
                }
            }
        }

        return showAlert;
    }

    public void setPromotion(TimedEntry promotion) { this.promotion = promotion; }

    public TimedEntry getPromotion() { return promotion; }

    public void setOpenedFromPush(boolean openedFromPush) {

        if (debug) {
            Logger.debug(tag, "setOpenedFromPush=" + openedFromPush);
        }

        this.openedFromPush = openedFromPush;
    }

    public boolean isOpenedFromPush() {

        if (debug) {
            Logger.debug(tag, "isOpenedFromPush=" + openedFromPush);
        }

        return openedFromPush;
    }

    public boolean hasPosition() { return positionSet; }

    /**
     * Setting positionSet along with the value makes hasPosition report true even when the
     * position is 0.
     */
    public void setPosition(int position) {
        this.position = position;
        positionSet = true;
    }

    public int getPosition() { return position; }

    public void clearPosition() {
        this.position = -1;
        this.positionSet = false;
    }

    public boolean isSmartDownloadEnabled() {

        return PrefsRegistry.general.getBoolean(GeneralKey.SMART_DOWNLOAD, false);
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM initializes this nested class, and so creates the instance, on
         * first access from getInstance, and class initialization runs only once.
         */
        private static SessionState instance = new SessionState(new TrackStateStore());
    }
}
