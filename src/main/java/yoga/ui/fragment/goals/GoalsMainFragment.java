/*
 * Hosts the goals screen: a toolbar with a title, two tabs, and a content frame that shows either
 * the goals list or a lessons view as a child fragment. openFragment swaps the frame content,
 * records it in mCurrentFragment, switches between title and tabs, and registers this fragment as
 * the child's listener; goBack returns to the list. Tab clicks are forwarded to the list fragment,
 * and selectTab then restyles the tabs and refreshes the list adapters. Buy requests from children
 * are passed on to the hosting activity, which onAttach requires to implement Listener.
 */
package yoga.ui.fragment.goals;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.ui.widget.CustomTextView;
import yoga.util.bus.GoalBus;
import yoga.util.SubscribeBannerHelper;
import yoga.util.IntentNavigator;

public class GoalsMainFragment extends Fragment implements View.OnClickListener, GoalsLessonsFragment.Listener,
        GoalsListFragment.Listener {
    private Listener mListener;

    /**
     * The fragment last placed in the frame; canGoBack, notifyAdapter and onClick branch on its
     * type, so it must be reassigned whenever the frame content changes.
     */
    private Fragment mCurrentFragment;

    private ItemHolder mItemHolder;

    /**
     * 0 means categories and 1 means recent; selectTab stores whatever id it is given, even one
     * matching neither branch.
     */
    private int mCurrentTab;

    public interface Listener {
        void onBuyGoal(GoalItemEntity goalItemEntity);
    }

    /**
     * Holds the views found once per onCreateView; selectTab casts both tab views to TextView, so
     * the layout must provide TextViews for them.
     */
    private class ItemHolder {
        public final FrameLayout frameLayout;
        public final Toolbar toolbar;
        public final CustomTextView title;
        public final View tabCategories;
        public final View tabRecent;
        public final View tabsContainer;

        public ItemHolder(View rootView) {
            frameLayout = rootView.findViewById(R.id.content_fragment);
            toolbar = rootView.findViewById(R.id.toolbar);
            title = rootView.findViewById(R.id.title);
            tabCategories = rootView.findViewById(R.id.categories);
            tabRecent = rootView.findViewById(R.id.recent);
            tabsContainer = rootView.findViewById(R.id.tabs_container);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goals_main, container, false);

        mItemHolder = new ItemHolder(rootView);

        // The list is opened without a back stack entry so it stays the root; this call reads
        // mItemHolder, so it must run after the holder is built.
        openFragment(new GoalsListFragment(), GoalsListFragment.TAG, false);

        updateToolbar(null, false);

        selectTab(0);

        mItemHolder.tabCategories.setOnClickListener(this);
        mItemHolder.tabRecent.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with the activity's name, so a host that doesn't implement
        // Listener fails at attach time rather than on the first buy.
        try {
            mListener = (Listener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    private void updateToolbar(final String title, boolean showBackArrow) {
        // With the arrow shown, tapping it runs the activity's back handling; without it the icon
        // is removed. The title text is set in both cases.
        if (showBackArrow) {
            mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_back);
            mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mItemHolder.toolbar.setNavigationIcon(null);
        }

        mItemHolder.title.setText(title);
    }

    private void openFragment(Fragment newFragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = null;
        // The child manager is used on API 17 and later, with a fallback to the activity's
        // manager; goBack makes the same choice so both methods act on the same stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentManager = getChildFragmentManager();
        }

        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }

        // Remember the shown fragment
        mCurrentFragment = newFragment;
        // The list view shows the tabs and hides the title; the lessons view does the reverse but
        // leaves the toolbar text and arrow to the caller.
        if (mCurrentFragment instanceof GoalsListFragment) {
            mItemHolder.title.setVisibility(View.GONE);
            mItemHolder.tabsContainer.setVisibility(View.VISIBLE);

            updateToolbar("", false);

            ((GoalsListFragment) mCurrentFragment).setListener(this);
        }
        else if (mCurrentFragment instanceof GoalsLessonsFragment) {
            mItemHolder.title.setVisibility(View.VISIBLE);
            mItemHolder.tabsContainer.setVisibility(View.GONE);
            ((GoalsLessonsFragment) mCurrentFragment).setListener(this);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(mItemHolder.frameLayout.getId(), newFragment, tag);
        // Only entries added here can be popped by goBack; a root opened with false has nothing to
        // pop.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * True only while the lessons fragment is the current one.
     */
    public boolean canGoBack() {
        return (mCurrentFragment instanceof GoalsLessonsFragment);
    }

    public void goBack() {
        // Does nothing unless the fragment is resumed.
        if (isResumed()) {

            FragmentManager fragmentManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                fragmentManager = getChildFragmentManager();
            }

            if (fragmentManager == null) {
                fragmentManager = getFragmentManager();
            }

            // The list fragment is looked up by tag before popping, so it is available to re-show
            // if the pop removes nothing.
            mCurrentFragment = fragmentManager.findFragmentByTag(GoalsListFragment.TAG);
            boolean nothingPopped = true;
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // popBackStackImmediate with a null name and flags 0 pops just the top entry and
                // reports whether anything was popped.
                nothingPopped = !fragmentManager.popBackStackImmediate(null, 0);
            }

            // No fragment was removed from the back stack, so show the list fragment again
            if (nothingPopped && mCurrentFragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(mItemHolder.frameLayout.getId(), mCurrentFragment, GoalsListFragment.TAG);
                // This commit is allowed even if state was already saved.
                ft.commitAllowingStateLoss();
            }

            if(mItemHolder != null && mItemHolder.title != null) {
                mItemHolder.title.setVisibility(View.GONE);
                mItemHolder.tabsContainer.setVisibility(View.VISIBLE);
            }
            updateToolbar("", false);
        }
    }

    /**
     * Refreshes only when the list is shown; otherwise the call is dropped.
     */
    public void notifyAdapter() {
        if (mCurrentFragment instanceof GoalsListFragment) {
            ((GoalsListFragment)mCurrentFragment).notifyAdapters();
        }
    }

    @Override
    public void onGoalClick(GoalItemEntity goalItemEntity) {
        // The opening is reported through GoalBus before the lessons preview is started with the
        // same goal id.
        GoalBus.handleOpeningGoal(goalItemEntity.getId());
        IntentNavigator.openLessonsPreview(getActivity(), goalItemEntity.getId());
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager shareDialog) {

    }

    @Override
    public void onTabChanged(int tabId) {
        // Ids other than 0 or 1 skip the banner call but still reach selectTab.
        if (tabId == 0) {
            SubscribeBannerHelper.shouldShowBanner(2);
        } else if (tabId == 1) {
            SubscribeBannerHelper.shouldShowBanner(7);
        }
        selectTab(tabId);
    }

    private void selectTab(int tabId) {

        final int SELECTED_TAB_COLOR = getResources().getColor(R.color.text_dark_gray);
        final int NOT_SELECTED_TAB_COLOR = getResources().getColor(R.color.text_very_light_gray_2);

        mCurrentTab = tabId;
        if (tabId == 0) {
            mItemHolder.tabCategories.setSelected(true);
            ((TextView)mItemHolder.tabCategories).setTextColor(SELECTED_TAB_COLOR);

            mItemHolder.tabRecent.setSelected(false);
            ((TextView)mItemHolder.tabRecent).setTextColor(NOT_SELECTED_TAB_COLOR);

        } else if (tabId == 1) {
            mItemHolder.tabRecent.setSelected(true);
            ((TextView)mItemHolder.tabRecent).setTextColor(SELECTED_TAB_COLOR);

            mItemHolder.tabCategories.setSelected(false);
            ((TextView)mItemHolder.tabCategories).setTextColor(NOT_SELECTED_TAB_COLOR);
        }

        // Runs after the tab state changes so the list adapters redraw with the new tab.
        notifyAdapter();
    }

    @Override
    public void onClick(View v) {
        // Tab taps act only while the list is shown. For example, tapping recent calls openTab
        // with POSITION_MARKET_CLASSES and then selectTab(1), which sets mCurrentTab to 1 and
        // gives the recent tab the dark gray color.
        if (v.getId() == mItemHolder.tabCategories.getId()) {
            if (mCurrentFragment instanceof GoalsListFragment) {
                ((GoalsListFragment) mCurrentFragment).openTab(GoalsListFragment.POSITION_GOALS);
                selectTab(0);
            }
        } else if (v.getId() == mItemHolder.tabRecent.getId()) {
            if (mCurrentFragment instanceof GoalsListFragment) {
                ((GoalsListFragment) mCurrentFragment).openTab(GoalsListFragment.POSITION_MARKET_CLASSES);
                selectTab(1);
            }
        }
    }

    @Override
    public void onGoalBuy(GoalItemEntity goalItemEntity) {
        // mListener is the activity stored in onAttach.
        mListener.onBuyGoal(goalItemEntity);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }
}
