/*
 * Builds a two-tab screen for creating a practice: two clickable tab headers sit above a two-page
 * ViewPager fed by SlideFragmentsAdapter. Tab changes come from header clicks, page swipes and
 * state restore in onActivityCreated, and all of them go through openTab. openTab records
 * mCurrentTab, highlights the matching header and label, moves the pager, then forwards to the tab
 * fragment now shown. mCurrentTab is written to the saved-state Bundle so the chosen tab survives
 * recreation. checkBanner and onPageShow pass through to the shown tab fragment once the adapter
 * exists.
 */
package yoga.ui.fragment.create;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

/**
 * A {@link Fragment} encapsulating all ui for create new practice.
 *
 */
public class CreateFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab indices are also pager positions: openTab passes the index straight to setCurrentItem,
     * and the adapter maps position 0 to the custom fragment and 1 to the shared one.
     */
    public static final int TAB_CUSTOM = 0;
    public static final int TAB_SHARED = 1;

    /**
     * Bundle key written by onSaveInstanceState and read by onActivityCreated.
     */
    private static final String EXT_CURRENT_TAB = "current_tab";

    private ItemHolder mItemHolder;
    /**
     * With no saved state, the first display opens page 0.
     */
    private int mCurrentTab = TAB_CUSTOM;
    private SlideFragmentsAdapter mSlideAdapter;

    public CreateFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_phone, container, false);


        mItemHolder = new ItemHolder(root);

        mItemHolder.practiceCustom.setOnClickListener(this);
        mItemHolder.practiceShared.setOnClickListener(this);

        // From API 17 the pager's page fragments go into this fragment's child fragment manager;
        // older versions fall back to the host's fragment manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSlideAdapter = new SlideFragmentsAdapter(getChildFragmentManager());
        } else {
            mSlideAdapter = new SlideFragmentsAdapter(getFragmentManager());
        }
        mItemHolder.viewPager.setAdapter(mSlideAdapter);
        mSlideAdapter.notifyDataSetChanged();
        // Swipes call openTab with gotoFragment false, so mCurrentTab and the header highlight
        // follow the pager; positions other than 0 and 1 are ignored.
        mItemHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    openTab(TAB_CUSTOM, false);
                } else if (position == 1) {
                    openTab(TAB_SHARED, false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without saved state, mCurrentTab keeps its value, which may come from an openTab call
        // made before the view existed.
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt(EXT_CURRENT_TAB);
        }
        // Runs after onCreateView, so mItemHolder and the adapter exist and the stored tab is
        // applied to the header and the pager.
        openTab(mCurrentTab, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXT_CURRENT_TAB, mCurrentTab);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Tapping the header of the tab already shown does nothing; only a real change calls
        // openTab, with gotoFragment true.
        if(v.getId() == mItemHolder.practiceCustom.getId()){
            if (mCurrentTab != TAB_CUSTOM) {
                openTab(TAB_CUSTOM, true);
            }
        } else if(v.getId() == mItemHolder.practiceShared.getId()){
            if (mCurrentTab != TAB_SHARED) {
                openTab(TAB_SHARED, true);
            }
        }
    }

    /**
     * Open tab with {@code index}
     *
     * @param index        index of the tab should be selected
     * @param gotoFragment passed on to the current tab fragment's openTab
     */
    public void openTab(int index, boolean gotoFragment) {
        // Stored even when the view does not exist yet; openTab then skips the UI work, and
        // onActivityCreated applies the index later.
        mCurrentTab = index;
        if (mItemHolder != null) {
            // Any index other than TAB_CUSTOM highlights the shared tab.
            if (index == TAB_CUSTOM) {
                setSelectedPracticeTabView(mItemHolder.practiceCustom);
                setSelectedPracticeTextView(mItemHolder.practiceCustomText);
            } else {
                setSelectedPracticeTabView(mItemHolder.practiceShared);
                setSelectedPracticeTextView(mItemHolder.practiceSharedText);
            }

            // The pager must move first, because getCurrentFragment picks its fragment from the
            // pager's current item; in the reverse order the previously shown tab would receive
            // openTab.
            mItemHolder.viewPager.setCurrentItem(index);
            mSlideAdapter.getCurrentFragment().openTab(gotoFragment);
        }
    }

    /**
     * Clearing both headers before selecting one leaves exactly one header selected.
     */
    private void setSelectedPracticeTabView(View tab) {
        mItemHolder.practiceCustom.setSelected(false);
        mItemHolder.practiceShared.setSelected(false);
        tab.setSelected(true);
    }

    /**
     * Both labels are reset to light gray, then the chosen one turns dark gray; the getColor(int)
     * overload is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void setSelectedPracticeTextView(View textView) {
        mItemHolder.practiceCustomText.setTextColor(getResources().getColor(R.color.text_light_gray));
        mItemHolder.practiceSharedText.setTextColor(getResources().getColor(R.color.text_light_gray));
        ((TextView) textView).setTextColor(getResources().getColor(R.color.text_dark_gray));
    }

    /**
     * Both guards are needed: the adapter is null before onCreateView, and getCurrentFragment
     * returns null for a pager position other than 0 or 1.
     */
    public void checkBanner() {
        if (mSlideAdapter != null && mSlideAdapter.getCurrentFragment() != null) {
            mSlideAdapter.getCurrentFragment().checkBanner();
        }
    }

    public void onPageShow() {
        if (mSlideAdapter != null && mSlideAdapter.getCurrentFragment() != null) {
            mSlideAdapter.getCurrentFragment().onPageShow();
        }
    }

    /**
     * Looks up the header, label and pager views once per inflated layout.
     */
    private class ItemHolder {

        public final View practiceCustom;
        public final TextView practiceCustomText;
        public final View practiceShared;
        public final TextView practiceSharedText;
        public final ViewPager viewPager;
        public final View root;

        public ItemHolder(View root) {
            this.root = root;
            this.practiceCustom = root.findViewById(R.id.practice_custom);
            this.practiceShared = root.findViewById(R.id.practice_shared);
            this.practiceCustomText = root.findViewById(R.id.practice_custom_text);
            this.practiceSharedText = root.findViewById(R.id.practice_shared_text);
            this.viewPager = root.findViewById(R.id.view_pager);
        }
    }

    private class SlideFragmentsAdapter extends FragmentStatePagerAdapter {

        /**
         * The two tab fragments are created once per adapter and reused; fragments restored by the
         * pager replace them in instantiateItem, so getCurrentFragment returns the shown instances.
         */
        private CustomPracticeTabFragment mPracticeTabsFragment = new CustomPracticeTabFragment();
        private SharedPracticeTabFragment mSharedTabsFragment = new SharedPracticeTabFragment();

        public SlideFragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns either a fragment it restored or the one getItem supplied;
            // the casts rely on position 0 holding the custom fragment and 1 the shared one.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mPracticeTabsFragment = (CustomPracticeTabFragment) item;
            } else if (position == 1) {
                mSharedTabsFragment = (SharedPracticeTabFragment) item;
            }
            return item;
        }

        /**
         * Returns the cached instance rather than creating a new one; positions other than 0 and 1
         * give null, and a count of 2 keeps the pager from asking for them.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            if (position == 0) {
                result = mPracticeTabsFragment;
            } else if (position == 1) {
                result = mSharedTabsFragment;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Chooses by the pager's current item, not by mCurrentTab.
         */
        public BaseCreateTabFragment getCurrentFragment() {
            BaseCreateTabFragment result = null;
            if (mItemHolder.viewPager.getCurrentItem() == 0) {
                result = mPracticeTabsFragment;
            } else if (mItemHolder.viewPager.getCurrentItem() == 1) {
                result = mSharedTabsFragment;
            }

            return result;
        }
    }
}
