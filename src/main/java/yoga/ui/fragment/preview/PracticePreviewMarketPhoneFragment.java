/*
 * Shows a phone-layout preview of one practice: header image with parallax, title, description,
 * duration, pose count, favorite button, sex switcher, share view and a start button. The practice
 * id and sex come from the activity intent, replaced by saved state after recreation, and an id of
 * 0 closes the activity. A PracticePoseItemsLoaderHelper delivers a PracticePoseItemsResult
 * holding the practice entity and its poses; each result refreshes the screen. For market
 * practices it also restarts a media-items loader, and on the first result it requests social
 * activity through MiscBus, whose reply comes back to the Bus subscriber getSocialActivity.
 * Starting either opens the player or asks the host, through Listener, to buy the practice. As
 * ShareView container and SexSwitcherView provider it answers from the loaded entity, mostly with
 * defaults until one is loaded. Listeners and subscriptions taken in onCreateView and
 * onActivityCreated are released in onDestroyView.
 */
package yoga.ui.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;
import com.renvanix.entity.SocialActivityEntity;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.loader.PracticeMediaItemsLoaderHelper;
import yoga.data.loader.PracticePoseItemsLoaderHelper;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.data.item.ImageListResult;
import yoga.data.item.PracticePoseItemsResult;
import yoga.image.ImageLoaderHelper;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.util.ColumnCounts;
import yoga.ui.widget.CreationPracticePosesView;
import yoga.ui.widget.SexSwitcherView;
import yoga.ui.widget.ShareView;
import yoga.util.IntentNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.TimeFormatter;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.analytics.EventTracker;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.MiscBus;
import yoga.util.bus.PracticeBus;

/**
 * T is the loader's data-set type; results for loader 4 are cast to PracticePoseItemsResult in
 * onLoadFinish.
 */
