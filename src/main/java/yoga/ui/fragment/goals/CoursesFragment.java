/*
 * Shows goals grouped into category sections: a GoalListAdapter holds the goals and a GoalAdapter
 * wraps it, adding the sections that go into the recycler. A goal loader and a category loader
 * both report to onLoadFinish, which tells them apart by id. After each goal load the fragment may
 * open one goal, taken from a notification entity in the launching intent or from a promoted id in
 * SessionState. openGoalByExternalId looks that id up in the loaded list and, when it is not
 * found, asks GoalBus to load it; LOAD_GOAL_BY_ID bus events also go through that method. A
 * SUBSCRIBED event reloads the goals.
 */
package yoga.ui.fragment.goals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.CategoryItemsResult;
import yoga.data.loader.CategoriesItemsLoaderHelper;
import yoga.data.loader.GoalItemsLoaderHelper;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.gcm.notification.NotificationEntity;
import yoga.runtime.SessionState;
import yoga.ui.adapter.GoalAdapter;
import yoga.ui.adapter.GoalListAdapter;
import yoga.util.Logger;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.GoalBus;

public class CoursesFragment extends BaseGoalsListFragment
    implements DataLoader.LoadListener, BusMarker, GoalAdapter.GoalListener {
  /**
   * Gates every debug log call in this class.
   */
  private static final boolean LOG = AppSettings.DEBUG;
  private static final String TAG = CoursesFragment.class.getSimpleName();

  private GoalItemsLoaderHelper mGoalLoaderHelper;
  private GoalListAdapter mGoalsAdapter;
  private GoalAdapter mSectionedAdapter;
  private NotificationEntity mNotificationEntity;

  private CategoriesItemsLoaderHelper mCategoriesLoaderHelper;
  private long mCategoryId = 1L;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    mGoalsAdapter = new GoalListAdapter(this, !IS_TABLET);
    // Sections are built at once, before any goals load, so the adapter is ready when attached;
    // the list stays hidden until the first goal result arrives.
    mSectionedAdapter = new GoalAdapter(this, mGoalsAdapter, mItemHolder.recyclerView, false, 1);
    mSectionedAdapter.updateSections();
    mItemHolder.recyclerView.setAdapter(mSectionedAdapter);
    mItemHolder.recyclerView.setVisibility(View.GONE);

    // Read once per view; onLoadFinish clears it after opening it, so later reloads do not open
    // the same goal again.
    mNotificationEntity =
        (NotificationEntity) getActivity().getIntent().getParcelableExtra("notification_entity");
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    //goals
    mGoalLoaderHelper = new GoalItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this);
    mGoalLoaderHelper.registerEventListener();
    mGoalLoaderHelper.init();

    //categories
    mCategoriesLoaderHelper =
        new CategoriesItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this, 1);
    mCategoriesLoaderHelper.registerEventListener();
    mCategoriesLoaderHelper.init();

    // subscribe bus
    Bus.subscribe(this);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The category helper is created alongside the goal helper in onActivityCreated, so this one
    // null check covers both.
    if (mGoalLoaderHelper != null) {
      mGoalLoaderHelper.unregisterEventListener();
      mGoalLoaderHelper.destroy();
      mCategoriesLoaderHelper.unregisterEventListener();
    }
    Bus.unSubscribe(this);
  }

  /**
   * A promoted id is handled here only when goals are already loaded; otherwise it is left for
   * onLoadFinish. The id is reset to -1 before opening, so it is used once: for example, 42
   * becomes -1 in SessionState, and then goal 42 is opened.
   */
  @Override public void onResume() {
    super.onResume();
    long promotedId = SessionState.getInstance().getPromotedTrackId();
    if (promotedId > 0 && mGoalsAdapter != null && mGoalsAdapter.getItemCount() > 0) {
      if (LOG) Logger.d(TAG, "Need open goal from on resume with id "
          + SessionState.getInstance().getPromotedTrackId());
      SessionState.getInstance().setPromotedTrackId(-1);
      openGoalByExternalId(promotedId);
    }
  }

  @Override public void onLoadStarted(int gId) {
    if (mGoalsAdapter != null && mGoalsAdapter.getItemCount() > 0) {
    }
  }

  /**
   * For id 11, sections are rebuilt from the new goals before notifying, so section positions
   * match the data. The progress bar is then hidden and the list shown.
   */
  @Override public void onLoadFinish(int gId, DataSet result) {
    if(gId==11) {
      mGoalsAdapter.setDataSource(result);
      mSectionedAdapter.updateSections();
      // refresh view
      mSectionedAdapter.notifyDataSetChanged();
      if (mCategoryId == 1L) {
        mSectionedAdapter.setSelectedTab(result != null ? result.size() : 0);
      }
      mGoalsAdapter.notifyDataSetChanged();
      mItemHolder.progress.setVisibility(View.GONE);
      mItemHolder.recyclerView.setVisibility(View.VISIBLE);

      // The entity is cleared only when both type checks pass; an entity that fails them stays,
      // but those same checks keep it from ever opening.
      if (mNotificationEntity != null
          && mNotificationEntity.isPushType1()
          && mNotificationEntity.isEntityType6()) {

        openGoalByExternalId(mNotificationEntity.getId());
        mNotificationEntity = null;
      }

      // Checked after every goal load, whether or not onResume already saw the id, so a promoted
      // id set while loading is still handled.
      long promotedId = SessionState.getInstance().getPromotedTrackId();
      if (promotedId > 0) {
        SessionState.getInstance().setPromotedTrackId(-1);
        openGoalByExternalId(promotedId);
      }

      // The empty text can appear only for category 3 with a null or empty result; every other
      // case hides it.
      if (mCategoryId == 3L && (result == null || result.size() == 0)) {
        mItemHolder.empty.setVisibility(View.VISIBLE);
        mItemHolder.empty.setText(R.string.classes_list_empty_text);
      } else {
        mItemHolder.empty.setVisibility(View.GONE);
      }
    } else if(gId==121){
      // Assumes results for id 121 are always a CategoryItemsResult; any other type throws
      // ClassCastException.
      CategoryItemsResult categoryResult = (CategoryItemsResult) result;
      mSectionedAdapter.setDataSource(categoryResult);
      mSectionedAdapter.updateSections();
      mSectionedAdapter.notifyDataSetChanged();
      mGoalsAdapter.notifyDataSetChanged();
    }
  }

  public void notifyAdapter() {
    if (mSectionedAdapter != null) {
      mSectionedAdapter.updateSections();
      mSectionedAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Does a linear search of the adapter's items, and the first match goes through onGoalClick, so
   * the listener and analytics both run. A missing id is sent to GoalBus only when it is positive:
   * for example, id 0 or -1 that is not found does nothing.
   */
  private void openGoalByExternalId(long goalId) {
    if (LOG) {
      Logger.d(TAG, "openGoalByExternalId. Need open goal with external Id "
          + goalId);
    }
    boolean isFounded = false;
    for (int i = 0; i < mGoalsAdapter.getItemCount(); i++) {
      GoalItemEntity item = mGoalsAdapter.getItem(i);
      if (item != null && item.getExternalId() == goalId) {
        isFounded = true;
        onGoalClick(item);
        break;
      }
    }

    if (!isFounded && goalId > 0) {
      GoalBus.loadGoalById(goalId);
    }
  }

  @Override public void onLoadFail(int gId, DataSet result, Exception ex) {

  }

  /**
   * Bundle.getLong returns 0 when goal_id is absent, and 0 opens nothing unless a loaded goal has
   * external id 0; a null bundleInput throws.
   */
  @BusEvent.Subscribe(type = "LOAD_GOAL_BY_ID") public void onLoadGoalById(BusEvent event) {
    Bundle bundle = event.bundleInput;
    long goalId = bundle.getLong("goal_id");
    openGoalByExternalId(goalId);
  }

  @BusEvent.Subscribe(type = "SUBSCRIBED") public void onSubscribed(BusEvent event) {
    // Reloads only when a subscription is present and onActivityCreated has already created the
    // loader.
    if (BillingHelper.hasSubscription() && mGoalLoaderHelper != null) {
      mGoalLoaderHelper.restart();
    }
  }

  /**
   * The old goals are cleared and both adapters notified before the restart, so items from the
   * previous category are not shown while the new ones load; mCategoryId is set first so the
   * empty-text and tab checks in onLoadFinish use it.
   */
  @Override public void onCategoryClick(long id) {
    mCategoryId = id;
    mGoalsAdapter.setDataSource((DataSet)null);
    mGoalsAdapter.notifyDataSetChanged();
    mSectionedAdapter.notifyDataSetChanged();
    mGoalLoaderHelper.setCategoryId(mCategoryId);
    mGoalLoaderHelper.restart();
  }
}
