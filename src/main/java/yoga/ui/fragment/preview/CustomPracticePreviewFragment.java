/*
 * Shows a practice being built: a searchable grid or list of poses beside the practice's current
 * poses, with pose count, duration and a start button. Two loader helpers feed onLoadFinish, which
 * tells results apart by id: id 2 fills the pose adapter, and id 4 updates the practice entity,
 * the header and the CreationPracticePosesView. Tapping a pose posts an add request on PoseBus
 * with the slot to insert at, and pose changes reported by the practice view restart the pose
 * loader. The hosting activity must implement Listener for preview and purchase callbacks, and the
 * fragment answers sharing queries from the loaded practice entity.
 */
package yoga.ui.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.PoseItemsResult;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.loader.PoseItemsLoaderHelper;
import yoga.data.loader.PracticePoseItemsLoaderHelper;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.adapter.PoseListAdapter;
import yoga.ui.util.ColumnCounts;
import yoga.ui.util.RecyclerViewUtils;
import yoga.ui.widget.CreationPracticePosesView;
import yoga.ui.widget.SearchPosesEditView;
import yoga.ui.widget.SexSwitcherView;
import yoga.ui.widget.ShareView;
import yoga.ui.widget.base.BaseRecyclerView;
import yoga.util.IntentNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.TimeFormatter;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.analytics.EventTracker;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.PoseBus;

/**
 * The generic result type T is cast to a concrete result class inside onLoadFinish according to
 * the loader id.
 */
public class CustomPracticePreviewFragment<T extends DataSet> extends Fragment implements View.OnClickListener, DataLoader.LoadListener<T>, BusMarker,
        PoseListAdapter.OnPoseActionListener, CreationPracticePosesView.PoseChangeListener,
        SearchPosesEditView.SearchListener, SexSwitcherView.ItemProvider, ShareView.ShareContainer

