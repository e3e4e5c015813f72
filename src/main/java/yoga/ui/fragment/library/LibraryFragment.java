/*
 * Shows the pose library as a RecyclerView in list or grid mode and lets the user filter, sort and
 * search it. onCreateView builds the views and both adapters. onActivityCreated then restores
 * saved filter state, creates the pose and filter-data loader helpers and subscribes to the bus.
 * Results come back through onLoadFinish: id 2 carries pose items for the adapters and id 8
 * carries type pairs for the filter popup. Filter-popup and search callbacks change loader
 * parameters and restart it, so every visible change arrives through the next onLoadFinish. A
 * notification from the launching intent is held until pose data exists and then opens the
 * matching pose through the host activity's Listener.
 */
package yoga.ui.fragment.library;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.PoseItemsResult;
import yoga.data.item.TypePairsResult;
import yoga.data.loader.FilterDataLoaderHelper;
import yoga.data.loader.PoseItemsLoaderHelper;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.gcm.notification.NotificationEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.ui.adapter.PoseListAdapter;
import yoga.ui.adapter.PoseListAdapter2;
import yoga.ui.util.ColumnCounts;
import yoga.ui.util.RecyclerViewUtils;
import yoga.ui.widget.CustomTextView;
import yoga.ui.widget.PosesFilterPopupView;
import yoga.ui.widget.SearchPosesEditView;
import yoga.ui.widget.base.BaseRecyclerView;
import yoga.util.Analytics;
import yoga.util.IntentNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.data.PoseImageInfo;

/**
 * Acts as the load listener for both loader helpers, the host of both adapters, and the listener
 * for the search field and the filter popup, so all user and data events funnel into this one
 * object.
 */
