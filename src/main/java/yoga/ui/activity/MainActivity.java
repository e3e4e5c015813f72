/*
 * Hosts the app's five-page home screen: a pager with swiping disabled, filled by SlideAdapter,
 * and a tab strip that is kept in step by calling selectTab after each setCurrentItem. Lifecycle
 * callbacks manage the bus subscription, TaskScheduler and the shared player manager held in
 * SessionState. onResume and onPageSelected ask SubscribeBannerHelper whether the visible page's
 * banner should refresh. Open requests from push intents, pending SessionState ids or bus events
 * switch to the Library (1) or Create (2) page and launch the matching preview. Bus handlers turn
 * SKU id lists into priced SkuInfo lists through the billing processor and post them back on the
 * bus that matches the request.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.anjlab.android.iab.v3.SkuDetails;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import java.util.ArrayList;
import java.util.List;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.gcm.notification.NotificationEntity;
import yoga.runtime.SessionState;
import yoga.ui.adapter.TabIconAdapter;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.fragment.create.CreateFragment;
import yoga.ui.fragment.goals.GoalsMainFragment;
import yoga.ui.fragment.library.LibraryFragment;
import yoga.ui.fragment.music.AlbumsFragment;
import yoga.ui.fragment.settings.SettingsFragment;
import yoga.ui.widget.CustomViewPager;
import yoga.ui.widget.SlidingTabLayout;
import yoga.util.IntentNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;
import yoga.util.SubscribeBannerHelper;
import yoga.util.TaskScheduler;
import yoga.util.analytics.EventTracker;
import yoga.util.bus.GoalBus;
import yoga.util.bus.MiscBus;
import yoga.util.bus.MusicBus;
import yoga.util.bus.PracticeBus;
import yoga.util.billing.BillingHelper;
import yoga.util.data.SkuInfo;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		BusMarker, GoalsMainFragment.Listener, LibraryFragment.Listener, SettingsFragment.Listener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final boolean LOG = AppSettings.DEBUG;

	/**
	 * Key under which mCheckedBundle is saved, so BillingHelper.checkBundle is not run again when
	 * the activity is rebuilt from saved state.
	 */
	private static final String EXT_CHECKED_BUNDLE = "checked_bundle";

	private SlideAdapter mSlideAdapter;
	/**
	 * Set on the first onResume and restored in onRestoreInstanceState; false means the bundle
	 * purchase check has not yet run for this instance.
	 */
	private boolean mCheckedBundle = false;
	/**
	 * Supplied by SettingsFragment through onStartSharingViaFacebook; it stays null until a share
	 * starts, and onActivityResult forwards results only while it is non-null.
	 */
	private CallbackManager mCallbackManager;
	/**
	 * Created after setContentView, because the ItemHolder constructor looks its views up with
	 * findViewById.
	 */
	private ItemHolder mItemHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate: phones are locked to portrait and
		// tablets to landscape.
		if (!IntentNavigator.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_phone);
		// Registers this activity's @BusEvent.Subscribe handlers; onDestroy undoes this with
		// Bus.unSubscribe.
		Bus.subscribe(this);

		TaskScheduler.start();

		mItemHolder = new ItemHolder();

		mSlideAdapter = new SlideAdapter(getFragmentManager());

		mItemHolder.pager.setAdapter(mSlideAdapter);

		// Each tab is inflated from tab_icon_indicator, and the adapter's icon and title are shown
		// in its image and text views.
		mItemHolder.tabs.setCustomTabView(R.layout.tab_icon_indicator, R.id.image, R.id.text);
		mItemHolder.tabs.setSelectedIndicatorColors(Color.TRANSPARENT);
		mItemHolder.tabs.setDistributeEvenly(true);
		mItemHolder.tabs.setViewPager(mItemHolder.pager);

		if (IntentNavigator.isTablet) {
			// 700 dp is converted to pixels for the tablet tab strip; at a display density of 2.0
			// this gives 1400 px.
			mItemHolder.tabs.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, getResources().getDisplayMetrics());
		}

		mItemHolder.pager.setOnPageChangeListener(this);
		// With swiping off, the page changes only through tab taps or the setCurrentItem calls in
		// this class.
		mItemHolder.pager.disableSwipe();
		// The limit equals the page count (5), so the pager keeps all five fragments instead of
		// dropping pages far from the current one.
		mItemHolder.pager.setOffscreenPageLimit(mSlideAdapter.getCount());
		// The pager and the tab strip are set separately; every page change in this class repeats
		// the pair setCurrentItem then selectTab.
		mItemHolder.pager.setCurrentItem(0);
		mItemHolder.tabs.selectTab(0);
		mSlideAdapter.getGoalsFragment().notifyAdapter();

		// The player manager is set up before handleIntent, so a push intent that arrives on
		// launch finds it ready; onDestroy destroys it.
		SessionState.getInstance().getPlayerManager().initialize();
		handleIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Another screen can ask for the Music page (index 3). The flag is cleared before
		// switching, so the request is acted on only once.
		if (SessionState.getInstance().isOpenMusicTabRequested()) {
			SessionState.getInstance().resetOpenMusicTabRequest();

			mItemHolder.pager.setCurrentItem(3);
			mItemHolder.tabs.selectTab(3);
		}

		// Pauses the UI thread for 200 ms before the purchase check and the banner refresh below.
		SystemClock.sleep(200);

		if (!mCheckedBundle) {
			mCheckedBundle = true;
			BillingHelper.checkBundle(this);
		}

		// Pending open requests stored in SessionState are consumed here on every resume.
		checkOpenItem();

		mItemHolder.tabs.updateTabs();

		// Refreshes the banner of the current page. This uses the same page and type mapping as
		// onPageSelected but tracks no screen. Pages 3 and 4 are left unchanged.
		int currentPosition = mItemHolder.pager.getCurrentItem();
		if (currentPosition == 0) {
			if (LOG) {
				Logger.debug(TAG, "Try update goal fragment banner");
			}

			// On the Goals page, inner tab 0 is checked with banner type 2 and inner tab 1 with
			// type 7; any other inner tab triggers no refresh.
			int goalsCurrentTab = mSlideAdapter.getGoalsFragment().getCurrentTab();
			if (goalsCurrentTab == 0) {
				// Banner type numbers must match those used in onPageSelected.
				int type = 2;
				if (SubscribeBannerHelper.shouldShowBanner(type)) {
					mSlideAdapter.getGoalsFragment().notifyAdapter();
				}
			} else if (goalsCurrentTab == 1) {
				int type = 7;
				if (SubscribeBannerHelper.shouldShowBanner(type)) {
					mSlideAdapter.getGoalsFragment().notifyAdapter();
				}
			}
		} else if (currentPosition == 2) {
			if (LOG) {
				Logger.debug(TAG, "Try update practice create fragment banner");
			}
			// The Create page decides on its banner itself, so no type is passed.
			mSlideAdapter.getCreateFragment().checkBanner();
		} else if (currentPosition == 1) {
			if (LOG) {
				Logger.debug(TAG, "Try update pose fragment banner");
			}

			// The Library page uses banner type 1, matching onPageSelected.
			int type = 1;
			if (SubscribeBannerHelper.shouldShowBanner(type)) {
				mSlideAdapter.getLibraryFragment().notifyAdapter();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Only intents whose extras carry a "notification_entity" parcelable are acted on. These mark
	 * the session as opened from a push, move to the Library page when isEntityType1 is true, and
	 * are then passed to the Library fragment in every case.
	 */
	private void handleIntent(Intent intent) {
		if (intent.getExtras() != null) {
			NotificationEntity notificationEntity = intent.getExtras().getParcelable("notification_entity");
			if (notificationEntity != null) {
				SessionState.getInstance().setOpenedFromPush(true);
				if (notificationEntity.isEntityType1()) {
					mItemHolder.pager.setCurrentItem(1);
					mItemHolder.tabs.selectTab(1);
				}
				mSlideAdapter.getLibraryFragment().handleNewIntent(intent, true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean(EXT_CHECKED_BUNDLE, mCheckedBundle);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// If there is no saved bundle, the flag stays false, so the bundle check runs on the
			// next onResume.
			mCheckedBundle = savedInstanceState.getBoolean(EXT_CHECKED_BUNDLE);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The keyboard is hidden on every page change, so a field on the page being left does not
		// keep it open.
		KeyboardUtils.hideKeyboardForActivity(this);

		mItemHolder.tabs.selectTab(position);

		// Only the Music page (3) configures the player as visible. Leaving for any other page
		// clears the current album and track before calling configOnTabChanged(false).
		if (position == 3) {
			SessionState.getInstance().getPlayerManager().configOnTabChanged(true);
		} else {
			SessionState.getInstance().getPlayerManager().setCurrentAlbum(null);
			SessionState.getInstance().getPlayerManager().setCurrentTrack(null);
			SessionState.getInstance().getPlayerManager().configOnTabChanged(false);
		}

		// Each page reports its own analytics screen name. The Goals and Library banner checks
		// repeat the types used in onResume: 2 or 7 for Goals, 1 for Library.
		if (position == 2) {
			mSlideAdapter.getCreateFragment().checkBanner();
			mSlideAdapter.getCreateFragment().onPageShow();
			EventTracker.getInstance().openScreen("PracticeList");
		} else if (position == 0) {
			int goalsCurrentTab = mSlideAdapter.getGoalsFragment().getCurrentTab();
			if (goalsCurrentTab == 0) {
				if (SubscribeBannerHelper.shouldShowBanner(2)) {
					mSlideAdapter.getGoalsFragment().notifyAdapter();
				}
			} else if (goalsCurrentTab == 1) {
				if (SubscribeBannerHelper.shouldShowBanner(7)) {
					mSlideAdapter.getGoalsFragment().notifyAdapter();
				}
			}
			EventTracker.getInstance().openScreen("Courses list");
		} else if (position == 1) {
			if (SubscribeBannerHelper.shouldShowBanner(1)) {
				mSlideAdapter.getLibraryFragment().notifyAdapter();
			}
			EventTracker.getInstance().openScreen("PoseList");
		} else if (position == 3) {
			EventTracker.getInstance().openScreen("AlbumList");
		} else if (position == 4) {
			EventTracker.getInstance().openScreen("Settings");
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook callback manager receives results only after a share has set it; before
		// that, only super handles them.
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the subscription and scheduler start made in onCreate, and destroys the player
		// manager set up there.
		Bus.unSubscribe(this);
		TaskScheduler.stop();

		SessionState.getInstance().getPlayerManager().destroy();

		EventTracker.getInstance().exitCurrentScreen();
	}

	@Override
	public void openPoseItem(PoseItemEntity poseItemEntity, long[] currentPoseIds, int itemPosition) {
		IntentNavigator.openPosePreviewForEntity(this, poseItemEntity, currentPoseIds, itemPosition);
		// Both openPoseItem overloads post the same social-activity event with the pose's external
		// id after launching the preview.
		MiscBus.postSocialActivity(1, 1, poseItemEntity.getPoseExternalId());
	}

	@Override
	public void openPoseItem(PoseItemEntity poseItemEntity, long[] currentPoseIds, NotificationEntity notificationEntity, int orientation) {
		// The notification variant passes only the pose id, together with the notification and the
		// requested orientation, instead of the whole entity and its list position.
		IntentNavigator.openPosePreviewPhoneWithNotification(this, poseItemEntity.getPoseId(), currentPoseIds, notificationEntity, orientation);
		MiscBus.postSocialActivity(1, 1, poseItemEntity.getPoseExternalId());
	}

	@Override
	public boolean isBillingEnabled() {
		// These base-activity hooks return true: billing enabled, purchases restored, power-off
		// presses received.
		return true;
	}

	@Override
	public boolean isNeedRestorePurchase() {
		return true;
	}

	@Override
	public void handleBillingInitialized() {
	}

	@Override
	public boolean isNeedReceivePowerOffPress() {
		return true;
	}

	@Override
	public void onStartSharingViaFacebook(CallbackManager mCallbackManager) {
		// The parameter has the same name as the field, so this. is needed to store it.
		this.mCallbackManager = mCallbackManager;
	}

	@Override
	public void onBuyGoal(GoalItemEntity goalItemEntity) {
		// Goals are bought directly by their in-app id through startMakePurchase, while buyPose
		// opens the subscription screen instead.
		buy(goalItemEntity.getInAppId());
	}

	@Override
	public void buyPose(PoseItemEntity poseItemEntity) {
		IntentNavigator.openSubscription(this);
	}

	private void buy(String productId) {
		startMakePurchase(productId);
	}

	/**
	 * Looks at SessionState ids in a fixed order (opened, shared, downloaded, promoted) and acts
	 * only on the first one above zero. For example, with the opened id at 0 and the shared id at
	 * 42, it sends OPEN_PRACTICE with practice_external_id 42. The first three branches clear the
	 * ids before sending, so the next onResume does not send the request again.
	 */
	private void checkOpenItem() {
		if (SessionState.getInstance().getOpenedTrackId() > 0) {
			Bundle data = new Bundle();
			data.putLong("pose_external_id", SessionState.getInstance().getOpenedTrackId());
			SessionState.getInstance().clearIds();
			Bus.sendRequest(new BusEvent("OPEN_POSE", data));
		} else if (SessionState.getInstance().getSharedTrackId() > 0) {
			Bundle data = new Bundle();
			data.putLong("practice_external_id", SessionState.getInstance().getSharedTrackId());
			SessionState.getInstance().clearIds();
			Bus.sendRequest(new BusEvent("OPEN_PRACTICE", data));
		} else if (SessionState.getInstance().getDownloadedTrackId() > 0) {
			Bundle data = new Bundle();
			data.putLong("practice_external_id", SessionState.getInstance().getDownloadedTrackId());
			SessionState.getInstance().clearIds();
			Bus.sendRequest(new BusEvent("DOWNLOAD_CUSTOM_PRACTICE", data));
		} else if (SessionState.getInstance().getPromotedTrackId() > 0) {
			// A promoted id only brings the Goals page to the front; no bus request is sent.
			mItemHolder.pager.setCurrentItem(0);
			mItemHolder.tabs.selectTab(0);
		}
	}

	/**
	 * Reads "sku_ids" from bundleOutput and gets listing details from the billing processor. Each
	 * SkuDetails becomes a SkuInfo with its product id, currency and price as a double, and the
	 * list is posted to MusicBus. Nothing is posted if the processor or the listing is null.
	 */
	@BusEvent.Subscribe(type = "PREPARE_MUSIC_SKU_IDS")
	public void onPrepareMusicSkuIds(BusEvent busEvent) {
		if (getBillingProcessor() != null) {
			ArrayList<String> skuIds = busEvent.bundleOutput.getStringArrayList("sku_ids");
			List<SkuDetails> skus = getBillingProcessor().getPurchaseListingDetails(skuIds);
			ArrayList<SkuInfo> skuInfo = new ArrayList<>();

			if (skus != null) {
				for (SkuDetails skuDetails : skus) {
					skuInfo.add(new SkuInfo(skuDetails.productId, skuDetails.currency, skuDetails.priceValue.doubleValue()));
				}

				MusicBus.updateMusicSkuInfo(skuInfo);
			}
		}
	}

	/**
	 * Same mapping as the music handler; the result goes to GoalBus.
	 */
	@BusEvent.Subscribe(type = "PREPARE_GOALS_SKU_IDS")
	public void onPrepareGoalsSkuIds(BusEvent busEvent) {
		if (getBillingProcessor() != null) {
			ArrayList<String> skuIds = busEvent.bundleOutput.getStringArrayList("sku_ids");
			List<SkuDetails> skus = getBillingProcessor().getPurchaseListingDetails(skuIds);
			ArrayList<SkuInfo> skuInfo = new ArrayList<>();

			if (skus != null) {
				for (SkuDetails skuDetails : skus) {
					skuInfo.add(new SkuInfo(skuDetails.productId, skuDetails.currency, skuDetails.priceValue.doubleValue()));
				}

				GoalBus.updateGoalsSkuInfo(skuInfo);
			}
		}
	}

	/**
	 * Same mapping as the music handler, posted to PracticeBus; nothing is posted when the listing
	 * comes back null.
	 */
	@BusEvent.Subscribe(type = "PREPARE_PRACTICES_SKU_IDS")
	public void onPreparePracticesSkuIds(BusEvent busEvent) {
		ArrayList<String> skuIds = busEvent.bundleOutput.getStringArrayList("sku_ids");
		List<SkuDetails> skus = getBillingProcessor().getPurchaseListingDetails(skuIds);
		ArrayList<SkuInfo> skuInfo = new ArrayList<>();

		if (skus != null) {
			for (SkuDetails skuDetails : skus) {
				skuInfo.add(new SkuInfo(skuDetails.productId, skuDetails.currency, skuDetails.priceValue.doubleValue()));
			}

			PracticeBus.updatePracticesSkuInfo(skuInfo);
		}
	}

	@BusEvent.Subscribe(type = "INTERNET_CONNECTION_UPDATED")
	public void onChangedInternetConnectionStatus(BusEvent busEvent) {
		// Only a change to connected reloads the owned purchases; a lost connection is ignored.
		boolean connection = busEvent.bundleInput.getBoolean("internet_connection_status");
		if (connection) {
			if (getBillingProcessor() != null) {
				getBillingProcessor().loadOwnedPurchasesFromGoogle();
			}
		}
	}

	@BusEvent.Subscribe(type = "OPEN_PRACTICE")
	public void onOpenPracticeIdReceived(BusEvent busEvent) {
		// A null practice shows an error dialog. Otherwise the activity switches to the Create
		// page, opens its shared or custom inner tab by source type, and launches the preview:
		// market sources open the market preview and all others open the custom preview.
		PracticeItemEntity practiceEntity = busEvent.bundleInput.getParcelable("practice_item");

		if (practiceEntity != null) {
			if (LOG) {
				Logger.debug(TAG, "Find pose wih id " + practiceEntity.getId() + " and open it");
			}

			mItemHolder.pager.setCurrentItem(2);
			if (practiceEntity.isSourceTypeSharingCustom()) {
				mSlideAdapter.getCreateFragment().openTab(CreateFragment.TAB_SHARED, false);
			} else if (practiceEntity.isSourceTypeCustom()) {
				mSlideAdapter.getCreateFragment().openTab(CreateFragment.TAB_CUSTOM, false);
			}
			mItemHolder.tabs.selectTab(2);

			if (practiceEntity.isSourceTypeMarket()) {
				IntentNavigator.openMarketPracticePreview(this, practiceEntity.getId());
			} else {
				IntentNavigator.openCustomPracticePreview(MainActivity.this, practiceEntity.getId());
			}
		} else {
			new ConfirmDialog().build()
					.setTitle(getString(R.string.error_text))
					.setMessage(getString(R.string.no_such_practice))
					.setPositiveButton(getString(R.string.ok), null)
					.show(getFragmentManager(), null);
		}
	}

	@BusEvent.Subscribe(type = "OPEN_POSE")
	public void onOpenPoseIdReceived(BusEvent busEvent) {
		// getLong gives 0 when "pose_id" is missing. The Library page is selected before the id
		// check, so a missing id still lands on Library and then shows the error dialog.
		long poseId = busEvent.bundleInput.getLong("pose_id");
		mItemHolder.pager.setCurrentItem(1);
		mItemHolder.tabs.selectTab(1);
		if (LOG) {
			Logger.debug(TAG, "Find pose wih id " + poseId + " and open it");
		}
		if (poseId > 0) {
			IntentNavigator.openPosePreviewPhone(this, poseId);
		} else {
			new ConfirmDialog().build()
					.setTitle(getString(R.string.error_text))
					.setMessage(getString(R.string.no_such_pose))
					.setPositiveButton(getString(R.string.ok), null)
					.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the Library search or steps back inside the Goals fragment. Only when
		// neither applies does it reach the default handling.
		if (mItemHolder.pager.getCurrentItem() == 1) {
			if (mSlideAdapter != null && mSlideAdapter.getLibraryFragment() != null && mSlideAdapter.getLibraryFragment().isInSearchMode()) {
				mSlideAdapter.getLibraryFragment().disableSearch();
				return;
			}
		} else if (mItemHolder.pager.getCurrentItem() == 0) {
			if (mSlideAdapter != null && mSlideAdapter.getGoalsFragment() != null && mSlideAdapter.getGoalsFragment().canGoBack()) {
				mSlideAdapter.getGoalsFragment().goBack();
				return;
			}
		}

		super.onBackPressed();
	}

	/**
	 * Creates all five fragments once, in the constructor, and getItem returns these same
	 * instances. Its order (0 Goals, 1 Library, 2 Create, 3 Albums, 4 Settings) is the page
	 * numbering used throughout the activity.
	 */
	private class SlideAdapter extends TabIconAdapter {
		private GoalsMainFragment goalsFragment;
		private CreateFragment createFragment;
		private LibraryFragment libraryFragment;
		private SettingsFragment settingsFragment;
		private AlbumsFragment albumsFragment;

		public SlideAdapter(FragmentManager fm) {
			super(fm);
			goalsFragment = new GoalsMainFragment();
			createFragment = new CreateFragment();
			libraryFragment = new LibraryFragment();
			settingsFragment = new SettingsFragment();
			albumsFragment = new AlbumsFragment();
		}

		public GoalsMainFragment getGoalsFragment() {
			return goalsFragment;
		}

		public CreateFragment getCreateFragment() {
			return createFragment;
		}

		public LibraryFragment getLibraryFragment() {
			return libraryFragment;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return goalsFragment;
				case 1:
					return libraryFragment;
				case 2:
					return createFragment;
				case 3:
					return albumsFragment;
				case 4:
					return settingsFragment;
				default:
					// Positions outside 0 to 4 return null; getCount limits the pager to five
					// pages.
					return null;
			}
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Drawable getTabIcon(int position) {
			// Returns null for a position outside 0 to 4.
			Drawable icon = null;
			switch (position) {
				case 0:
					icon = getResources().getDrawable(R.drawable.ic_menu_courses_);
					break;
				case 1:
					icon = getResources().getDrawable(R.drawable.ic_menu_programs);
					break;
				case 2:
					icon = getResources().getDrawable(R.drawable.ic_menu_custom);
					break;
				case 3:
					icon = getResources().getDrawable(R.drawable.ic_menu_tab_music);
					break;
				case 4:
					icon = getResources().getDrawable(R.drawable.ic_menu_setttings);
					break;
			}
			return icon;
		}

		@Override
		public Drawable getTabIconSelected(int position) {
			Drawable icon = null;
			switch (position) {
				case 0:
					icon = getResources().getDrawable(R.drawable.ic_menu_courses_selected);
					break;
				case 1:
					icon = getResources().getDrawable(R.drawable.ic_menu_programs_selected);
					break;
				case 2:
					icon = getResources().getDrawable(R.drawable.ic_menu_custom_selected);
					break;
				case 3:
					icon = getResources().getDrawable(R.drawable.ic_menu_tab_music_selected);
					break;
				case 4:
					icon = getResources().getDrawable(R.drawable.ic_menu_setttings_selected);
					break;
			}
			return icon;
		}

		@Override
		public Drawable getTabIconDisabled(int position) {
			// The disabled and focused drawables are the same for every position; the position is
			// ignored.
			return getResources().getDrawable(R.drawable.bg_phone_tab_background_selected);
		}

		@Override
		public Drawable getTabIconFocused(int position) {
			return getResources().getDrawable(R.color.phone_tab_background_color);
		}

		@Override
		public String getTabTitle(int position) {
			// Position 0 returns early, so only positions 1 to 4 are logged. Any other position
			// gives an empty title.
			String title = "";
			switch (position) {
				case 0:
					title = getResources().getString(R.string.courses);
					return title;
				case 1:
					title = getResources().getString(R.string.library);
					break;
				case 2:
					title = getResources().getString(R.string.create);
					break;
				case 3:
					title = getResources().getString(R.string.music);
					break;
				case 4:
					title = getResources().getString(R.string.settings);
					break;
			}

			if (LOG) {
				Logger.debug(TAG, "Title for position " + position + " is " + title);
			}

			return title;
		}
	}

	/**
	 * Holds the pager and tab strip found in activity_main_phone; it must be built after
	 * setContentView, or both fields are null.
	 */
	private class ItemHolder {
		public final CustomViewPager pager;
		public final SlidingTabLayout tabs;

		public ItemHolder() {
			pager = findViewById(R.id.home_pager);
			tabs = findViewById(R.id.sliding_tabs);
		}
	}
}
