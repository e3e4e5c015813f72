/*
 * Subscription screen offering monthly, yearly and lifetime purchases, with prices read from
 * BillingPrefs and a promo code field. The host activity must implement Listener, which receives
 * the chosen SKU: onSubscribe for month and year, onBuy for lifetime. A promo code goes out as a
 * SEND_PROMO_COD Bus request, and the reply arrives under the same type while the fragment is
 * subscribed between onStart and onStop. A successful reply sets mDiscount20, which switches the
 * shown prices and later purchase clicks to the .d20 product ids. A SUBSCRIBED event closes the
 * screen once a subscription exists.
 */
package yoga.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import app.prefs.BillingPrefs;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.widget.base.BaseRelativeLayout;
import yoga.ui.widget.base.BaseScrollView;
import yoga.util.FocusNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.billing.BillingHelper;

public class SubscriptionFragment extends Fragment implements View.OnClickListener, BusMarker {

    private Listener mListener;
    private ViewHolder mViewHolder;
    /**
     * Set by a successful promo reply and kept across recreation; on each purchase click it
     * chooses between the standard and .d20 product ids.
     */
    private boolean mDiscount20;
    /**
     * A single dialog reused for both promo outcomes, created on the first reply.
     */
    private ConfirmDialog alertDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subscription, container, false);
        mViewHolder = new ViewHolder(root);

        // Touching the header or the scroll area hides the keyboard.
        mViewHolder.header.setHideKeyPadOnTouch(true);
        mViewHolder.scrollView.setHideKeyPadOnTouch(true);

        mViewHolder.close.setOnClickListener(this);

        mViewHolder.month.setOnClickListener(this);
        mViewHolder.year.setOnClickListener(this);
        mViewHolder.forever.setOnClickListener(this);

        // Each price is written only when above 0; otherwise the layout's own text stays. Prices
        // get two decimals in the default locale, and the currency is appended with no space.
        if (BillingPrefs.getInstance().getPrice("iap.subscription.1month") > 0) {
            mViewHolder.monthPrice.setText(
                    String.format("%.2f", BillingPrefs.getInstance().getPrice("iap.subscription.1month")) +
                            BillingPrefs.getInstance().getCurrency("iap.subscription.1month"));
        }

        if (BillingPrefs.getInstance().getPrice("iap.subscription.1year") > 0) {
            // The yearly price is shown as a monthly figure. A yearly price of 59.99 gives 59.99 /
            // 12 = 4.999..., printed as "5.00" before the currency, while the full 59.99 goes into
            // the charges text.
            float pricePerMonth = (float) BillingPrefs.getInstance().getPrice("iap.subscription.1year") / 12;
            mViewHolder.yearPrice.setText(String.format("%.2f", pricePerMonth) +
                    BillingPrefs.getInstance().getCurrency("iap.subscription.1year"));

            mViewHolder.yearPriceTotal.setText(getResources().getString(R.string.subscribe_year_charges_text,
                    String.format("%.2f", BillingPrefs.getInstance().getPrice("iap.subscription.1year")) + BillingPrefs.getInstance().getCurrency("iap.subscription.1year")
            ));
        }

        if (BillingPrefs.getInstance().getPrice("iap.subscription.lifetime") > 0) {
            mViewHolder.foreverPrice.setText(String.format("%.2f", BillingPrefs.getInstance().getPrice("iap.subscription.lifetime")) +
                    BillingPrefs.getInstance().getCurrency("iap.subscription.lifetime"));
        }

        // Apply starts dimmed and disabled; the watcher below enables it only at exactly 6
        // characters.
        mViewHolder.apply.setAlpha(0.5f);
        mViewHolder.apply.setEnabled(false);

        mViewHolder.promoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is the only check: any 6 characters, such as "ABC123", enable Apply, and
                // 5 or 7 disable it again.
                if (editable.toString().length() == 6) {
                    mViewHolder.apply.setAlpha(1f);
                    mViewHolder.apply.setEnabled(true);
                } else {
                    mViewHolder.apply.setAlpha(0.5f);
                    mViewHolder.apply.setEnabled(false);
                }
            }
        });

        // The keyboard's submit action applies the same 6-character rule, showing a toast instead
        // of relying on a disabled button.
        new FocusNavigator(mViewHolder.promoText)
                .setSubmitListener(new FocusNavigator.KeyboardSubmitListener() {
                    @Override
                    public void onKeyboardActionSubmit(TextView v, int actionId, KeyEvent event) {
                        if (mViewHolder.promoText.getText().toString().length() == 6) {
                            sendPromoCode();
                        } else {
                            Toast.makeText(getActivity(), R.string.invalid_referral_code, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        mViewHolder.apply.setOnClickListener(this);

        // Giving focus to the title keeps it off the promo field when the screen opens.
        mViewHolder.title.setFocusableInTouchMode(true);
        mViewHolder.title.requestFocus();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement Listener fails here with a clearer message, before any
        // click can use it.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException msg) {
            throw new ClassCastException("Activity must implement Listener.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events reach this fragment only between onStart and onStop, so a promo reply
        // arriving while stopped is not handled here.
        Bus.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Bus.unSubscribe(this);
    }

    @BusEvent.Subscribe(type = "SUBSCRIBED")
    public void onSubscribed(BusEvent event) {
        // The event alone is not enough; the screen closes only if BillingHelper reports a
        // subscription.
        if (BillingHelper.hasSubscription()) {
            getActivity().finish();
        }
    }

    @BusEvent.Subscribe(type = "SEND_PROMO_COD")
    public void onSendPromoCod(BusEvent event) {
        // RESULT_OK means the code was accepted, so prices switch to the .d20 products and the
        // flag makes later clicks use them. A result code of -2 shows the wrong-code alert, and
        // any other code is ignored.
        if (event.resultCode == Activity.RESULT_OK) {
            invalidatePricesToD20();
            mDiscount20 = true;

            // A dialog left from an earlier reply is dismissed and reused with new text; otherwise
            // a new one is created.
            if (alertDialogFragment != null)
                alertDialogFragment.dismiss();
            else
                alertDialogFragment = new ConfirmDialog();

            // The reply bundle supplies the accepted code and a description, and both are inserted
            // into the success message.
            String promoCode = event.bundleOutput.getString("promo_code");
            String discount = event.bundleOutput.getString("description");

            alertDialogFragment.setTitle(getString(R.string.congratulation));
            alertDialogFragment.setMessage(getString(R.string.success_promo_code, promoCode, discount));
            alertDialogFragment.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogFragment.show(getFragmentManager(), null);

        } else if (event.resultCode == -2) {
            if (alertDialogFragment != null)
                alertDialogFragment.dismiss();
            else
                alertDialogFragment = new ConfirmDialog();

            alertDialogFragment.setTitle(getString(R.string.alert));
            alertDialogFragment.setMessage(getString(R.string.wrong_promo_code));
            alertDialogFragment.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogFragment.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag so that purchase clicks after recreation still use the .d20
            // product ids.
            mDiscount20 = savedInstanceState.getBoolean("discount_type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("discount_type", mDiscount20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mViewHolder.close.getId()) {
            getActivity().finish();
        } else if (v.getId() == mViewHolder.month.getId()) {
            // Clicks are dropped while no listener is attached.
            if (mListener != null) {
                mListener.onSubscribe(mDiscount20 ? "com.marqode.yoga.studio.phone.iap.subscription.1month.d20"
                        : "iap.subscription.1month");
            }
        } else if (v.getId() == mViewHolder.year.getId()) {
            if (mListener != null) {
                mListener.onSubscribe(mDiscount20 ? "com.marqode.yoga.studio.phone.iap.subscription.1year.d20"
                        : "iap.subscription.1year");
            }
        } else if (v.getId() == mViewHolder.forever.getId()) {
            if (mListener != null) {
                mListener.onBuy(mDiscount20 ? "com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20"
                        : "iap.subscription.lifetime");
            }
        } else if (v.getId() == mViewHolder.apply.getId()) {
            // No length check here, because Apply is only enabled at 6 characters.
            sendPromoCode();
        }
    }

    private void sendPromoCode() {
        // The keyboard is hidden before sending. The raw text goes out under "promo_code", and the
        // answer comes back through onSendPromoCod.
        KeyboardUtils.hideKeyboardForActivity(getActivity());

        Bundle bundle = new Bundle();
        bundle.putString("promo_code", mViewHolder.promoText.getText().toString());
        Bus.sendRequest(new BusEvent("SEND_PROMO_COD", bundle));
    }

    /**
     * Repeats the price display from onCreateView for the .d20 product ids, with the same above-0
     * guard and yearly-to-monthly division. A missing discounted price leaves the standard price
     * showing.
     */
    private void invalidatePricesToD20(){
        if (BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.1month.d20") > 0) {
            mViewHolder.monthPrice.setText(
                    String.format("%.2f", BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.1month.d20")) +
                            BillingPrefs.getInstance().getCurrency("com.marqode.yoga.studio.phone.iap.subscription.1month.d20"));
        }

        if (BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.1year.d20") > 0) {
            float pricePerMonth = (float) BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.1year.d20") / 12;
            mViewHolder.yearPrice.setText(String.format("%.2f", pricePerMonth) +
                    BillingPrefs.getInstance().getCurrency("com.marqode.yoga.studio.phone.iap.subscription.1year.d20"));

            mViewHolder.yearPriceTotal.setText(getResources().getString(R.string.subscribe_year_charges_text,
                    String.format("%.2f", BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.1year.d20")) + BillingPrefs.getInstance().getCurrency("com.marqode.yoga.studio.phone.iap.subscription.1year.d20")
            ));
        }

        if (BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20") > 0) {
            mViewHolder.foreverPrice.setText(String.format("%.2f", BillingPrefs.getInstance().getPrice("com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20")) +
                    BillingPrefs.getInstance().getCurrency("com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20"));
        }
    }

    /**
     * Implemented by the host activity; receives the product id to buy, already switched to the
     * .d20 variant after an accepted promo code.
     */
    public interface Listener {
        void onSubscribe(String sku);

        void onBuy(String sku);
    }

    /**
     * Looks up every view once from the inflated layout.
     */
    private class ViewHolder {

        final BaseRelativeLayout header;
        final BaseScrollView scrollView;

        final View close;

        final View month;
        final View year;
        final View forever;

        final TextView monthPrice;
        final TextView yearPrice;
        final TextView yearPriceTotal;
        final TextView foreverPrice;
        final TextView title;

        final EditText promoText;
        final View apply;

        public ViewHolder(View root) {
            header = root.findViewById(R.id.header);
            scrollView = root.findViewById(R.id.scroll_view);
            close = root.findViewById(R.id.close);
            month = root.findViewById(R.id.month);
            year = root.findViewById(R.id.year);
            forever = root.findViewById(R.id.forever);
            monthPrice = root.findViewById(R.id.subs_month_price);
            yearPrice = root.findViewById(R.id.subs_year_price);
            yearPriceTotal = root.findViewById(R.id.subs_year_price_total);
            foreverPrice = root.findViewById(R.id.subs_forever_price);
            title = root.findViewById(R.id.title);
            promoText = root.findViewById(R.id.promo_cod);
            apply = root.findViewById(R.id.apply_promo_cod);
        }
    }
}
