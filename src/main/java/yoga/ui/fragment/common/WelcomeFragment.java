/*
 * Builds a pager of welcome pages with an indicator attached to it. The fragment itself is the
 * adapter's listener, so the done and terms actions on the pages come back here. The agreement is
 * written before the main screen opens and this activity finishes.
 */
package yoga.ui.fragment.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.ui.adapter.WelcomePagerAdapter;
import yoga.ui.widget.ViewPagerIndicator;
import yoga.util.IntentNavigator;

/**
 * First-run pages. Checking "done" on the last page records that the terms are agreed, which
 * LaunchActivity reads to skip this screen from then on, and opens the main screen.
 */
public class WelcomeFragment extends Fragment implements WelcomePagerAdapter.WelcomeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome, container, false);
        ViewPager pager = root.findViewById(R.id.view_pager);
        pager.setAdapter(new WelcomePagerAdapter(getActivity(), this));
        ((ViewPagerIndicator) root.findViewById(R.id.pager_indicator)).setViewPager(pager);
        return root;
    }

    @Override
    public void onDoneClick(boolean isChecked) {
        // An unchecked done does nothing, so the user stays on the pages until they agree.
        if (isChecked) {
            PrefsRegistry.general.edit().put(GeneralPrefs.GeneralKey.TERMS_AND_CONDITIONS_AGREED, true).apply();
            IntentNavigator.openMain(getActivity());
            // Finishing removes the welcome screen, so going back from the main screen does not
            // return to it.
            getActivity().finish();
        }
    }

    @Override
    public void onTermsToUseClick() {
        // Opens the terms page in the app's own browser, with the title taken from the given
        // string resource.
        IntentNavigator.openInAppBrowserByResId(getActivity(), AppSettings.termsUrl,
                R.string.in_app_browser_title_terms_and_conditions);
    }
}
