/*
 * Shows market practices in the shared grid, with category tabs, through a PracticeListAdapter.
 * onCreateView attaches the adapter, and onActivityCreated starts a practice loader and a category
 * loader on the activity's LoaderManager and subscribes to the bus. Both loaders report to
 * onLoadFinish, which tells them apart by id: practice results replace the adapter's data, and
 * category results replace its tab entities. A category click stores the new id and restarts only
 * the practice loader, so the next practice result is checked against that category.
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
import yoga.androidbus.core.BusMarker;
import yoga.data.item.CategoryItemsResult;
import yoga.data.loader.CategoriesItemsLoaderHelper;
import yoga.data.loader.PracticeItemsLoaderHelper;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.ui.adapter.PracticeListAdapter;
import yoga.util.IntentNavigator;

public class ClassesFragment extends BaseGoalsListFragment
    implements DataLoader.LoadListener, BusMarker, PracticeListAdapter.PracticeListListener {
  private PracticeListAdapter mAdapter;
  private PracticeItemsLoaderHelper mPracticeItemsLoaderHelper;

  private CategoriesItemsLoaderHelper mCategoriesLoaderHelper;
  /**
   * Starting category: tab selection is updated only while it is 11, and the empty text can show
   * only for 13.
   */
  private long mCategoryId = 11L;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    mAdapter = new PracticeListAdapter(mItemHolder.recyclerView, this, true, true);
    mItemHolder.recyclerView.setAdapter(mAdapter);
    mItemHolder.empty.setVisibility(View.GONE);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mPracticeItemsLoaderHelper =
        new PracticeItemsLoaderHelper(getActivity(), 1, getActivity().getLoaderManager(), this, 0);
    mPracticeItemsLoaderHelper.registerEventListener();
    mPracticeItemsLoaderHelper.setSourceTypeMarket();
    mPracticeItemsLoaderHelper.init();
    
    //categories
    mCategoriesLoaderHelper =
        new CategoriesItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this, 2);
    mCategoriesLoaderHelper.init();

    // subscribe bus
    Bus.subscribe(this);
  }

  /**
   * The null check covers a view destroyed before onActivityCreated created the helper.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (mPracticeItemsLoaderHelper != null) {
      mPracticeItemsLoaderHelper.unregisterEventListener();
      mPracticeItemsLoaderHelper.destroy();
    }
    Bus.unSubscribe(this);
  }

  @Override public void onLoadStarted(int gId) {

  }

  /**
   * Any id other than 111 or 122 is ignored. For 111, span sizes are recalculated after the new
   * data is set and before notifying, so the cells match the new items.
   */
  @Override public void onLoadFinish(int gId, DataSet result) {
    if(gId == 111){
      mAdapter.setDataSet(result);
      if (mCategoryId == 11L) {
        // A null result gives a size of 0 here, as it does in the check further down
        // when category 13 is shown.
        mAdapter.setSelectedTab(result != null ? result.size() : 0);
      }
      mAdapter.applySpanSizes();
      mAdapter.notifyDataSetChanged();

      // For example, picking category 13 with zero results shows classes_list_empty_text, while an
      // empty result in any other category keeps the text hidden.
      if (mCategoryId == 13L && (result == null || result.size() == 0)) {
        mItemHolder.empty.setVisibility(View.VISIBLE);
        mItemHolder.empty.setText(R.string.classes_list_empty_text);
      } else {
        mItemHolder.empty.setVisibility(View.GONE);
      }
    } else if(gId == 122){
      // Assumes results for id 122 are always a CategoryItemsResult; any other DataSet type throws
      // ClassCastException.
      CategoryItemsResult categoryResult = (CategoryItemsResult) result;
      mAdapter.setEntityList(categoryResult);
      mAdapter.applySpanSizes();
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override public void onLoadFail(int gId, DataSet result, Exception ex) {

  }

  /**
   * The adapter exists only after onCreateView, so calls made earlier do nothing.
   */
  public void notifyAdapter() {
    if (mAdapter != null) mAdapter.notifyDataSetChanged();
  }

  @Override public void onItemClick(PracticeItemEntity practiceItem) {
    IntentNavigator.openMarketPracticePreview(getActivity(), practiceItem.getId());
  }

  @Override public void onItemLongClick(PracticeItemEntity practiceItem) {

  }

  @Override public int getPracticeType() {
    return 2;
  }

  /**
   * The id is stored before the restart so that onLoadFinish compares against the new category;
   * this must run after onActivityCreated, or the helper is still null.
   */
  @Override public void onCategoryClick(long id) {
    mCategoryId = id;
    mPracticeItemsLoaderHelper.setCategoryId(mCategoryId);
    mPracticeItemsLoaderHelper.restart();
  }
}