public class PracticePreviewMarketPhoneFragment<T extends DataSet>
        extends Fragment implements View.OnClickListener,
        DataLoader.LoadListener<T>, BusMarker, CreationPracticePosesView.PoseChangeListener, SexSwitcherView.ItemProvider, ShareView.ShareContainer {

    private static final String TAG = PracticePreviewMarketPhoneFragment.class.getSimpleName();
    /**
     * These keys are used both for the intent extras and for the saved-state bundle.
     */
    private static final String EXT_PRACTICE_ID = "practice_id";
    private static final String EXT_SEX = "sex";
    private static final String EXT_PRACTICE_ITEM_ENTITY = "practice_item_entity";
    private static final boolean LOG = AppSettings.isDebugBuild;

    private ItemHolder mItemHolder;
    private long mPracticeId;
    private PracticeMediaItemsLoaderHelper mPracticeMediaItemsLoaderHelper;
    private PracticePoseItemsLoaderHelper mPracticePosesItemsLoaderHelper;
    /**
     * Null until the first pose-items result or a restored state. Many share getters return
     * defaults while it is null, and its being null on a result marks the first load, which
     * triggers the social-activity request.
     */
    private PracticeItemEntity mPracticeItemEntity;
    /**
     * 0 when no sex extra is given. In onPlayBtnClick a positive value is tracked as a gender: 2
     * as female, any other positive value as male.
     */
    private int mSex;

    private Listener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_practice_preview_market_phone, container, false);
        mItemHolder = new ItemHolder(root);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), ColumnCounts.getPhoneGridColumns());
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        // The pose view reports changes and clicks back to this fragment; its event listener is
        // unregistered in onDestroyView.
        mItemHolder.mCreationPracticePoses.setListener(PracticePreviewMarketPhoneFragment.this);
        mItemHolder.mCreationPracticePoses.registerEventListener();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The hasExtra checks leave the fields at 0 when an extra is missing, and a 0 id later
            // closes the activity.
            if (intent.hasExtra(EXT_PRACTICE_ID)) {
                mPracticeId = intent.getLongExtra(EXT_PRACTICE_ID, 0);
            }
            if (intent.hasExtra(EXT_SEX)) {
                mSex = getActivity().getIntent().getIntExtra(EXT_SEX, 0);
            }
        }
        mItemHolder.mCreationPracticePoses.setFragmentManager(getFragmentManager());
        // The social-activity line is shown only in local builds; onLoadFinish makes it visible
        // again only under the same flag.
        if (!AppSettings.isLocalBuild) {
            mItemHolder.socialActivity.setVisibility(View.GONE);
        }

        mItemHolder.shareView.setContainer(PracticePreviewMarketPhoneFragment.this);

        mItemHolder.favorite.setOnClickListener(PracticePreviewMarketPhoneFragment.this);

        showNavigationButton();

        initParallax(mItemHolder.scrollView, mItemHolder.headerBlock);
        return root;
    }

    /**
     * On every scroll the header is moved down by half the scroll offset, so it appears to scroll
     * at half speed. For example, scrollY 300 sets Y to 150, and 301 also gives 150 because of
     * integer division.
     */
    private void initParallax(final ScrollView scrollView, final View headerBlock) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                headerBlock.setY(scrollView.getScrollY() / 2);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values replace the intent values. A restored entity also means the next result is
        // not treated as the first, so social activity is not requested again.
        if (savedInstanceState != null) {
            mPracticeId = savedInstanceState.getLong(EXT_PRACTICE_ID);
            mSex = savedInstanceState.getInt(EXT_SEX);
            mPracticeItemEntity = savedInstanceState.getParcelable(EXT_PRACTICE_ITEM_ENTITY);
        }

        if (mPracticeId == 0) {
            getActivity().finish();
        }
        if (LOG) {
            Logger.debug(TAG, "mPracticeId " + mPracticeId);
        }
        // The pose-items loader runs on the fragment's loader manager and reports to this
        // fragment. Bus.subscribe is what lets the annotated getSocialActivity method receive
        // events.
        mPracticePosesItemsLoaderHelper = new PracticePoseItemsLoaderHelper(mPracticeId,
                1,
                getActivity(),
                getLoaderManager(),
                PracticePreviewMarketPhoneFragment.this);
        mPracticePosesItemsLoaderHelper.init();
        mPracticePosesItemsLoaderHelper.registerEventListener();
        Bus.subscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXT_PRACTICE_ID, mPracticeId);
        outState.putInt(EXT_SEX, mSex);
        outState.putParcelable(EXT_PRACTICE_ITEM_ENTITY, mPracticeItemEntity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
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

    /**
     * Releases everything registered during setup. The media helper exists only after a market
     * practice has loaded, hence its null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPracticePosesItemsLoaderHelper != null) {
            mPracticePosesItemsLoaderHelper.unregisterEventListener();
            mPracticePosesItemsLoaderHelper.destroy();
        }
        if (mPracticeMediaItemsLoaderHelper != null) {
            mPracticeMediaItemsLoaderHelper.unregisterEventListener();
            mPracticeMediaItemsLoaderHelper.destroy();
        }
        mItemHolder.mCreationPracticePoses.unregisterEventListener();

        Bus.unSubscribe(this);
    }

    /**
     * Needs a loaded entity. The time set here from the entity's duration is overwritten in
     * onLoadFinish by the first pose item's practice duration.
     */
    private void updatePracticeItemData() {
        mItemHolder.description.setText(mPracticeItemEntity.getDescription().getCurrentString());
        mItemHolder.mCreationPracticePoses.switchToMarket();
        mItemHolder.time.setText(TimeFormatter.formatHms(mPracticeItemEntity.getDuration()));
    }

    @Override
    public void onClick(View v) {
        // The start container and play image share one action. A favorite tap is ignored until the
        // practice has loaded.
        if (v.getId() == mItemHolder.startButtonContainer.getId()
                ||
                v.getId() == mItemHolder.playPracticeImage.getId()) {
            onPlayBtnClick();
        } else if (v.getId() == mItemHolder.favorite.getId() && mPracticeItemEntity != null) {
            PracticeBus.likePractice(mPracticeItemEntity.getId());
        }
    }

    @Override
    public void onLoadStarted(int loaderId) {

    }

    @Override
    public void onLoadFinish(int loaderId, T dataSet) {
        // The pose and start-button updates below apply only to loader 4; the title, image and
        // start label after this block run for any loader id.
        if (loaderId == 4) {
            PracticePoseItemsResult result = (PracticePoseItemsResult) dataSet;

            // Runs only on the first result. Market practices ask MiscBus for social activity with
            // type 4 and their external id, and the reply arrives in getSocialActivity; other
            // practices hide the line.
            if (mPracticeItemEntity == null) {
                if (AppSettings.isLocalBuild) {
                    mItemHolder.socialActivity.setVisibility(View.VISIBLE);
                    mItemHolder.socialActivity.setText("");
                }
                if (result.getPractice().isSourceTypeMarket()) {
                    MiscBus.getSocialActivity(4, result.getPractice().getExternalId());
                } else {
                    mItemHolder.socialActivity.setVisibility(View.GONE);
                }
            }

            // Replaced on every result, so the favorite icon and texts always reflect the latest
            // load.
            mPracticeItemEntity = result.getPractice();

            if (mPracticeItemEntity.isFavorite()) {
                mItemHolder.favorite.setImageResource(R.drawable.ic_add_favorite_selected);
            } else {
                mItemHolder.favorite.setImageResource(R.drawable.ic_add_favorite);
            }

            updatePracticeItemData();
            // Any previous media helper is unregistered and destroyed before a new one is created,
            // so repeated results do not leave several helpers registered. The sex switcher is
            // hidden when the practice has an IAP id. The new helper's callbacks are empty;
            // restart starts its load.
            if (mPracticeItemEntity != null && mPracticeItemEntity.isSourceTypeMarket()) {
                if (mPracticeMediaItemsLoaderHelper != null) {
                    mPracticeMediaItemsLoaderHelper.unregisterEventListener();
                    mPracticeMediaItemsLoaderHelper.destroy();
                }
                if (!StringUtils.isBlankOrNull(mPracticeItemEntity.getIap())) {
                    mItemHolder.sexSwitcherView.setVisibility(View.GONE);
                } else {
                    mItemHolder.sexSwitcherView.setVisibility(View.VISIBLE);
                }
                mPracticeMediaItemsLoaderHelper = new PracticeMediaItemsLoaderHelper(getActivity(), getLoaderManager(), new DataLoader.LoadListener<ImageListResult>() {
                    @Override
                    public void onLoadStarted(int loaderId) {

                    }

                    @Override
                    public void onLoadFinish(int loaderId, ImageListResult dataSet) {

                    }

                    @Override
                    public void onLoadFail(int loaderId, ImageListResult dataSet, Exception e) {

                    }
                }, mPracticeItemEntity.getId());
                mPracticeMediaItemsLoaderHelper.registerEventListener();
                mPracticeMediaItemsLoaderHelper.restart();
            }
            // Both branches refresh the pose list; the pose view's practice id is set only when it
            // holds a different one.
            if (mItemHolder.mCreationPracticePoses.isCurrentPracticeId(mPracticeId)) {
                mItemHolder.mCreationPracticePoses.updateContainer(result);
            } else {
                mItemHolder.mCreationPracticePoses.updateContainer(result);
                mItemHolder.mCreationPracticePoses.setPracticeId(mPracticeId);
            }
            mItemHolder.poses.setText(result.size() + "");
            // The shown duration is the first pose item's practice duration, or 0 when there are
            // none, so an empty practice shows formatHms(0).
            long practiceDuration = (result != null && result.size() > 0) ? result.readItem(0).getPracticeDuration() : 0;
            mItemHolder.time.setText(TimeFormatter.formatHms(practiceDuration));
            // The start controls get a click handler only when there is at least one pose item, so
            // an empty practice cannot be started.
            if (dataSet.size() > 0) {
                mItemHolder.startButtonContainer.setOnClickListener(PracticePreviewMarketPhoneFragment.this);
                mItemHolder.playPracticeImage.setOnClickListener(PracticePreviewMarketPhoneFragment.this);
            } else {
                mItemHolder.startButtonContainer.setOnClickListener(null);
                mItemHolder.playPracticeImage.setOnClickListener(null);
            }
        }
        mItemHolder.playPracticeImage.setVisibility(View.VISIBLE);
        mItemHolder.title.setText(mPracticeItemEntity.getEntityName().getCurrentString());
        mItemHolder.sexSwitcherView.setSex(mPracticeItemEntity.getPracticeSex());
        mItemHolder.sexSwitcherView.setContainer(PracticePreviewMarketPhoneFragment.this);
        // With no large image a transparent drawable (color 0) is shown and the progress view is
        // hidden. Otherwise the image loader fills the view and handles the progress view.
        if (TextUtils.isEmpty(mPracticeItemEntity.getImageLarge())) {
            mItemHolder.practiceImage.setImageDrawable(new ColorDrawable(0));
            mItemHolder.mProgress.setVisibility(View.GONE);
        } else {
            ImageLoaderHelper.loadImage(YogaApplication.getAppContext(), mItemHolder.practiceImage,
                    mPracticeItemEntity, mItemHolder.mProgress);
        }
        // Uses the same test as onPlayBtnClick: when an IAP id is set and
        // BillingHelper.canPurchaseClasses is false, the label invites the user to subscribe and a
        // tap leads to buying.
        if (!StringUtils.isBlankOrNull(mPracticeItemEntity.getIap())
                && !BillingHelper.canPurchaseClasses(mPracticeItemEntity.getIap())) {
            mItemHolder.startPlayText.setText(getResources().getString(R.string.subscribe_go_pro));
        } else {
            mItemHolder.startPlayText.setText(R.string.goals_start_course);
        }
    }

    @Override
    public void onLoadFail(int loaderId, T dataSet, Exception e) {

    }

    @Override
    public void onChangePose(long oldPoseId, long newPoseId) {

    }

    @Override
    public void onPracticePoseItemClicked(PracticePoseItemEntity mPracticePoseItemEntity) {

        IntentNavigator.openPosePreviewBySex(getActivity(), mPracticePoseItemEntity.getPoseId(), mPracticeItemEntity.getSex());
    }

    /**
     * Accepts only social activity of entity type 4 whose id equals the current practice's
     * external id, so replies meant for other items are ignored.
     */
    @BusEvent.Subscribe(type = "GET_SOCIAL_ACTIVITY")
    public void getSocialActivity(BusEvent event) {
        SocialActivityEntity entity = event.bundleOutput.getParcelable("social_activity");
        if (entity != null && entity.entityType == 4 && entity.entityId == mPracticeItemEntity.getExternalId()) {
            mItemHolder.socialActivity.setText(entity.toString());
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForActivity(getActivity());
    }

    /**
     * Public entry point that runs the same path as the start button.
     */
    public void onClickImageClick() {
        onPlayBtnClick();
    }

    /**
     * Tracking first: mSex 2 logs "female", any other positive value logs "male", and 0 or less
     * logs no gender (an empty string for EventTracker). Then the purchase check picks between the
     * host's buyPractice and the player.
     */
    private void onPlayBtnClick() {
        if (mSex > 0) {
            String gender = mSex == 2 ? "female" : "male";
            YogaApplication.getInstance().getTracker().trackAction(AnalyticsTracker.Action.PLAY_PRACTICE, gender);
            EventTracker.getInstance().logPlayPractice(gender);
        } else {
            YogaApplication.getInstance().getTracker().trackAction(AnalyticsTracker.Action.PLAY_PRACTICE);
            EventTracker.getInstance().logPlayPractice("");
        }

        if (!StringUtils.isBlankOrNull(mPracticeItemEntity.getIap()) && !BillingHelper.canPurchaseClasses(mPracticeItemEntity.getIap())
                ) {
            mListener.buyPractice(mPracticeItemEntity);
        } else {
            IntentNavigator.openPracticePlayer((Context) getActivity(),
                    mPracticeId);
        }
    }

    /**
     * Looks up every view of the layout once. headerBlock is declared after the constructor but is
     * final and assigned in it.
     */
    private class ItemHolder {
        public final View root;
        public final TextView title;
        public final ImageView practiceImage;
        public final CreationPracticePosesView mCreationPracticePoses;
        public final View mProgress;
        public final TextView poses;
        public final TextView description;
        public final TextView time;
        public final ShareView shareView;
        public final Toolbar toolbar;
        public final ViewGroup infoLayout;
        public final ViewGroup startButtonContainer;
        public final TextView startPlayText;
        public final ImageView playPracticeImage;
        public final SexSwitcherView sexSwitcherView;
        public final TextView socialActivity;
        public final ImageView favorite;
        public final ViewGroup contentContainer;
        public final ScrollView scrollView;
        public ItemHolder(View root) {
            this.root = root;
            this.mCreationPracticePoses = this.root.findViewById(R.id.practice_list_layout);
            this.poses = this.root.findViewById(R.id.poses);
            this.description = this.root.findViewById(R.id.description);
            this.time = this.root.findViewById(R.id.time);
            this.infoLayout = this.root.findViewById(R.id.practice_info);
            this.socialActivity = this.root.findViewById(R.id.social_activity);
            this.startButtonContainer = this.root.findViewById(R.id.start_button_container);
            this.startPlayText = this.root.findViewById(R.id.start_play_text);
            this.toolbar = this.root.findViewById(R.id.toolbar);
            this.sexSwitcherView = this.root.findViewById(R.id.sex_switcher_view);
            this.practiceImage = this.root.findViewById(R.id.practice_image);
            this.playPracticeImage = this.root.findViewById(R.id.play_practice_image);
            this.title = this.root.findViewById(R.id.title);
            this.shareView = this.root.findViewById(R.id.share_view);
            this.favorite = this.root.findViewById(R.id.likePractice);
            this.mProgress = this.root.findViewById(R.id.progress);
            this.contentContainer = root.findViewById(R.id.content_container);
            this.scrollView = root.findViewById(R.id.scroll_view);
            this.headerBlock = root.findViewById(R.id.header_block);
        }

        public final View headerBlock;
    }

    /**
     * Removes the back icon and its handler; the null check allows layouts without a toolbar.
     */
    private void hideNavigationButton() {
        if (mItemHolder.toolbar != null) {
            mItemHolder.toolbar.setNavigationIcon(null);
            mItemHolder.toolbar.setNavigationOnClickListener(null);
        }
    }

    /**
     * Shows a back icon whose tap calls the activity's onBackPressed; skipped when the layout has
     * no toolbar.
     */
    private void showNavigationButton() {
        if (mItemHolder.toolbar != null) {
            mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_back);
            mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callbackManager) {

    }

    @Override
    public CallbackManager getCallbackManager() {
        // Requires the host activity to be a BaseFragmentActivity; the cast throws otherwise.
        return ((BaseFragmentActivity) getActivity()).getCallback();
    }

    @Override
    public int getSharingType() {
        return 2;
    }

    @Override
    public long getItemId() {
        // Needs the practice to be loaded. The getters below fall back to 0, an empty name or sex
        // 2 when it is not.
        return mPracticeItemEntity.getId();
    }

    @Override
    public ImageLoaderHelper.ImageSource getImageContainerInfo() {
        return mPracticeItemEntity;
    }

    @Override
    public int getItemType() {
        return 5;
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
    public int getSharingItemType() {
        return mPracticeItemEntity != null ? mPracticeItemEntity.getSharingEntityType() : 0;
    }

    @Override
    public int getPoseCount() {
        return mPracticeItemEntity != null ? mPracticeItemEntity.getCountOfPoses() : 0;
    }

    @Override
    public int getSex() {
        return mPracticeItemEntity != null ? mPracticeItemEntity.getSex() : 2;
    }

    @Override
    public long getPracticeDuration() {
        return mPracticeItemEntity != null ? mPracticeItemEntity.getDuration() : 0;
    }

    /**
     * The host activity must implement this (onAttach throws otherwise); this fragment calls only
     * buyPractice, from onPlayBtnClick.
     */
    public interface Listener {
        void openPosePreview(PoseItemEntity poseItemEntity, int sex);
        void buyPose(PoseItemEntity poseItemEntity);
        void buyPractice(PracticeItemEntity practiceItemEntity);
    }
}
