/*
 * Sends promo codes and promo subscription cancellations to the billing server and answers on the
 * bus under the same event names. A promo code the server accepts is stored as REF_CODE.
 * cancelPromoSubscription later sends that stored code together with the saved user id. Failures
 * in either handler are reported with an empty bundle and code -2.
 */
package yoga.processor;

import android.os.Bundle;
import android.text.TextUtils;

import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.billing.PromoCodeApi.PromoCodeRequest;
import com.renvanix.http.billing.PromoCodeApi.PromoCodeResponse;
import com.renvanix.http.billing.SubscriptionApi.CancelSubscriptionRequest;
import com.renvanix.http.billing.SubscriptionApi.CancelSubscriptionResponse;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import app.prefs.PrefsRegistry;
import app.prefs.GeneralPrefs;
import app.prefs.PromotionPrefs;
import yoga.util.Logger;

public class SubscriptionProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = SubscriptionProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    @Override
    public int getHandlerType() {
        return HandleProcessor.SUBSCRIPTION;
    }

    @BusEvent.SubscribeOn(type = "SEND_PROMO_COD")
    public void sendPromoCode(BusEvent requestEvent) {
        try {
            String promoCode = requestEvent.bundleInput.getString("promo_code");
            if (LOG) Logger.info(TAG, "Try send promo code: " + promoCode);

            PromoCodeRequest promoCodeRequest = new PromoCodeRequest(promoCode);
            PromoCodeResponse response = JsonHttpClient.getInstance().execute(promoCodeRequest);
            if (LOG) Logger.info(TAG, "send promo code: " + response.toString());

            Bundle result = new Bundle();
            // The code is saved only after the request returns without throwing, so a rejected
            // code leaves the previous REF_CODE in place.
            PrefsRegistry.promotion.edit().putString(PromotionPrefs.PromotionKey.REF_CODE, promoCode).apply();
            result.putString("promo_code", promoCode);
            // discount is a fraction, shown as a whole percentage
            String description = String.valueOf((int) (response.promoCode.discount * 100.0)) + "%";
            result.putString("description", description);
            Bus.sendResult(new BusEvent("SEND_PROMO_COD", result, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "send promo code: " + e.getMessage());
            Bus.sendResult(new BusEvent("SEND_PROMO_COD", new Bundle(),
                    -2));
        }
    }

    @BusEvent.SubscribeOn(type = "CANCEL_PROMO_SUBSCRIPTION")
    public void cancelPromoSubscription(BusEvent requestEvent) {
        try {
            String subscriptionId = requestEvent.bundleInput.getString("subscription_id");
            // The defaults are an empty ref code when no promo code was ever accepted and user id
            // 0 when none is stored, and both are sent as they are.
            String promoCode = PrefsRegistry.promotion.getString(PromotionPrefs.PromotionKey.REF_CODE, "");
            long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, 0L);
            // A null or empty subscription_id skips the request and sends no
            // CANCEL_PROMO_SUBSCRIPTION result at all.
            if (!TextUtils.isEmpty(subscriptionId)) {
                if (LOG) Logger.info(TAG, "Try send promo code: " + promoCode);

                CancelSubscriptionRequest cancelRequest =
                        new CancelSubscriptionRequest(userId, subscriptionId, promoCode);
                CancelSubscriptionResponse response = JsonHttpClient.getInstance().execute(cancelRequest);
                if (LOG) Logger.info(TAG, "send promo code: " + response.toString());

                Bundle result = new Bundle();
                // A completed cancel answers with an empty bundle and code -1, which differs from
                // the -2 used on failure.
                Bus.sendResult(new BusEvent("CANCEL_PROMO_SUBSCRIPTION", result,
                        -1));
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "send promo code: " + e.getMessage());
            Bus.sendResult(new BusEvent("CANCEL_PROMO_SUBSCRIPTION", new Bundle(),
                    -2));
        }
    }
}