{
	private static final String TAG = CustomPracticePreviewFragment.class.getSimpleName();
	/**
	 * Debug logging below is compiled in only when the build is a debug build.
	 */
	private static final boolean LOG = AppSettings.isDebugBuild;
	/**
	 * These keys are used both to read the launching intent's extras and to save and restore state
	 * in the instance bundle.
	 */
	private static final String EXT_SEX = "sex";
	private static final String EXT_PRACTICE_ID = "practice_id";
	private static final String EXT_PRACTICE_ITEM_ENTITY = "practice_item_entity";

	private PoseListAdapter mAdapter;
	private Listener mListener;
	/**
	 * Zero means no practice was supplied, which makes onActivityCreated finish the activity.
	 */
	private long mPracticeId;
	/**
	 * Read from the intent or saved state; onPlayBtnClick maps 2 to "female", other positive
	 * values to "male", and 0 to no label.
	 */
	private int mSex;
	private PoseItemsLoaderHelper mLoaderHelper;
	/**
	 * Kept across view destruction so that onCreateView can return the same root view instead of
	 * inflating again.
	 */
	private ItemHolder mItemHolder;
	/**
	 * Null until the id 4 load delivers the practice, unless it was restored from saved state; the
	 * sharing getters fall back to defaults while it is null.
	 */
	private PracticeItemEntity mPracticeItemEntity;
	private PracticePoseItemsLoaderHelper mPracticePosesItemsLoaderHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view;
		// A retained holder means the view was built before; only the practice view's listener is
		// re-registered, because onDestroyView unregistered it.
		if (mItemHolder != null) {
			view = mItemHolder.root;
			mItemHolder.mCreationPracticePoses.registerEventListener();
		} else {
			view = inflater.inflate(R.layout.fragment_practice_preview_phone, parent, false);
			mItemHolder = new ItemHolder(view);

			mItemHolder.recyclerViewPoses.setHideKeyPadOnTouch(true);

			mItemHolder.listType.setOnClickListener(this);
			// Selected means the grid is showing; onClick reads this flag to decide which layout
			// to switch to next.
			mItemHolder.listType.setSelected(true);

			mAdapter = new PoseListAdapter(this, 1, true);
			mAdapter.setMode(3);

			final int gridColumns = IntentNavigator.isTablet ? ColumnCounts.getTabletGridColumns() : ColumnCounts.getPhoneGridColumns();
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColumns);
			layoutManager.setOrientation(1);

			mItemHolder.recyclerViewPoses.setLayoutManager(layoutManager);

			// Item sizes depend on the recycler's measured width, which is only known after the
			// first layout pass, so sizing waits for it.
			mItemHolder.recyclerViewPoses.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
					.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (LOG) {
						Logger.debug(TAG, "Calculate adapter");
					}
					// Removing the listener first makes the size calculation run once instead of
					// on every later layout.
					mItemHolder.recyclerViewPoses.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					mAdapter.updateItemSize(mItemHolder.recyclerViewPoses);
					mAdapter.refresh();
				}
			});
			mItemHolder.recyclerViewPoses.setAdapter(mAdapter);

			mItemHolder.mCreationPracticePoses.setListener(this);
			mItemHolder.mCreationPracticePoses.registerEventListener();

			mItemHolder.searchEditView.setListener(this);

			final Intent intent = getActivity().getIntent();
			// Each extra is read only when present, so missing extras leave the fields at their
			// defaults of 0.
			if (intent != null) {
				if (intent.hasExtra(EXT_PRACTICE_ID)) {
					mPracticeId = intent.getLongExtra(EXT_PRACTICE_ID, 0);
				}

				if (intent.hasExtra(EXT_SEX)) {
					mSex = getActivity().getIntent().getIntExtra(EXT_SEX, 0);
				}
			}

			mItemHolder.showSearch.setOnClickListener(this);

			mItemHolder.mCreationPracticePoses.setFragmentManager(getFragmentManager());

			// The social activity view is shown only in local builds.
			if (!AppSettings.isLocalBuild) {
				mItemHolder.socialActivity.setVisibility(View.GONE);
			}

			showNavigationButton();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Values restored from the bundle replace those taken from the intent in onCreateView.
		if (savedInstanceState != null) {
			mPracticeId = savedInstanceState.getLong(EXT_PRACTICE_ID);
			mSex = savedInstanceState.getInt(EXT_SEX);
			mPracticeItemEntity = savedInstanceState.getParcelable(EXT_PRACTICE_ITEM_ENTITY);
		}

		if (mPracticeId == 0) {
			getActivity().finish();
		}

		// This helper loads the selectable poses for the practice; it starts in grid view to match
		// the layout set up in onCreateView.
		mLoaderHelper = new PoseItemsLoaderHelper(PoseItemsLoaderHelper.PRACTICE, 0, 0, 0, mPracticeId, getActivity(), getLoaderManager(), this);
		mLoaderHelper.setViewType(PoseItemsLoaderHelper.GRID);
		mLoaderHelper.registerEventListener();

		if (LOG) {
			Logger.debug(TAG, "mPracticeId " + mPracticeId);
		}

		// This second helper loads the poses already in the practice, whose results arrive in
		// onLoadFinish with id 4.
		mPracticePosesItemsLoaderHelper = new PracticePoseItemsLoaderHelper(mPracticeId, 1, getActivity(),
				getLoaderManager(), this);
		mPracticePosesItemsLoaderHelper.init();
		mPracticePosesItemsLoaderHelper.registerEventListener();

		Bus.subscribe(this);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXT_PRACTICE_ID, mPracticeId);
		outState.putInt(EXT_SEX, mSex);
		// The practice entity is saved as a Parcelable so the sharing getters and the header work
		// before the reload finishes.
		outState.putParcelable(EXT_PRACTICE_ITEM_ENTITY, mPracticeItemEntity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host activity that does not implement Listener fails here with a clearer message
			// than a later cast would give.
			mListener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement Listener.");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each helper is null-checked because it is only created in onActivityCreated.
		if (mLoaderHelper != null) {
			mLoaderHelper.unregisterEventListener();
			mLoaderHelper.destroy();
		}

		if (mPracticePosesItemsLoaderHelper != null) {
			mPracticePosesItemsLoaderHelper.unregisterEventListener();
			mPracticePosesItemsLoaderHelper.destroy();
		}

		mItemHolder.mCreationPracticePoses.unregisterEventListener();

		Bus.unSubscribe(this);
	}

	private void updatePracticeItemData() {
		// With no poses, the add-pose hint replaces the info block; otherwise the info block is
		// shown.
		if (mPracticeItemEntity.getCountOfPoses() <= 0) {
			mItemHolder.addPoseToPractice.setVisibility(View.VISIBLE);
			mItemHolder.infoLayout.setVisibility(View.GONE);
		} else {
			mItemHolder.addPoseToPractice.setVisibility(View.GONE);
			mItemHolder.infoLayout.setVisibility(View.VISIBLE);
		}

		mItemHolder.time.setText(TimeFormatter.formatHms(mPracticeItemEntity.getDuration()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mItemHolder.listType.getId()) {
			// Clearing the adapter and showing progress hides stale items until the restarted
			// loader delivers an id 2 result, which calls showPoses.
			mAdapter.setDataSource(null);
			hidePoses();

			// The current selection decides the new type: selected (grid showing) switches to
			// LIST, unselected switches back to GRID.
			mLoaderHelper.setViewType(mItemHolder.listType.isSelected() ? PoseItemsLoaderHelper.LIST : PoseItemsLoaderHelper.GRID);
			mLoaderHelper.restart();

			if (mItemHolder.listType.isSelected()) {
				LinearLayoutManager layoutManager;
				// On tablets the list still uses a GridLayoutManager with the tablet list column
				// count; phones get a single-column LinearLayoutManager.
				if (IntentNavigator.isTablet) {
					final int tabletListColumns = ColumnCounts.getTabletListColumns();
					layoutManager = new GridLayoutManager(getActivity(), tabletListColumns);
				} else {
					layoutManager = new LinearLayoutManager(getActivity());
				}
				layoutManager.setOrientation(1);

				mAdapter.setMode(2);
				RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerViewPoses, layoutManager, mAdapter, true);
			} else {
				final int gridColumns = IntentNavigator.isTablet ? ColumnCounts.getTabletGridColumns() : ColumnCounts.getPhoneGridColumns();
				GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColumns);
				layoutManager.setOrientation(1);

				mAdapter.setMode(3);
				RecyclerViewUtils.setupRecyclerView(mItemHolder.recyclerViewPoses, layoutManager, mAdapter, false);

				mAdapter.updateItemSize(mItemHolder.recyclerViewPoses);
			}

			// Toggled last, so the checks above still see the state from before the click;
			// starting selected, one click shows the list and clears it.
			mItemHolder.listType.setSelected(!mItemHolder.listType.isSelected());

			YogaApplication.getInstance().getAnalyticsTracker().sendCreate(AnalyticsTracker.Action.CHANGED_LIST_TYPE);

		} else if (v.getId() == mItemHolder.showSearch.getId()) {
			// Entering search hides the title, the navigation button, the layout toggle and the
			// search button; disableSearch restores them.
			mItemHolder.createClassText.setVisibility(View.GONE);
			mItemHolder.searchEditView.setVisibility(View.VISIBLE);
			hideNavigationButton();

			mItemHolder.listType.setVisibility(View.GONE);
			mItemHolder.showSearch.setVisibility(View.GONE);

			mItemHolder.searchEditView.showSearchKeyboard();

			YogaApplication.getInstance().getAnalyticsTracker().sendCreate(AnalyticsTracker.Action.SEARCH_POSE_FOR_PRACTICE);

		} else if (v.getId() == mItemHolder.startButtonContainer.getId()) {
			onPlayBtnClick();
		}
	}

	@Override
	public void onLoadStarted(int id) {

	}

	@Override
	public void onLoadFinish(int id, T result) {
		// Id 2 carries the selectable poses; the empty-result view and its analytics event are
		// chosen by the result size.
		if(id == 2) {

			PoseItemsResult poseItemResult = (PoseItemsResult) result;
			if (LOG) {
				Logger.debug(TAG, "Update poses in list");
			}
			mAdapter.setDataSource(poseItemResult);
			mAdapter.refresh();

			if(result == null || result.size() == 0){
				mItemHolder.noPoses.setVisibility(View.VISIBLE);
				YogaApplication.getInstance().getAnalyticsTracker().sendCreate(AnalyticsTracker.Action.NO_MATCHING_ITEMS);
			} else {
				mItemHolder.noPoses.setVisibility(View.GONE);
			}

			showPoses();

		} else if(id == 4) {

			PracticePoseItemsResult poseItemResult = (PracticePoseItemsResult) result;

			// The start button is hidden when the practice has no poses.
			if (poseItemResult.size() == 0) {
				mItemHolder.startButtonContainer.setVisibility(View.GONE);
			} else {
				mItemHolder.startButtonContainer.setVisibility(View.VISIBLE);
			}

			mPracticeItemEntity = poseItemResult.getPractice();
			// This sets the time from the entity's duration, which the code below replaces with
			// the first pose's practice duration, or 0 when there are no poses.
			updatePracticeItemData();

			mItemHolder.mCreationPracticePoses.updateContainer(poseItemResult);

			// The practice view's id is set only when it differs, so repeated results do not
			// reassign it.
			if (mItemHolder.mCreationPracticePoses.isCurrentPracticeId(mPracticeId) == false) {
				mItemHolder.mCreationPracticePoses.setPracticeId(mPracticeId);
			}

			mItemHolder.poses.setText("" + poseItemResult.size());

			long duration = 0;
			if (poseItemResult != null && poseItemResult.size() > 0) {
				duration = poseItemResult.get(0).getPracticeDuration();
			}

			mItemHolder.time.setText(TimeFormatter.formatHms(duration));

			// The start button only gets a click handler when the practice has poses, so
			// onPlayBtnClick is reachable from it only after a non-empty id 4 result.
			if(result.size() > 0) {
				mItemHolder.startButtonContainer.setOnClickListener(this);
			} else {
				mItemHolder.startButtonContainer.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onLoadFail(int id, T result, Exception e) {
	}

	@Override
	public void onItemClick(PoseItemEntity poseItemEntity, long[] array, int position) {
		hideKeyboard();

		// The insertion slot is read before the pose list is hidden; the practice view and the
		// PoseBus request both use that same position.
		int position1 = mItemHolder.mCreationPracticePoses.getLastLeftVisiblePosition();
		hidePoses();

		mItemHolder.mCreationPracticePoses.prepareToAddingNewPositionAndScroll(position1);
		PoseBus.addPoseToPractice(poseItemEntity.getPoseId(), mPracticeId, position1);
	}

	public boolean onLongClick(View view, PoseItemEntity item) {
		hideKeyboard();
		return false;
	}

	@Override
	public void onItemInfoClick(PoseItemEntity item) {
		hideKeyboard();
		mListener.openPosePreview(item, mSex);
	}

	@Override
	public void onBuyPose(PoseItemEntity item) {
		mListener.buyPose(item);
	}

	@Override
	public void onChangePose(long prevPoseId, long nextPoseId) {
		// When the loader helper reports no reload is needed for this pair of ids, the list stays
		// as it is and no progress is shown.
		if (!mLoaderHelper.needReload(prevPoseId, nextPoseId)) {
			return;
		}

		hidePoses();

		// The neighbouring pose ids are stored on the helper before restart so the new load uses
		// them.
		mLoaderHelper.setPrevPoseId(prevPoseId);
		mLoaderHelper.setNextPoseId(nextPoseId);

		if (LOG) {
			Logger.debug(TAG, "restart loader prevPoseId=" + prevPoseId + ", nextPoseId=" + nextPoseId);
		}

		mLoaderHelper.restart();
	}

	@Override
	public void onPracticePoseItemClicked(PracticePoseItemEntity poseItemEntity) {
		IntentNavigator.openPosePreviewBySex(getActivity(), poseItemEntity.getPoseId(), poseItemEntity.getSex());
	}

	@Override
	public void onSearchTextChanged(String text) {
		// Each text change is passed to the loader helper, which handles the search.
		mLoaderHelper.search(text);
	}

	@Override
	public void onClearPressed() {
		// Leaving search through the clear button also closes the keyboard.
		disableSearch();
		hideKeyboard();
	}

	private void hideKeyboard() {
		KeyboardUtils.hideKeyboardForActivity(getActivity());
	}

	public boolean isInSearchMode() {
		// The search view's visibility serves as the search-mode flag, so callers can query it
		// without extra state.
		return mItemHolder.searchEditView.getVisibility() == View.VISIBLE;
	}

	public void disableSearch() {
		mItemHolder.searchEditView.setVisibility(View.GONE);
		showNavigationButton();

		mItemHolder.listType.setVisibility(View.VISIBLE);
		mItemHolder.showSearch.setVisibility(View.VISIBLE);
		mItemHolder.createClassText.setVisibility(View.VISIBLE);

		// The loader helper gets an empty query when search mode ends.
		mLoaderHelper.search("");
	}

	public void onClickImageClick() {
		onPlayBtnClick();
	}

	@Override
	public ImageLoaderHelper.ImageSource getImageContainerInfo() {
		// May return null before the practice has loaded.
		return mPracticeItemEntity;
	}

	@Override
	public long getExternalId() {
		return mPracticeItemEntity != null ? mPracticeItemEntity.getExternalId() : 0;
	}

	@Override
	public String getName() {
		return mPracticeItemEntity != null ? mPracticeItemEntity.getEntityName().getCurrentString() : "";
	}

	@Override
	public int getPoseCount() {
		return mPracticeItemEntity != null ? mPracticeItemEntity.getCountOfPoses() : 0;
	}

	@Override
	public int getSex() {
		// Returns 2 when no practice has loaded yet.
		return mPracticeItemEntity != null ? mPracticeItemEntity.getSex() : 2;
	}

	@Override
	public long getPracticeDuration() {
		return mPracticeItemEntity != null ? mPracticeItemEntity.getDuration() : 0;
	}

	@Override
	public void onStartSharingViaFacebook(CallbackManager callbackManager) {
	}

	@Override
	public int getSharingType() {
		return 2;
	}

	public interface Listener {
		void openPosePreview(PoseItemEntity itemEntity, int sex);

		void buyPractice(PracticeItemEntity practiceItemEntity);

		void buyPose(PoseItemEntity poseItemEntity);
	}

	@Override
	public long getItemId() {
		return mPracticeItemEntity.getId();
	}

	@Override
	public int getItemType() {
		return 5;
	}

	@Override
	public int getSharingItemType() {
		return mPracticeItemEntity.getSharingEntityType();
	}

	private void onPlayBtnClick() {

		// The analytics label comes from mSex: 2 gives "female", any other positive value gives
		// "male", and 0 sends the event without a label.
		if(mSex > 0) {
			String sex;
			if(mSex == 2) {
				sex = "female";
			} else {
				sex = "male";
			}

			YogaApplication.getInstance().getAnalyticsTracker().sendCreateWithDescription(AnalyticsTracker.Action.PLAY_PRACTICE, sex);
			EventTracker.getInstance().startPlayingLesson(sex);
		} else {
			YogaApplication.getInstance().getAnalyticsTracker().sendCreate(AnalyticsTracker.Action.PLAY_PRACTICE);
			EventTracker.getInstance().startPlayingLesson("");
		}

		// A blank IAP code, or one BillingHelper allows, opens the player; any other case hands
		// the practice to the host's buyPractice.
		if (StringUtils.isBlankOrNull(mPracticeItemEntity.getIap()) || BillingHelper.canPurchaseClasses(mPracticeItemEntity.getIap())) {
			IntentNavigator.openPracticePlayer(getActivity(), mPracticeId);
		} else {
			mListener.buyPractice(mPracticeItemEntity);
		}
	}

	private void hidePoses() {
		// Hiding is skipped when the list is already gone, but the progress view is made visible
		// in both cases.
		if (mItemHolder.recyclerViewPoses.getVisibility() == View.GONE) {
			if (LOG) {
				Logger.debug(TAG, "Animate poses hide not doing because already hide");
			}
		} else {
			if (LOG) {
				Logger.debug(TAG, "Animate poses hide");
			}
			mItemHolder.recyclerViewPoses.setVisibility(View.GONE);
		}
		mItemHolder.progressPoses.setVisibility(View.VISIBLE);
	}

	private void showPoses() {
		if (LOG) {
			Logger.debug(TAG, "Animate poses show");
		}
		mItemHolder.recyclerViewPoses.setVisibility(View.VISIBLE);
		mItemHolder.progressPoses.setVisibility(View.GONE);
	}

	@Override
	public CallbackManager getCallbackManager() {
		return ((BaseFragmentActivity) getActivity()).getCallback();
	}

	/**
	 * Looks up each view once by id; the holder lives as long as the fragment, so the same views
	 * are reused when onCreateView runs again.
	 */
	private class ItemHolder {
		public final View root;
		public final CreationPracticePosesView mCreationPracticePoses;
		public final TextView description;
		public final ImageView listType;
		public final BaseRecyclerView recyclerViewPoses;
		public final View progressPoses;
		public final View noPoses;
		public final View showSearch;
		public final TextView poses;
		public final TextView time;
		public final SearchPosesEditView searchEditView;
		public final ViewGroup infoLayout;
		public final TextView addPoseToPractice;
		public final TextView createClassText;
		public final TextView socialActivity;
		public final ViewGroup startButtonContainer;
		public final TextView startPlayText;
		public final Toolbar toolbar;

		public ItemHolder(View root) {
			this.root = root;
			this.listType = root.findViewById(R.id.list_type);
			this.recyclerViewPoses = root.findViewById(R.id.recycler_view_poses);
			mCreationPracticePoses = this.root.findViewById(R.id.practice_list_layout);
			this.progressPoses = root.findViewById(R.id.progress_dialog);
			this.showSearch = this.root.findViewById(R.id.show_search);
			this.noPoses = root.findViewById(R.id.no_poses);

			this.poses = root.findViewById(R.id.poses);
			this.description = root.findViewById(R.id.description);
			this.time = root.findViewById(R.id.time);
			this.searchEditView = root.findViewById(R.id.search);
			this.infoLayout = root.findViewById(R.id.practice_info);
			this.socialActivity = root.findViewById(R.id.social_activity);
			this.startButtonContainer = root.findViewById(R.id.start_button_container);
			this.startPlayText = root.findViewById(R.id.start_play_text);
			// The toolbar may be missing from the layout, so both navigation-button methods check
			// it for null.
			this.toolbar = root.findViewById(R.id.toolbar);
			this.addPoseToPractice = root.findViewById(R.id.add_pose_to_practice_text);
			this.createClassText = root.findViewById(R.id.create_class_text);
		}
	}

	private void hideNavigationButton()
	{
		if(mItemHolder.toolbar != null)
		{
			// Removing both the icon and the handler leaves no back action in the toolbar while
			// search is open.
			mItemHolder.toolbar.setNavigationIcon(null);
			mItemHolder.toolbar.setNavigationOnClickListener(null);
		}
	}

	private void showNavigationButton()
	{
		if(mItemHolder.toolbar != null)
		{
			mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_menu_close);
			mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close icon routes through the activity's back handling instead of
					// finishing it directly.
					getActivity().onBackPressed();
				}
			});
		}
	}
}
