/*
 * Builds the goal grid that both goal screens share: it inflates one layout, caches its recycler,
 * progress bar and empty-text views in an ItemHolder, and gives the recycler a grid layout manager
 * whose column count comes from a resource. Subclasses must call this onCreateView first, because
 * mItemHolder stays null until it runs, and then attach their own adapter to
 * mItemHolder.recyclerView. A goal click is passed to an optional Listener and then reported to
 * two analytics trackers.
 */
package yoga.ui.fragment.goals;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.ui.adapter.GoalListAdapter;
import yoga.ui.widget.CustomTextView;
import yoga.util.Analytics.AnalyticsTracker;
import yoga.util.Analytics.EventTracker;
import yoga.util.IntentNavigator;

/**
 * Fragment with list of goals
 */
public abstract class BaseGoalsListFragment extends Fragment implements GoalListAdapter.OnGoalClickListener {
  /**
   * Read once, when the class is loaded, so later changes to IntentNavigator.isTablet are not seen
   * here.
   */
  protected static final boolean IS_TABLET = IntentNavigator.isTablet;
  protected Listener mListener;
  protected ItemHolder mItemHolder;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.view_fragment_goals, container, false);
    mItemHolder = new ItemHolder(v);
    // The column count is a resource, so it can change with the device configuration without any
    // code change.
    int count = getResources().getInteger(R.integer.grid_count);
    final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), count);
    // Grid orientation and span set here apply to both subclasses, which only set an adapter on
    // this manager.
    layoutManager.setOrientation(1);
    mItemHolder.recyclerView.setLayoutManager(layoutManager);
    return v;
  }

  /**
   * The listener gets the click before analytics run, and analytics run even when no listener is
   * set; getName() must be non-null or the tracking calls throw.
   */
  @Override public void onGoalClick(GoalItemEntity goalItemEntity) {
    if (mListener != null) {
      mListener.onGoalClick(goalItemEntity);
    }

    YogaApplication.getComponent()
        .getAnalyticsTracker()
        .sendCourse(AnalyticsTracker.Action.COURSE_CLICKED, goalItemEntity.getName().getStrEnglish(),
            goalItemEntity.getExternalId());
    EventTracker.getInstance()
        .openCourse(goalItemEntity.getName().getStrEnglish(), goalItemEntity.getExternalId());
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  public interface Listener {
    void onGoalClick(GoalItemEntity goalItemEntity);
  }

  /**
   * Built again on each onCreateView, so its references always point at the current view and not
   * at one that was destroyed.
   */
  protected class ItemHolder {
    public ProgressBar progress;
    public RecyclerView recyclerView;
    public CustomTextView empty;

    public ItemHolder(View v) {
      recyclerView = v.findViewById(R.id.recycler_view);
      progress = v.findViewById(R.id.progress);
      empty = v.findViewById(R.id.goals_empty);
    }
  }
}