public class LibraryFragment extends Fragment implements View.OnClickListener, DataLoader.LoadListener<DataSet>, BusMarker,
												PoseListAdapter.OnPoseActionListener, PoseListAdapter2.Host,
                                                SearchPosesEditView.SearchListener, PosesFilterPopupView.Listener {

    /**
     * Bundle keys for state that must survive recreation; each one is written in
     * onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String EXT_LEVEL_ID = "level_id";
    private static final String EXT_TYPE_ID = "type_id";
    private static final String EXT_FAVORITE = "favorite";
    private static final String EXT_NEED_UPDATE_LAYOUT_MANAGER = "need_update_layout_manager";
    private static final String EXT_FIRST_LOADING = "first_loading";
    private static final String EXT_LIST_TYPE = "list_type";
    private static final String EXT_FILTER_KIND = "filter_kind";
    private static final String EXT_FILTER_ID = "filter_id";

    /**
     * Read once when the class loads; it picks the tablet padding and the tablet column counts.
     */
    private static final boolean IS_TABLET = IntentNavigator.isTablet;

    /**
     * The level, type and favorite filters are passed to PoseItemsLoaderHelper when it is created
     * and are changed again by the filter-popup callbacks.
     */
    private long mLevelId;
    private long mTypeId;
    private int mFavorite;

    /**
     * Set by each filter callback so that the next pose load rebuilds the layout manager exactly
     * once, then cleared.
     */
    private boolean mNeedUpdateLayoutManager = false;
    /**
     * True until the first pose load; that load always applies updateLayoutManager, replacing the
     * plain linear manager set in onCreateView.
     */
    private boolean mFirstLoading = true;
    // 4 = list mode, 5 = grid mode
    private int mListType = 4;

    private PosesFilterPopupView mPosesFilterPopupView;

    /**
     * View references; stays null until onCreateView runs, which is why isInSearchMode checks it.
     */
    private ItemHolder mItemHolder;

    /**
     * Taken from the intent and kept until a pose load can resolve it; cleared once the pose has
     * been opened.
     */
    private NotificationEntity mNotificationEntity;

    /**
     * The host activity, cast in onAttach; every pose open and purchase is delegated to it.
     */
    private Listener mListener;

    /**
     * Holds the actual pose data; mSectionedLevelsAdapter wraps it with level sections and is the
     * adapter normally attached to the recycler.
     */
    private PoseListAdapter mAdapter;

    private PoseItemsLoaderHelper mLoaderHelper;

    private FilterDataLoaderHelper mFilterDataLoaderHelper;

    private PoseListAdapter2 mSectionedLevelsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The phone layout is inflated on every device; only padding and column counts differ
            // on tablets.
            View view = inflater.inflate(R.layout.fragment_library_phone, container, false);

        mItemHolder = new ItemHolder(view);

        // Kept invisible until the first onLoadFinish of either loader makes it visible.
        mItemHolder.contentRoot.setVisibility(View.INVISIBLE);

        // mListType is still the default 4 here because saved state is restored later in
        // onActivityCreated.
        setListPadding();

        // Temporary manager; the first pose load swaps it for a GridLayoutManager.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAdapter = new PoseListAdapter(this, 0, true);
        mAdapter.setMode(mListType);

        mItemHolder.recyclerView.setHideKeyPadOnTouch(true);
       mItemHolder.recyclerView.setLayoutManager(linearLayoutManager);

        mItemHolder.listType.setOnClickListener(this);
        mItemHolder.listType.setSelected(true);
        mItemHolder.showSearch.setOnClickListener(this);
        mItemHolder.showHidePopupFilterContainer.setOnClickListener(this);
        mItemHolder.showHidePopupFilter.setOnClickListener(this);


        mPosesFilterPopupView = new PosesFilterPopupView(getActivity(), this);

        mItemHolder.searchEditView.setListener(this);

        // The sectioned adapter is attached rather than mAdapter, so the instanceof
        // PoseListAdapter2 checks elsewhere take the sectioned branch.
        mSectionedLevelsAdapter = new PoseListAdapter2(this, mAdapter, mItemHolder.recyclerView);
        mItemHolder.recyclerView.setAdapter(mSectionedLevelsAdapter);

        // reload is false because the loader helper does not exist yet; the first load will pick
        // up the notification anyway.
        handleNewIntent(getActivity().getIntent(), false);

        return view;
    }

    /**
     * Stores the notification extra, or null if absent, and with reload true restarts the pose
     * loader so onLoadFinish reaches the notification branch again; a null intent leaves the
     * previous notification untouched.
     */
    public void handleNewIntent(Intent intent, boolean reload){
        if (intent != null) {
            mNotificationEntity = intent.getParcelableExtra("notification_entity");

            if(reload && mLoaderHelper != null){
                mLoaderHelper.restart();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore runs after onCreateView already set adapter mode 4, so updateLayoutManager
        // reapplies padding, columns and mode for the restored list type.
        if (savedInstanceState != null) {
            mLevelId = savedInstanceState.getLong(EXT_LEVEL_ID);
            mTypeId = savedInstanceState.getLong(EXT_TYPE_ID);
            mFavorite = savedInstanceState.getInt(EXT_FAVORITE);
            mNeedUpdateLayoutManager = savedInstanceState.getBoolean(EXT_NEED_UPDATE_LAYOUT_MANAGER);
            mFirstLoading = savedInstanceState.getBoolean(EXT_FIRST_LOADING);
            mListType = savedInstanceState.getInt(EXT_LIST_TYPE);
            mPosesFilterPopupView.setFilterKind(savedInstanceState.getInt(EXT_FILTER_KIND));
            mPosesFilterPopupView.setFilterId(savedInstanceState.getLong(EXT_FILTER_ID));

            updateLayoutManager();
        }

        // Built after the restore so the loader starts with the restored level, type and favorite
        // values.
        mLoaderHelper = new PoseItemsLoaderHelper(PoseItemsLoaderHelper.POSE, mLevelId, mTypeId, mFavorite, -1L,
                getActivity(), getActivity().getLoaderManager(), this);

        // Level sort is the default ordering; the filter callbacks switch it later.
        mLoaderHelper.setSortByLevel();
        mLoaderHelper.init();
        mLoaderHelper.registerEventListener();

        // Delivers the type pairs (loader id 8) that populate the filter popup.
        mFilterDataLoaderHelper = new FilterDataLoaderHelper(getActivity(), getActivity().getLoaderManager(), this);
        mFilterDataLoaderHelper.init();
        mFilterDataLoaderHelper.registerEventListener();

        // Hands the filter popup its title view; on a fresh start the filter is reset to all
        // levels, after a restore the saved filter stays.
        mPosesFilterPopupView.setTitleView(mItemHolder.showHidePopupFilter);

        // Only a fresh start resets the filter; after a restore the kind and id set above are
        // kept.
        if(savedInstanceState == null) {
            mPosesFilterPopupView.resetFilter();
        }

        // Enables posesSexUpdated; undone by Bus.unSubscribe in onDestroyView.
        Bus.subscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the filter fields, the layout flags and the popup's filter kind and id, matching
        // the keys read back in onActivityCreated.
        super.onSaveInstanceState(outState);
        outState.putLong(EXT_LEVEL_ID, mLevelId);
        outState.putLong(EXT_TYPE_ID, mTypeId);
        outState.putInt(EXT_FAVORITE, mFavorite);
        outState.putBoolean(EXT_NEED_UPDATE_LAYOUT_MANAGER, mNeedUpdateLayoutManager);
        outState.putBoolean(EXT_FIRST_LOADING, mFirstLoading);
        outState.putInt(EXT_LIST_TYPE, mListType);
        outState.putInt(EXT_FILTER_KIND, mPosesFilterPopupView.getFilterKind());
        outState.putLong(EXT_FILTER_ID, mPosesFilterPopupView.getFilterId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows the cast failure with a message naming the required interface, so a host
        // without Listener fails at attach time.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Listener.");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the superclass.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        // Tears down what onActivityCreated set up: the pose loader is unregistered and destroyed,
        // the filter loader unregistered, the popup dismissed and the bus subscription dropped.
        super.onDestroyView();

        if (mLoaderHelper != null) {
            mLoaderHelper.unregisterEventListener();
            mLoaderHelper.destroy();
        }

        if (mFilterDataLoaderHelper != null) {
            mFilterDataLoaderHelper.unregisterEventListener();
        }

        mPosesFilterPopupView.dismiss();

        Bus.unSubscribe(this);
    }

    /**
     * Start events need no action; the progress view is hidden only on a finished pose load.
     */
    @Override
    public void onLoadStarted(int loaderId) {

    }

    @Override
    public void onLoadFinish(int loaderId, DataSet data) {
        // Loader id 2 delivers pose items and id 8 delivers type pairs; other ids only reach the
        // visibility change at the end.
        if (loaderId == 2) {

            mItemHolder.progress.setVisibility(View.GONE);

            PoseItemsResult result = (PoseItemsResult) data;

            // The first load applies the layout for the current list type. If the stored
            // POINTS_TIME preference is negative, the pose loader is restarted once more.
            if (mFirstLoading) {
                updateLayoutManager();
                mFirstLoading = false;

                if((PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.POINTS_TIME, 0L)) < 0){
                    mLoaderHelper.restart();
                }

            } else {
                // Later loads rebuild the layout only when a filter callback asked for it.
                if (mNeedUpdateLayoutManager) {
                    updateLayoutManager();
                    mNeedUpdateLayoutManager = false;
                }
            }


            // The data must be set on the inner adapter before the sectioned adapter rebuilds its
            // level groups from it.
            mAdapter.setDataSource(result);
            mAdapter.notifyDataChanged();

            if(mItemHolder.recyclerView.getAdapter() instanceof PoseListAdapter2) {

                mSectionedLevelsAdapter.rebuildLevelGroups();
                mSectionedLevelsAdapter.notifyDataChanged();
            }

            // The plural form follows data.size(), so a result of 1 picks the singular pose_count
            // string and 0 or 5 pick the plural.
            mItemHolder.libraryCountOfPoses.setText(getResources().getQuantityString(R.plurals.pose_count, data.size(), data.size()));

            // Only push type 2 with entity type 1, or push type 4, opens a pose. Clearing it
            // prevents later loads from reopening the same pose; a non-matching notification stays
            // stored.
            if(mNotificationEntity != null && ((mNotificationEntity.isPushType2() && mNotificationEntity.isEntityType1()) ||
                    mNotificationEntity.isPushType4())){
                openPoseByExternalId(mNotificationEntity.getId(), mNotificationEntity);
                mNotificationEntity = null;
            }

            // After a search, or on the first load after the search was cleared, the level header
            // state is reset and the info line shows the total count; the flag is cleared so this
            // happens once per clearing.
            if(!TextUtils.isEmpty(mItemHolder.searchEditView.getEditText().getText().toString()) ||
                    mJustDisabledSearch){

                mJustDisabledSearch = false;
                mSectionedLevelsAdapter.resetLastLevel();

                mItemHolder.levelAndPosesInfo.setText(getResources().getQuantityString(R.plurals.pose_count, data.size(),
                                                                                           data.size()));
            }

        } else if (loaderId == 8) {
            // Type pairs only feed the filter popup; the pose list is untouched.
            TypePairsResult typePairs = (TypePairsResult) data;
            mPosesFilterPopupView.setTypePairs(typePairs);
        }

        // Runs for every finished load, so content becomes visible after whichever loader finishes
        // first.
        mItemHolder.contentRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFail(int loaderId, DataSet data, Exception e) {
    }

    /**
     * Callable from outside at any time; the null check covers calls before onCreateView.
     */
    public void notifyAdapter() {
        if (mSectionedLevelsAdapter != null) {
            mSectionedLevelsAdapter.notifyDataChanged();
        }
    }

    /**
     * Scans every item, collecting all pose ids in adapter order and remembering the last item
     * whose external id matches. For external ids [7, 9, 7] and a target of 7, position becomes 2.
     * With no match the list scrolls to 0 and nothing opens.
     */
    private void openPoseByExternalId(long poseExternalId, NotificationEntity notificationEntity){
        int position = 0;
        final long[] poseIds = new long[mAdapter.getItemCount()];
        PoseItemEntity poseItem = null;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).getPoseExternalId() == poseExternalId) {
                poseItem = mAdapter.getItem(i);
                position = i;
            }

            poseIds[i] = mAdapter.getItem(i).getPoseId();
        }

        mItemHolder.recyclerView.scrollToPosition(position);

        if(poseItem != null) {
            mListener.openPoseItem(poseItem, poseIds, notificationEntity, position);
        }

    }


    @Override
    public void onItemClick(PoseItemEntity poseItemEntity, long[] poseIds, int position) {
        hideKeyboard();
        mListener.openPoseItem(poseItemEntity, poseIds, position);
    }

    /**
     * Returns false so the long click is not consumed and normal handling continues.
     */
    public boolean onLongClick(View view, PoseItemEntity poseItemEntity) {
        hideKeyboard();
        return false;
    }

    @Override
    public void onItemInfoClick(PoseItemEntity poseItemEntity) {
    }

    @Override
    public void onBuyPose(PoseItemEntity poseItemEntity) {
        mListener.buyPose(poseItemEntity);
    }

    /**
     * Tablets only: 28dp of horizontal padding in list mode and 70dp in grid mode, converted to
     * pixels by display density; at density 2.0 that gives 56px and 140px. Phones keep the
     * layout's own padding.
     */
    private void setListPadding(){
        if(IS_TABLET){
            int padding = 0;
            if (mListType == 4) {
                padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
            } else {
                padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            }

            mItemHolder.recyclerView.setPadding(padding, 0, padding, 0);
        }

    }

    /**
     * Both modes use a vertical GridLayoutManager; only the column count from ColumnCounts, the
     * adapter mode and the listType selection differ. Whichever adapter is currently attached is
     * kept, and the sectioned one rebuilds its level groups for the new columns.
     */
    private void updateLayoutManager() {
        setListPadding();

        if (mListType == 4) {
            int phoneColumns = ColumnCounts.getPhoneListColumns();
            int columns = IS_TABLET ? ColumnCounts.getTabletListColumns() : phoneColumns;
            GridLayoutManager lm = new GridLayoutManager(getActivity(), columns);
            lm.setOrientation(GridLayoutManager.VERTICAL);
            mAdapter.setMode(mListType);

            if(mItemHolder.recyclerView.getAdapter() instanceof PoseListAdapter) {
                RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerView, lm, mAdapter, true);
            } else {
                RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerView, lm, mSectionedLevelsAdapter, true);
                mSectionedLevelsAdapter.rebuildLevelGroups();
            }


            // The listType icon is unselected in list mode and selected in grid mode.
            mItemHolder.listType.setSelected(false);
        } else {
            int phoneColumns = ColumnCounts.getPhoneGridColumns();
            int columns = IS_TABLET ? ColumnCounts.getTabletGridColumns() : phoneColumns;
            GridLayoutManager lm = new GridLayoutManager(getActivity(), columns);
            lm.setOrientation(GridLayoutManager.VERTICAL);
            mAdapter.setMode(5);

            if(mItemHolder.recyclerView.getAdapter() instanceof PoseListAdapter) {
                RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerView, lm, mAdapter, false);
                // Grid item size depends on the recycler width, which is 0 before the first
                // layout. In that case a global layout listener waits for a positive width,
                // resizes once and removes itself.
                if(mItemHolder.recyclerView.getWidth() > 0 ) {
                    mAdapter.updateItemSize(mItemHolder.recyclerView);
                    mAdapter.notifyDataChanged();
                } else {
                    mItemHolder.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(mItemHolder.recyclerView.getWidth() > 0){
                                mAdapter.updateItemSize(mItemHolder.recyclerView);
                                mAdapter.notifyDataChanged();
                                // Removing a listener from a ViewTreeObserver that is no longer
                                // alive throws IllegalStateException, hence the check.
                                if (mItemHolder.recyclerView.getViewTreeObserver().isAlive()) {
                                    mItemHolder.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
                }
            } else {
                RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerView, lm, mSectionedLevelsAdapter, false);
                if(mItemHolder.recyclerView.getWidth() > 0){
                    mAdapter.updateItemSize(mItemHolder.recyclerView);
                    mAdapter.notifyDataChanged();

                    // Level groups are rebuilt only after the item size is updated, so sections
                    // use the new grid cell size.
                    mSectionedLevelsAdapter.rebuildLevelGroups();
                } else {
                    mItemHolder.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(mItemHolder.recyclerView.getWidth() > 0){
                                mAdapter.updateItemSize(mItemHolder.recyclerView);
                                mAdapter.notifyDataChanged();

                                mSectionedLevelsAdapter.rebuildLevelGroups();


                                if (mItemHolder.recyclerView.getViewTreeObserver().isAlive()) {
                                    mItemHolder.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
                }
            }

            mItemHolder.listType.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The list-type button switches 4 to 5; any other value, including
        // 5, becomes 4.
        if(v.getId() == mItemHolder.listType.getId()){
            if (mListType == 4) {
                mListType = 5;
            } else {
                mListType = 4;
            }
            updateLayoutManager();

            YogaApplication.getInstance().getAnalyticsTracker().trackAction(Analytics.AnalyticsTracker.Action.CHANGED_LIST_TYPE);

        }else if(v.getId() == mItemHolder.showHidePopupFilterContainer.getId() || v.getId() == mItemHolder.showHidePopupFilter.getId()){
            // The filter label and its container both toggle the popup, anchored at the container.
            mPosesFilterPopupView.toggle(mItemHolder.showHidePopupFilterContainer);

            YogaApplication.getInstance().getAnalyticsTracker().trackAction(Analytics.AnalyticsTracker.Action.FILTER);

        } else if(v.getId() == mItemHolder.showSearch.getId()){
            // Entering search hides the list-type button, search button and title and shows the
            // search field; disableSearch reverses each of these.
            mItemHolder.listType.setVisibility(View.GONE);
            mItemHolder.showSearch.setVisibility(View.GONE);
            mItemHolder.titleContainer.setVisibility(View.GONE);
            mItemHolder.searchEditView.setVisibility(View.VISIBLE);
            mItemHolder.searchEditView.showSearchKeyboard();

            YogaApplication.getInstance().getAnalyticsTracker().trackAction(Analytics.AnalyticsTracker.Action.SEARCH_POSE);

        }
    }

    @Override
    public void onSortPosesByName() {
        // Clears type, level and favorite filters in the helper and sorts by name. Old data is
        // removed and the adapter reattached so the stale list is not shown while the new load
        // runs; the next load rebuilds the layout manager.
        mNeedUpdateLayoutManager = true;
        mTypeId = 0L;
        mLevelId = 0L;

        mLoaderHelper.setTypeId(0L);
        mLoaderHelper.setFavorite(0);
        mLoaderHelper.setLevelId(0L);
        mLoaderHelper.setSortByName();
        mLoaderHelper.restart();

        mSectionedLevelsAdapter.disableLevelHeaders();

        mItemHolder.recyclerView.setAdapter(mSectionedLevelsAdapter);
        mAdapter.setDataSource((DataSet) null);
        mSectionedLevelsAdapter.notifyDataChanged();

        mItemHolder.levelAndPosesInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSortPosesByFavorites() {
        // Only the favorite filter and the sort order change; the helper keeps whatever type and
        // level it already had.
        mNeedUpdateLayoutManager = true;

        mLoaderHelper.setFavorite(1);
        mLoaderHelper.setSortByOrder();
        mLoaderHelper.restart();

        mSectionedLevelsAdapter.disableLevelHeaders();

        mItemHolder.recyclerView.setAdapter(mSectionedLevelsAdapter);
        mAdapter.setDataSource((DataSet) null);
        mSectionedLevelsAdapter.notifyDataChanged();

        mItemHolder.levelAndPosesInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowPosesForType(long typeId) {
        // Shows one type: level and favorite are cleared and level headers are off.
        mNeedUpdateLayoutManager = true;

        mTypeId = typeId;
        mLevelId = 0L;

        mLoaderHelper.setTypeId(typeId);
        mLoaderHelper.setLevelId(0L);
        mLoaderHelper.setFavorite(0);
        mLoaderHelper.setSortByOrder();
        mLoaderHelper.restart();

        mSectionedLevelsAdapter.disableLevelHeaders();

        mItemHolder.recyclerView.setAdapter(mSectionedLevelsAdapter);
        mAdapter.setDataSource((DataSet) null);
        mSectionedLevelsAdapter.notifyDataChanged();

        mItemHolder.levelAndPosesInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowPosesForLevel(long levelId) {
        // Shows one level, or all levels when levelId is 0, with level headers on; the level info
        // line is visible only in the all-levels case.
        mNeedUpdateLayoutManager = true;

        mLevelId = levelId;
        mTypeId = 0L;

        mLoaderHelper.setTypeId(0L);
        mLoaderHelper.setLevelId(levelId);
        mLoaderHelper.setFavorite(0);
        mLoaderHelper.setSortByLevel();
        mLoaderHelper.restart();

        mSectionedLevelsAdapter.enableLevelHeaders();

        mItemHolder.recyclerView.setAdapter(mSectionedLevelsAdapter);
        mAdapter.setDataSource((DataSet) null);
        mSectionedLevelsAdapter.notifyDataChanged();

        if(levelId == 0L){
            mItemHolder.levelAndPosesInfo.setVisibility(View.VISIBLE);
        } else {
            mItemHolder.levelAndPosesInfo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Every text change goes straight to the loader, which delivers its result through
        // onLoadFinish.
        mLoaderHelper.search(text);
    }

    @Override
    public void onClearPressed() {
        hideKeyboard();
        disableSearch();
    }

    /**
     * Null-safe; true only while the search field is visible.
     */
    public boolean isInSearchMode(){
        return mItemHolder != null &&
                mItemHolder.searchEditView != null &&
                mItemHolder.searchEditView.getVisibility() == View.VISIBLE;
    }
    /**
     * Set by disableSearch and consumed by the next pose load, which resets the level info text.
     */
    private boolean mJustDisabledSearch = false;
    /**
     * Restores the normal header views. The field is cleared and the loader re-queried with an
     * empty string only when text is present; otherwise no reload starts and the flag waits for a
     * later load.
     */
    public void disableSearch(){



        mSectionedLevelsAdapter.resetLastLevel();
        mJustDisabledSearch = true;

        mItemHolder.searchEditView.setVisibility(View.GONE);
        mItemHolder.listType.setVisibility(View.VISIBLE);
        mItemHolder.showSearch.setVisibility(View.VISIBLE);
        mItemHolder.titleContainer.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(mItemHolder.searchEditView.getEditText().getText().toString())) {

            mItemHolder.searchEditView.getEditText().setText("");
            mLoaderHelper.search("");
        }
    }

    private void hideKeyboard(){
        KeyboardUtils.hideKeyboardForActivity(getActivity());
    }

    @BusEvent.Subscribe(type = "UPDATE_POSE_IMAGE")
    public void posesSexUpdated(BusEvent busEvent) {
        PoseImageInfo poseImageInfo = busEvent.bundleInput.getParcelable("pose_image_info");
        mAdapter.updatePoseImage(poseImageInfo);
    }

    @Override
    public void updateLevelInfo(String levelName, String countOfPoses) {
        if(mItemHolder.levelAndPosesInfo != null) {
            String text = String.format("%s (%s)", levelName, countOfPoses);
            mItemHolder.levelAndPosesInfo.setText(text);
        }
    }

    /**
     * Implemented by the host activity; the overload with a NotificationEntity is used only when a
     * pose is opened from a notification.
     */
    public interface Listener {
        void openPoseItem(PoseItemEntity poseItemEntity, long[] poseIds, int position);
        void openPoseItem(PoseItemEntity poseItemEntity, long[] poseIds, NotificationEntity notificationEntity, int position);
        void buyPose(PoseItemEntity poseItemEntity);
    }

    /**
     * Looks each view up once. The inflated root must be a ViewGroup for the cast, and each
     * findViewById result is typed by inference from its field.
     */
    private class ItemHolder {
        public final ViewGroup root;
        public final BaseRecyclerView recyclerView;
        public final ImageView listType;
        public final ImageView showSearch;
        public final CustomTextView showHidePopupFilter;
        public final CustomTextView libraryCountOfPoses;
        public final View showHidePopupFilterContainer;
        public final View titleContainer;
        public final SearchPosesEditView searchEditView;
        public final View contentRoot;
        public final View progress;
        public final CustomTextView levelAndPosesInfo;

        public ItemHolder(View view) {
            this.root = (ViewGroup) view;
            this.recyclerView = view.findViewById(R.id.recycler_view_poses);
            this.listType = view.findViewById(R.id.list_type);
            this.showSearch = view.findViewById(R.id.show_search);
            this.showHidePopupFilter = view.findViewById(R.id.show_hide_popup_filter);
            this.libraryCountOfPoses = view.findViewById(R.id.library_count_of_poses);
            this.showHidePopupFilterContainer = view.findViewById(R.id.show_hide_popup_filter_container);
            this.titleContainer = view.findViewById(R.id.title_container);
            this.searchEditView = view.findViewById(R.id.search);
            this.contentRoot = view.findViewById(R.id.content_root);
            this.progress = view.findViewById(R.id.progress);
            this.levelAndPosesInfo = view.findViewById(R.id.level_and_poses_info);
        }
    }

}
