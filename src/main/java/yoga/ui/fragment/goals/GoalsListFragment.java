/*
 * Hosts a two-page ViewPager: CoursesFragment at position 0 and ClassesFragment at position 1,
 * both managed by the child fragment manager. Goal clicks from either page and page changes are
 * forwarded to this fragment's Listener. The view is built once and reused on later onCreateView
 * calls. notifyAdapters refreshes only the page currently shown.
 */
package yoga.ui.fragment.goals;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import yoga.data.model.goal.readonly.GoalItemEntity;

public class GoalsListFragment extends Fragment implements BaseGoalsListFragment.Listener {

    /**
     * Page indexes used by the pager adapter, by notifyAdapters and by callers of openTab.
     */
    public static final int POSITION_GOALS = 0;
    public static final int POSITION_MARKET_CLASSES = 1;

    public static final String TAG = GoalsListFragment.class.getSimpleName();

    private ItemHolder mItemHolder;
    private SlideViewPageAdapter mSlideAdapter;
    private Listener mListener;

    public GoalsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;

        // Reuse path, so the pager adapter and page listener are set only once.
        if (mItemHolder != null) {
            root = mItemHolder.root;
        } else {
            root = inflater.inflate(R.layout.fragment_goals_list, container, false);
            mItemHolder = new ItemHolder(root);

            // The child fragment manager makes the pages belong to this fragment rather than to
            // the activity.
            mSlideAdapter = new SlideViewPageAdapter(getChildFragmentManager());
            mItemHolder.viewPager.setAdapter(mSlideAdapter);
            mSlideAdapter.notifyDataSetChanged();

            mItemHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reports the newly selected page index, 0 or 1, to the host.
                    if (mListener != null) {
                        mListener.onTabChanged(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        return root;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onGoalClick(GoalItemEntity goalItemEntity) {
        if (mListener != null) {
            mListener.onGoalClick(goalItemEntity);
        }
    }

    public void openTab(int position) {
        // Needs onCreateView to have run, since mItemHolder is null before that.
        mItemHolder.viewPager.setCurrentItem(position);
    }

    public void notifyAdapters() {
        if (mSlideAdapter != null) {
            // Only the visible page's list is refreshed. The other page is left as it is.
            mSlideAdapter.notifyAdapters(mItemHolder.viewPager.getCurrentItem());
        }
    }

    private class ItemHolder {

        public final View root;
        public final ViewPager viewPager;

        public ItemHolder(View root) {
            this.root = root;
            viewPager = root.findViewById(R.id.view_pager);
        }
    }

    private class SlideViewPageAdapter extends FragmentStatePagerAdapter {

        /**
         * mRecentFragment holds the position-1 page (ClassesFragment) and mAllFragment the
         * position-0 page (CoursesFragment).
         */
        private ClassesFragment mRecentFragment;
        private CoursesFragment mAllFragment;

        public SlideViewPageAdapter(FragmentManager fm) {
            // Both pages are built up front and wired to this fragment, so getItem just returns
            // them.
            super(fm);
            mAllFragment = new CoursesFragment();
            mAllFragment.setListener(GoalsListFragment.this);

            mRecentFragment = new ClassesFragment();
            mRecentFragment.setListener(GoalsListFragment.this);
        }

        @Override
        public Fragment getItem(int postition) {
            Fragment fragment = null;

            // Only positions 0 and 1 map to a page. getCount of 2 keeps other positions from being
            // requested.
            if (postition == POSITION_GOALS) {
                fragment = mAllFragment;
            } else if (postition == POSITION_MARKET_CLASSES) {
                fragment = mRecentFragment;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, the manager can return restored page instances instead of
            // calling getItem. The fields are repointed at those instances and their listener is
            // set again, so clicks and notifyAdapters reach the pages actually on screen.
            Object item = super.instantiateItem(container, position);
            if (item instanceof CoursesFragment) {
                mAllFragment = (CoursesFragment) item;
                mAllFragment.setListener(GoalsListFragment.this);
            } else if (item instanceof ClassesFragment) {
                mRecentFragment = (ClassesFragment) item;
                mRecentFragment.setListener(GoalsListFragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public void notifyAdapters(int position) {
            // Picks the page by position. Each field is null-checked before its adapter is
            // notified.
            if (position == POSITION_GOALS) {
                if (mAllFragment != null) {
                    mAllFragment.notifyAdapter();
                }
            } else if (position == POSITION_MARKET_CLASSES) {
                if (mRecentFragment != null) {
                    mRecentFragment.notifyAdapter();
                }
            }
        }
    }

    public interface Listener {
        void onGoalClick(GoalItemEntity goalItemEntity);

        void onTabChanged(int tabPosition);
    }
}
