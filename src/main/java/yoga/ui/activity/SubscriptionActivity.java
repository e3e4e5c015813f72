/*
 * Shows the subscription layout and passes the fragment's buy and subscribe callbacks to the base
 * purchase and subscription flows. Tapping the root view closes the screen. Tablets are locked to
 * landscape, and phones are locked to whichever orientation they have at launch.
 */
package yoga.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.marqode.yogaplus.R;

import yoga.ui.fragment.common.SubscriptionFragment;
import yoga.util.IntentNavigator;
import yoga.util.analytics.EventTracker;

public class SubscriptionActivity extends BaseFragmentActivity
        implements SubscriptionFragment.Listener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!IntentNavigator.isTablet) {
            // A phone keeps the orientation it has when the screen opens; any orientation other
            // than portrait falls into the landscape branch.
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // The root view is null-checked before the listener that closes the screen on a tap is
        // attached.
        View v = findViewById(R.id.root);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        EventTracker.getInstance().openScreen("Subscription");
    }

    @Override
    public void onBuy(String inAppItem) {
        // One-time purchases and subscriptions use separate base-class flows.
        startMakePurchase(inAppItem, false);
    }

    @Override
    public void onSubscribe(String inAppItem) {
        startMakeSubscription(inAppItem);
    }

    @Override
    protected boolean isBillingEnabled() {
        return true;
    }
}
