/*
 * Shows the outcome of a discount: type 2 thanks the user and starts the promotion, and type 3
 * says the discount has finished. setType stores the type, updates the text and, for type 2,
 * writes the promotion window to preferences and then notifies the bus. configType runs from both
 * onCreateView and setType, so the text is right whichever of them runs first. The OK button
 * closes the host activity.
 */
package yoga.ui.fragment.discount;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import app.prefs.PrefsRegistry;
import app.prefs.PromotionPrefs;
import yoga.ui.widget.CustomTextView;
import yoga.util.Logger;
import yoga.util.bus.MiscBus;

/**
 * A {@link Fragment} encapsulating ui when billing purchase and when finish
 * discount.
 *
 */
public class DiscountSuccessFinishedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DiscountSuccessFinishedFragment.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;

    private ItemHolder mItemHolder;
    /**
     * Only 2 and 3 change anything; the default 0 leaves the layout's own text.
     */
    private int type;

    public DiscountSuccessFinishedFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_discount_success, viewGroup, false);

        mItemHolder = new ItemHolder(rootView);

        mItemHolder.ok.setOnClickListener(this);
        // Covers a setType call that came before the view existed, when configType had nothing to
        // update.
        configType();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mItemHolder.ok.getId()) {
            if (type == 2) {
            } else if (type != 3) {
            }
            // The activity closes for every type.
            getActivity().finish();
        }
    }

    public void setType(int type) {
        this.type = type;
        configType();

        // Only type 2 starts a promotion; type 3 just changes the text.
        if (type == 2) {
            long discountId = PrefsRegistry.promotion.getLong(PromotionPrefs.PromotionKey.DISCOUNT_ID, 0L);
            long duration;
            // In debug builds the window is 2 minutes (120,000 ms).
            if (AppSettings.isDebug) {
                duration = 2 * 60 * 1000;// 2 min
            } else {
                // promotion duration is stored in days
                duration = PrefsRegistry.promotion.getInt(PromotionPrefs.PromotionKey.DURATION_DISCOUNT_PROMOTION, 0) * 24L * 60 * 60 * 1000;
            }

            if (LOG) {
                Logger.debug(TAG, "Start promotion from " + System.currentTimeMillis() + " to " + (System.currentTimeMillis() + duration));
            }
            // Marks the promotion's discount id as the current one, stops the discount alert
            // dialog, and stores start and end times in epoch milliseconds.
            PrefsRegistry.promotion.edit()
                    .put(PromotionPrefs.PromotionKey.SHOW_DISCOUNT_ALERT_DIALOG, false)
                    .put(PromotionPrefs.PromotionKey.CURRENT_DISCOUNT_ID, discountId)
                    .put(PromotionPrefs.PromotionKey.START_PROMOTION, System.currentTimeMillis())
                    .put(PromotionPrefs.PromotionKey.END_PROMOTION, duration + System.currentTimeMillis()).apply();

            if (LOG) {
                Logger.debug(TAG, "Start promotion " + discountId);
            }
            // Preferences are saved first, then the promotion start and an UPDATE_USER request
            // with an empty Bundle go out on the bus.
            MiscBus.startPromotion();
            Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
        }
    }

    /**
     * Does nothing until the view exists; type 2 sets only the description, keeping the layout's
     * title, and passes the day count as a string format argument.
     */
    private void configType() {
        if (mItemHolder != null) {
            if (type == 3) {
                mItemHolder.title.setText(R.string.discount_finish_title);
                mItemHolder.description.setText(R.string.discount_finished_description);
            } else if (type == 2) {
                int duration = PrefsRegistry.promotion.getInt(PromotionPrefs.PromotionKey.DURATION_DISCOUNT_PROMOTION, 0);
                mItemHolder.description.setText(getString(R.string.discount_thank_you_description, String.valueOf(duration)));
            }
        }
    }

    private class ItemHolder {

        private CustomTextView title;
        private View ok;
        private CustomTextView description;

        public ItemHolder(View root) {
            this.ok = root.findViewById(R.id.discount_ok);
            this.title = root.findViewById(R.id.thank_you);
            this.description = root.findViewById(R.id.thank_you_description);

        }

    }

}
