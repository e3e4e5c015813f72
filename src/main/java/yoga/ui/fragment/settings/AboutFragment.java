/*
 * Shows the About screen. onCreateView inflates the layout, caches its views in an ItemHolder,
 * makes the fragment the click listener for each row and fills in the version text. onClick then
 * matches the clicked view's id against the holder's views and either opens the matching address
 * in the in-app browser through IntentNavigator or starts TestApiActivity. The holder is the only
 * state these methods share, and it is set in onCreateView, so feelVersion and onClick depend on
 * the view having been created. The test row is shown and clickable only when AppSettings.isDebug
 * is true.
 */
package yoga.ui.fragment.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.ui.activity.TestApiActivity;
import yoga.ui.fragment.BaseToolbarFragment;
import yoga.ui.widget.CustomTextView;
import yoga.util.IntentNavigator;

public class AboutFragment extends BaseToolbarFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView and read by feelVersion and onClick; it is null until the view is
     * first created.
     */
    private ItemHolder mItemHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_about_phone, container, false);
        mItemHolder = new ItemHolder(v);

        mItemHolder.facebook.setOnClickListener(this);
        mItemHolder.twitter.setOnClickListener(this);
        mItemHolder.siteUrl.setOnClickListener(this);
        mItemHolder.privacyPolicy.setOnClickListener(this);
        mItemHolder.termsAndConditions.setOnClickListener(this);
        // In release builds the test row is hidden and gets no click listener, so the
        // TestApiActivity branch in onClick cannot fire from it.
        if (AppSettings.isDebug) {
            mItemHolder.test.setVisibility(View.VISIBLE);
            mItemHolder.test.setOnClickListener(this);
        } else
            mItemHolder.test.setVisibility(View.GONE);
        // Must run after mItemHolder is assigned, because it writes into the holder's version
        // view.
        feelVersion();

        return v;
    }

    /**
     * Fills the version label through the settings_version format string. Debug builds read
     * versionName from the package manager and append " main", so a versionName of 2.3 is
     * formatted as "2.3 main". Other builds use YogaApplication.getVersionName() unchanged. If the
     * package lookup throws NameNotFoundException, the stack trace is printed and the label keeps
     * its layout text.
     */
    private void feelVersion() {
        try {
            if (AppSettings.isDebug) {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;

                mItemHolder.version.setText(getResources().getString(R.string.settings_version, version + " main"));
            } else {
                String version = YogaApplication.getVersionName();
                mItemHolder.version.setText(getResources().getString(R.string.settings_version, version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with one holder view's id in turn. The first match
        // wins, and a click whose id matches none of them does nothing.
        if (v.getId() == mItemHolder.facebook.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), "https://www.facebook.com/sampleprofile", R.string.in_app_browser_title_facebook);
        } else if (v.getId() == mItemHolder.twitter.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), "https://twitter.com/sampleprofile", R.string.in_app_browser_title_twitter);
        } else if (v.getId() == mItemHolder.siteUrl.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), "http://www.sampleprofile.example", R.string.in_app_browser_title_site);
        } else if (v.getId() == mItemHolder.privacyPolicy.getId()) {
            // The privacy and terms addresses come from AppSettings, while the social and site
            // rows above use fixed addresses.
            IntentNavigator.openInAppBrowserByResId(getActivity(), AppSettings.privacyUrl, R.string.in_app_browser_title_privacy_policy);
        } else if (v.getId() == mItemHolder.termsAndConditions.getId()) {
            IntentNavigator.openInAppBrowserByResId(getActivity(), AppSettings.termsUrl, R.string.in_app_browser_title_terms_and_conditions);
        } else if (v.getId() == mItemHolder.test.getId()){
            Intent i = new Intent(getActivity(), TestApiActivity.class);
            getActivity().startActivity(i);
        }
    }

    /**
     * Looks up the About layout's views once, so click dispatch and version filling reuse the same
     * references instead of searching the view tree again.
     */
    private class ItemHolder {
        public final CustomTextView version;
        public final CustomTextView siteUrl;
        public final View facebook;
        public final View twitter;
        public final View privacyPolicy;
        public final View termsAndConditions;
        public final View test;

        public ItemHolder(View parent) {
            version = parent.findViewById(R.id.version);
            siteUrl = parent.findViewById(R.id.site);
            facebook = parent.findViewById(R.id.facebook);
            twitter = parent.findViewById(R.id.twitter);
            privacyPolicy = parent.findViewById(R.id.privacy_policy);
            termsAndConditions = parent.findViewById(R.id.terms_and_conditions);
            test = parent.findViewById(R.id.test);
        }
    }
}
