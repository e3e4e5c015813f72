/*
 * Shows a special-offer screen whose title includes the promotion length read from preferences.
 * Buttons share the app through Facebook, a general share action or shareToVK, close the screen,
 * or close it and stop the discount alert. The host activity must implement Listener, which
 * onAttach enforces, and must be a BaseFragmentActivity, because the Facebook share asks it for
 * its CallbackManager.
 */
package yoga.ui.fragment.discount;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import app.prefs.PrefsRegistry;
import app.prefs.PromotionPrefs;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.widget.CustomTextView;
import yoga.util.ShareUtils;

/**
 * A {@link Fragment} encapsulating ui when display special offer of the app.
 *
 */
public class DiscountWelcomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Lets the host receive the Facebook CallbackManager once sharing starts.
     */
    public static interface Listener {

        public void onStartSharingViaFacebook(CallbackManager session);
    }

    private ItemHolder mItemHolder;
    private Listener mListener;

    public DiscountWelcomeFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_discount_welcome, viewGroup, false);

        mItemHolder = new ItemHolder(rootView);

        // Duration is in days, defaults to 0, and is passed to the title string as an integer
        // format argument.
        int duration = PrefsRegistry.promotion.getInt(PromotionPrefs.PromotionKey.DURATION_DISCOUNT_PROMOTION, 0);
        mItemHolder.title.setText(getString(R.string.discount_title, duration));
        mItemHolder.facebook.setOnClickListener(this);
        mItemHolder.twitter.setOnClickListener(this);
        mItemHolder.ok.setOnClickListener(this);
        mItemHolder.doNotShowAgain.setOnClickListener(this);
        mItemHolder.vk.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mItemHolder.facebook.getId()) {
            // The host's callback manager is handed to ShareUtils, and when sharing starts the
            // session it reports is passed on to the Listener set in onAttach.
            ShareUtils.shareViaFacebook(getActivity(), ((BaseFragmentActivity) getActivity()).getCallback(), new ShareUtils.OnStartSharingListener() {

                @Override
                public void onStartSharing(CallbackManager session) {
                    mListener.onStartSharingViaFacebook(session);
                }
            });
        } else if (view.getId() == mItemHolder.twitter.getId()) {
            // The twitter view triggers the general app share, not a call for a specific service.
            ShareUtils.shareApp(getActivity());
        } else if (view.getId() == mItemHolder.ok.getId()) {
            // OK closes the screen without changing preferences.
            getActivity().finish();
        } else if (view.getId() == mItemHolder.vk.getId()) {
            ShareUtils.shareToVK(getActivity());
        } else if (view.getId() == mItemHolder.doNotShowAgain.getId()) {
            // Turns the discount alert off before closing, so this button differs from OK.
            PrefsRegistry.promotion.edit().put(PromotionPrefs.PromotionKey.SHOW_DISCOUNT_ALERT_DIALOG, false).apply();
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener fails here, with a clearer message, before
            // any click can use mListener.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Listener.");
        }
    }

    /**
     * Looks up each button and text view once per inflated layout.
     */
    private class ItemHolder {

        private CustomTextView title;
        private CustomTextView description;
        private View facebook;
        private View twitter;
        private View ok;
        private View vk;
        private View doNotShowAgain;

        public ItemHolder(View root) {
            this.title = root.findViewById(R.id.discount_title);
            this.description = root.findViewById(R.id.discount_description);
            this.facebook = root.findViewById(R.id.discount_facebook);
            this.twitter = root.findViewById(R.id.discount_twitter);
            this.ok = root.findViewById(R.id.discount_ok);
            this.vk = root.findViewById(R.id.vk_sharing);
            this.doNotShowAgain = root.findViewById(R.id.discount_do_not_show_again);
        }
    }
}
