/*
 * Mixed static senders: one turns an exception into a failure result for any event id, and the
 * rest post data-upgrade, reload, promotion, social-activity and promo-subscription requests on
 * the Bus with fixed Bundle keys.
 */
package yoga.util.bus;

import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;

public class MiscBus {
    /**
     * The caller's event id is reused, so listeners waiting on that event receive the failure; the
     * exception travels as a Serializable under "exception", with RESPONSE_FAILURE as the result
     * code.
     */
    public static void sendError(String eventId, Exception exception) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("exception", exception);

        // result code of an error event
        Bus.sendResult(new BusEvent(eventId, bundle, BusEvent.RESPONSE_FAILURE));
    }

    public static void sendUpgradeData() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("UPGRADE_DATA", bundle));
    }

    public static void sendReloadData() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("RELOAD_DATA", bundle));
    }

    public static void startPromotion() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("PROMOTION_START", bundle));
    }

    public static void getSocialActivity(int parentType, long parentId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("entity_type", parentType);
        bundle.putLong("entity_id", parentId);
        Bus.sendRequest(new BusEvent("GET_SOCIAL_ACTIVITY", bundle));
    }

    /**
     * Uses the same "entity_type" and "entity_id" keys as getSocialActivity, plus "activity_type"
     * for the kind of activity posted.
     */
    public static void postSocialActivity(int parentType, int activityType, long parentId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("entity_type", parentType);
        bundle.putLong("entity_id", parentId);
        bundle.putInt("activity_type", activityType);
        Bus.sendRequest(new BusEvent("POST_SOCIAL_ACTIVITY", bundle));
    }

    public static void cancelPromoSubscription(String skuId) {
        final Bundle bundle = new Bundle();
        bundle.putString("subscription_id", skuId);
        Bus.sendRequest(new BusEvent("CANCEL_PROMO_SUBSCRIPTION", bundle));
    }
}
