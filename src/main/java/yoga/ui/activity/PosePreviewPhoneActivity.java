/*
 * Shows the poses whose ids arrive in the launching intent as a horizontally swiped pager, one
 * fragment per pose, with a zoom page transform and a replacement scroller. onCreate reads the
 * extras, looks up the views once into a ViewHolder and attaches a PosePagerAdapter. The adapter
 * records whichever page becomes primary in mShownPage, and both the add-to-practice button and
 * the share view act on that page. Page fragments call back through the Listener methods to ask
 * whether neighbours exist and to move the pager. The activity is subscribed to Bus from onCreate
 * to onDestroy and receives practice-creation and notification-post results as bus events.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import java.lang.reflect.Field;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.gcm.notification.NotificationEntity;
import yoga.runtime.SessionState;
import yoga.ui.fragment.preview.PoseItemPreviewPhoneFragment;
import yoga.ui.widget.CustomViewPager;
import yoga.ui.widget.DurationScroller;
import yoga.ui.widget.PagerTransformer;
import yoga.ui.widget.ShareView;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.analytics.EventTracker;
import yoga.util.bus.NotificationBus;
import yoga.util.bus.PoseBus;

/**
 * Shows a swipeable pager of pose previews (phone).
 */
public class PosePreviewPhoneActivity extends BaseFragmentActivity
        implements PoseItemPreviewPhoneFragment.Listener {

    private static final String TAG = PosePreviewPhoneActivity.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;
    /**
     * Keys shared by the intent extras and the saved state; onCreate reads the id array with the
     * literal "ids_array", which is the same value as this constant.
     */
    private static final String EXT_POSES_ID = "ids_array";
    private static final String EXT_POSE_ID = "pose_id";
    private static final String EXT_SEX = "sex";

    private PosePagerAdapter mAdapter;
    /**
     * Pose id from the intent, 0 when the extra is absent; needUpdatingPostData compares against
     * it.
     */
    private long mPoseId;
    /**
     * Null when the intent has no id array, in which case the adapter reports zero pages.
     */
    private long[] mPosesIds;
    /**
     * Passed unchanged to every page fragment; 0 when the extra is absent.
     */
    private int mSex;
    private CallbackManager mCallbackManager;
    private ViewHolder mItemHolder;
    /**
     * Set only in setPrimaryItem, so it stays null until the pager has chosen a primary page; the
     * add-to-practice click handler dereferences it.
     */
    private PoseItemPreviewPhoneFragment mShownPage;

    /**
     * Must be built after setContentView, because each lookup searches the inflated layout and
     * would otherwise return null.
     */
    private static class ViewHolder {
        public final CustomViewPager pager;
        public final View addToPracticeButton;
        public final ShareView shareView;
        public final Toolbar toolbar;

        public ViewHolder(BaseFragmentActivity activity) {
            pager = activity.findViewById(R.id.pager);
            addToPracticeButton = activity.findViewById(R.id.add_to_my_practice);
            shareView = activity.findViewById(R.id.share_view);
            toolbar = activity.findViewById(R.id.toolbar);
        }
    }

    // Swaps the ViewPager's private scroller for a DurationScroller via reflection
    private void configScroller(){
        // Any failure, such as a missing field or denied access, is swallowed and the pager keeps
        // its stock scroller.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            DurationScroller durationScroller = new DurationScroller(this, null);
            durationScroller.resetDuration();
            scroller.set(mItemHolder.pager, durationScroller);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and before the layout is inflated:
        // landscape on tablets, portrait otherwise.
        if (IntentNavigator.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        EventTracker.getInstance().openScreen("Pose Details");
        setContentView(R.layout.fragment_pose_preview_phone);
        // Everything below, including configScroller, reads views through this holder.
        mItemHolder = new ViewHolder(this);

        configScroller();
        mItemHolder.pager.setPageTransformer(true, new PagerTransformer(PagerTransformer.TransformType.ZOOM));
        mItemHolder.addToPracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pose id and sex come from the page currently shown, not from mPoseId or
                // mSex, so swiping changes which pose gets added.
                PoseBus.createPracticeAndAddPose(mShownPage.getItemId(), mShownPage.getSex());
                YogaApplication.getInstance()
                        .getAnalyticsTracker()
                        .trackAction(AnalyticsTracker.Action.ADD_TO_MY_PRACTICE);
            }
        });
        mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_back);
        mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPoseId = getIntent().getLongExtra(EXT_POSE_ID, 0L);
        mSex = getIntent().getIntExtra(EXT_SEX, 0);
        mPosesIds = getIntent().getLongArrayExtra("ids_array");
        // The default of -1 leaves the pager on its first page; only a non-negative position is
        // applied.
        int pagePosition = getIntent().getIntExtra("pose_position", -1);
        boolean isPreview = getIntent().getBooleanExtra("preview", false);
        // In preview mode the add-to-practice button is removed from the layout entirely.
        if (isPreview) {
            mItemHolder.addToPracticeButton.setVisibility(View.GONE);
        }
        NotificationEntity notificationEntity = getIntent().getParcelableExtra("notification_entity");
        // The notification lookup runs only when the intent carries a notification entity.
        if(notificationEntity != null) {
            NotificationBus.findNotificationPosePost(notificationEntity);
        }
        mAdapter = new PosePagerAdapter(getFragmentManager());
        mItemHolder.pager.setAdapter(mAdapter);
        // setCurrentItem follows setAdapter because the pager has no pages to move to before an
        // adapter is attached.
        if (pagePosition >= 0) {
            mItemHolder.pager.setCurrentItem(pagePosition);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
        // existing page from getItem.
        mAdapter.notifyDataSetChanged();
        Bus.subscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the intent extras that onCreate reads.
        outState.putLong(EXT_POSE_ID, mPoseId);
        outState.putLongArray(EXT_POSES_ID, mPosesIds);
        outState.putInt(EXT_SEX, mSex);
    }

    @Override
    public void onDestroy() {
        // Unsubscribed before super.onDestroy, pairing with the subscribe at the end of onCreate.
        Bus.unSubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a callback manager has been stored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean havePrevPage(int index) {
        // Index 0 is the first page, so only positive indexes have a previous page.
        return index > 0;
    }

    @Override
    public boolean haveNextPage(int index) {
        // With 5 ids the count is 5, so index 3 returns true and index 4 returns false; with no
        // ids the count is 0 and every index returns false.
        return index < (mAdapter.getCount() - 1);
    }

    @Override
    public void onOpenPrevPage() {
        // Both moves go through openPage, which swallows any exception the pager throws for the
        // new position.
        openPage(mItemHolder.pager.getCurrentItem() - 1);
    }

    @Override
    public void onOpenFwdPage() {
        openPage(mItemHolder.pager.getCurrentItem() + 1);
    }

    @Override
    public boolean needUpdatingPostData(long poseId) {
        // True only when the given id equals the pose id from the intent, regardless of which page
        // is on screen.
        return mPoseId == poseId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blocks the main thread for 200 ms on every resume.
        SystemClock.sleep(200);
    }

    @Override
    public boolean isBillingEnabled() {
        return true;
    }

    @Override
    public boolean isNeedRestorePurchase() {
        return false;
    }

    public void onPracticeCreated(long id, int sex){
        IntentNavigator.openCustomPracticePreview((Context) this, id);
    }

    @BusEvent.Subscribe(type = "CREATE_PRACTICE")
    public void createPractice(BusEvent event){
        // -1 is Activity.RESULT_OK; events with any other result code are ignored.
        if (event.resultCode == -1) {
            long practiceId = event.bundleOutput.getLong("practice_id");
            int sex = event.bundleOutput.getInt("sex");
            if (LOG) {
                Logger.debug(TAG, "Practice created " + practiceId);
            }
            // The sex read from the event is handed on, but onPracticeCreated opens the preview
            // using only the practice id.
            onPracticeCreated(practiceId, sex);
        }
    }

    @BusEvent.Subscribe(type = "FIND_NOTIFICATION_POSE_POST")
    public void findNotificationPosePost(BusEvent event){
        long poseId = event.bundleOutput.getLong("pose_id");
        long postId = event.bundleOutput.getLong("post_id");
        // The opened-from-push flag is cleared before navigating to the post preview for the pose
        // and post ids from the event.
        SessionState.getInstance().setOpenedFromPush(false);
        IntentNavigator.openPoseImagePostPreview(
                this,
                poseId,
                postId,
                false,
                true);
    }

    private void openPage(int position) {
        try {
            // Exceptions from an invalid position are ignored, leaving the pager where it was.
            mItemHolder.pager.setCurrentItem(position);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Builds one fragment per pose id; the page shown becomes the share view's container.
     */
    private class PosePagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

        public PosePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Indexing is in range because getCount returns the array length, so position is
            // always below it whenever pages exist.
            PoseItemPreviewPhoneFragment fragment =
                    PoseItemPreviewPhoneFragment.newInstance(position, mPosesIds[position], mSex);
            // Each page learns its own position and the total, e.g. position 0 of 3, to set up its
            // previous and next buttons.
            fragment.configNavigationButtons(position, getCount());
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this on page changes as well as repeatedly for the same page;
            // mShownPage and the share view's container both follow the visible fragment.
            mShownPage = (PoseItemPreviewPhoneFragment) object;
            mItemHolder.shareView.setContainer(mShownPage);
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged every existing page is
         * treated as removed and rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            // always recreate pages on data change
            return -2;
        }

        @Override
        public int getCount() {
            // A null id array counts as zero pages.
            return mPosesIds == null ? 0 : mPosesIds.length;
        }
    }

}
