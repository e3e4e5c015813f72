/*
 * Shows the settings screen and routes its actions. onCreateView inflates the layout, caches its
 * views in an ItemHolder, configures the banner, registers click listeners and fills a short
 * version label. onClick matches the clicked id and then sends feedback, opens a policy page in
 * the in-app browser, shows a share chooser, starts a Facebook share, shares the app or opens
 * TestApiActivity. onAttach requires the host activity to implement Listener, which receives the
 * callback manager when a Facebook share starts. The fragment is subscribed to Bus from
 * onActivityCreated until onDestroyView, and its two handlers redraw the volume view or refresh
 * the banner title.
 */
package yoga.ui.fragment.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.activity.TestApiActivity;
import yoga.ui.widget.BannerLayout;
import yoga.ui.widget.VolumeView;
import yoga.util.IntentNavigator;
import yoga.util.ShareUtils;

/**
 * Implements BannerLayout.ActivityHost so that it can pass itself to the banner through
 * setContainer.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, BusMarker, BannerLayout.ActivityHost {
    private ItemHolder mItemHolder;
    /**
     * The host activity, cast in onAttach; it is used only to forward the Facebook share callback
     * manager.
     */
    private Listener mListener;

    /**
     * The contract the host activity must implement; onAttach throws if the host does not
     * implement it.
     */
    public interface Listener {
        void onStartSharingViaFacebook(CallbackManager shareDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings_phone, container, false);
        mItemHolder = new ItemHolder(v);

        mItemHolder.sendFeedback.setOnClickListener(this);

        // The banner gets this fragment as its host and a fixed type value, and then its title is
        // refreshed. onSubscribed refreshes the title again later.
        mItemHolder.bannerLayout.setContainer(this);
        mItemHolder.bannerLayout.setType(6);
        mItemHolder.bannerLayout.updateTitle();

        mItemHolder.sharingImage.setOnClickListener(this);
        mItemHolder.privacyPolicy.setOnClickListener(this);
        mItemHolder.termsAndConditions.setOnClickListener(this);
        mItemHolder.facebook.setOnClickListener(this);
        mItemHolder.twitter.setOnClickListener(this);
        // As on the About screen, the test row is hidden and unclickable outside debug builds.
        if (AppSettings.isDebug) {
            mItemHolder.test.setVisibility(View.VISIBLE);
            mItemHolder.test.setOnClickListener(this);
        } else
            mItemHolder.test.setVisibility(View.GONE);
        // Runs after the holder exists, because it writes into the version view.
        feelVersion();

        return v;
    }

    /**
     * Uses the same version logic as the About screen, but formats with settings_version_short.
     * Debug builds append " main" to the package versionName, other builds use
     * YogaApplication.getVersionName(), and a NameNotFoundException is only printed.
     */
    private void feelVersion() {
        try {
            if (AppSettings.isDebug) {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;

                mItemHolder.version.setText(getResources().getString(R.string.settings_version_short, version + " main"));
            } else {
                String version = YogaApplication.getVersionName();
                mItemHolder.version.setText(getResources().getString(R.string.settings_version_short, version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early at attach time. A host that does not implement Listener gets a
            // ClassCastException with a clearer message here, instead of failing later when a
            // Facebook share starts.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Listener.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unsubscribe in onDestroyView, so bus events reach the handlers below
        // only between activity creation and view destruction, while mItemHolder is set.
        Bus.subscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unSubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Redraws the volume view whenever an UPDATE_VOLUME event is posted; the event itself is not
     * read.
     */
    @BusEvent.Subscribe(type = "UPDATE_VOLUME")
    public void onUpdateVolume(BusEvent event) {

        mItemHolder.volumeView.invalidate();
    }

    /**
     * Refreshes the banner title when a SUBSCRIBED event is posted.
     */
    @BusEvent.Subscribe(type = "SUBSCRIBED")
    public void onSubscribed(BusEvent event) {
        mItemHolder.bannerLayout.updateTitle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mItemHolder.sendFeedback.getId()) {
            ShareUtils.sendFeedbackEmail(getActivity());
        } else if (v.getId() == mItemHolder.privacyPolicy.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), AppSettings.privacyUrl, R.string.in_app_browser_title_privacy_policy);
        } else if (v.getId() == mItemHolder.termsAndConditions.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), AppSettings.termsUrl, R.string.in_app_browser_title_terms_and_conditions);
        } else if (v.getId() == mItemHolder.sharingImage.getId()) {
            ShareUtils.showShareChooser(getActivity());
        } else if (v.getId() == mItemHolder.facebook.getId()) {
            // Requires the host to be a BaseFragmentActivity as well as a Listener, because its
            // callback is passed to ShareUtils. The anonymous listener hands the CallbackManager
            // it receives on to the host through mListener.
            ShareUtils.shareViaFacebook(getActivity(), ((BaseFragmentActivity) getActivity()).getCallback(), new ShareUtils.OnStartSharingListener() {
                @Override
                public void onStartSharing(CallbackManager shareDialog) {
                    mListener.onStartSharingViaFacebook(shareDialog);
                }
            });
        } else if (v.getId() == mItemHolder.twitter.getId()) {
            // The twitter row shares the app through ShareUtils.shareApp.
            ShareUtils.shareApp(getActivity());
        } else if (v.getId() == mItemHolder.test.getId()){
            Intent i = new Intent(getActivity(), TestApiActivity.class);
            getActivity().startActivity(i);
        }
    }

    /**
     * Caches the settings layout's views once. The privacy and terms entries are found by their
     * container ids and held as ViewGroups.
     */
    private class ItemHolder {
        public final View sendFeedback;
        public final BannerLayout bannerLayout;
        private final VolumeView volumeView;
        private final ViewGroup privacyPolicy;
        private final ViewGroup termsAndConditions;
        public final TextView version;
        public final View sharingImage;
        public final View facebook;
        public final View twitter;
        public final View test;

        public ItemHolder(View parent) {
            sendFeedback = parent.findViewById(R.id.send_feedback);
            bannerLayout = parent.findViewById(R.id.banner_layout);
            volumeView = parent.findViewById(R.id.volume_view);
            privacyPolicy = parent.findViewById(R.id.privacy_policy_container);
            termsAndConditions = parent.findViewById(R.id.terms_of_use_container);
            version = parent.findViewById(R.id.version);
            sharingImage = parent.findViewById(R.id.share_other);
            facebook = parent.findViewById(R.id.facebook);
            twitter = parent.findViewById(R.id.twitter);
            test = parent.findViewById(R.id.test);
        }
    }

}
