/*
 * Shows one yoga pose's details on a phone as one page of a host that pages between poses. It
 * takes the pose id, page position and sex from arguments or saved state, then starts a
 * pose-details loader and a posts loader whose results come back through onLoadFinish. A details
 * result fills the text, header image, favorite state and full-screen player data, and on the
 * first load it points the posts loader at the pose. The posts result then fills the images-posts
 * view and, once, asks the server for posts. Video playback is gated by connectivity or a local
 * video file, and the host activity's Listener drives navigation and post updating.
 */
package yoga.ui.fragment.preview;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.MessageListResult;
import yoga.data.item.PoseDetailsResult;
import yoga.data.loader.PoseDataLoaderHelper;
import yoga.data.loader.PoseImagesPostsLoaderHelper;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.readonly.player.VideoItem;
import yoga.data.model.practice.readonly.player.VideoItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.util.TextFormatUtils;
import yoga.ui.widget.PoseImagesPostsView;
import yoga.ui.widget.SexSwitcherView;
import yoga.ui.widget.ShareView;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.PoseVideoUtils;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.bus.MiscBus;
import yoga.util.bus.MessageBus;
import yoga.util.bus.PoseBus;
import yoga.util.data.ImageInfo;
import yoga.util.data.PlayerData;
import yoga.util.data.PoseImageInfo;
import yoga.util.data.PracticePosesNames;

public class PoseItemPreviewPhoneFragment extends Fragment implements View.OnClickListener, DataLoader.LoadListener,
        BusMarker, PoseImagesPostsView.OnPostActionListener, SexSwitcherView.ItemProvider, ShareView.ShareContainer {

    private static final String TAG = PoseItemPreviewPhoneFragment.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    private static final String EXT_POSE_ID = "pose_id";
    private static final String EXT_POSE_EXTERNAL_ID = "pose_external_id";
    private static final String EXT_FRAGMENT_POS = "fragment_pos";
    private static final String EXT_FRAGMENT_SEX = "pose_sex";
    private static final String EXT_FAVORITE = "favorite";
    private static final String EXT_POSE_NAME = "pose_name";
    private static final String EXT_POSE_SNAME = "pose_sname";

    /**
     * Gate checked by openPosePlayerFullScreen. It is set from connectivity when the view is first
     * built, set from poseVideoFileExists when a details load finds the device offline, and reset
     * by INTERNET_CONNECTION_UPDATED events.
     */
    private boolean canPlayVideo;

    private long mPoseId;
    private long mPoseExternalId;
    private int mFragmentPosition;
    /**
     * Starts as the requested sex from the arguments and is replaced by the result's getTotal()
     * after each details load.
     */
    private int mSex;
    /**
     * 1 when the pose is a favorite, otherwise 0. It is kept as an int so it fits Bundle.putInt
     * and the toggle sent by onClick.
     */
    private int mFavorite;
    private String mPoseName;
    private String mPoseSName;

    private PoseDataLoaderHelper mLoaderHelper;

    /**
     * Built by fillFullscreenData on each details load and handed to the full-screen player, so it
     * is null until the first pose result arrives.
     */
    private PlayerData playerData;

    private Listener mListener;

    /**
     * Kept across onCreateView calls so a recreated view returns the same inflated hierarchy with
     * its listeners and loaded content intact.
     */
    private ItemHolder mItemHolder;

    /**
     * Whether the pose's first practice video is present locally. It lets playback stay enabled
     * while offline.
     */
    private boolean poseVideoFileExists = false;

    private PoseImagesPostsLoaderHelper mPoseImagesPostsLoaderHelper;

    /**
     * While true, the next details result restarts the posts loader and the next posts result
     * triggers a server fetch. The posts branch clears it after that single fetch.
     */
    private boolean firstLoad = true;

    private ImageEntity mHeaderImage = null;


    /**
     * Only position, pose id and sex travel in the arguments; names, external id and favorite
     * state are filled in later from loader results.
     */
    public static PoseItemPreviewPhoneFragment newInstance(int fragmentPosition, long poseId, int sex) {
        PoseItemPreviewPhoneFragment fragment = new PoseItemPreviewPhoneFragment();
        Bundle args = new Bundle();
        args.putInt(EXT_FRAGMENT_POS, fragmentPosition);
        args.putInt(EXT_FRAGMENT_SEX, sex);
        args.putLong(EXT_POSE_ID, poseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // On a second call the cached root is returned as is, so listeners are not attached twice
        // and the arguments are not read again.
        if (mItemHolder != null) {
            view = mItemHolder.root;
        } else {
            view = inflater.inflate(R.layout.fragment_pose_item_preview_phone_dialog, container, false);
            mItemHolder = new ItemHolder(view);

            mItemHolder.enableVideoImage.setOnClickListener(this);
            mItemHolder.poseNext.setOnClickListener(this);
            mItemHolder.poseBack.setOnClickListener(this);
            mItemHolder.poseImagesPostsView.setListener(this);
            mItemHolder.sexSwitcherView.setContainer(this);

            // onCreateView runs after onAttach, so getActivity() is non-null for the connectivity
            // check.
            changeVideoPlaybackPossibility();

            // The social activity line is only visible in local builds.
            if (!AppSettings.isLocalBuild) {
                mItemHolder.socialActivity.setVisibility(View.GONE);
            }

            mItemHolder.favorite.setOnClickListener(this);

            initParallax(mItemHolder.scrollView, mItemHolder.headerBlock);


            // These argument values can be overridden by saved state in onActivityCreated, which
            // runs later.
            if (getArguments() != null) {
                mPoseId = getArguments().getLong(EXT_POSE_ID);
                mFragmentPosition = getArguments().getInt(EXT_FRAGMENT_POS);
                mSex = getArguments().getInt(EXT_FRAGMENT_SEX);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LOG) {
            Logger.debug(TAG, "On resume " + mFragmentPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (LOG) {
            Logger.debug(TAG, "On start " + mFragmentPosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (LOG) {
            Logger.debug(TAG, "On stop " + mFragmentPosition);
        }
    }

    /**
     * Moves the header by half the scroll offset so it scrolls at half speed. For example, scrollY
     * 300 places the header at Y 150, and because of integer division scrollY 301 also gives 150.
     */
    private void initParallax(final ScrollView scrollView, final View headerBlock) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                headerBlock.setY(scrollView.getScrollY() / 2);
            }
        });
    }

    /**
     * A dimmed button at alpha 0.3 is also disabled, so it cannot trigger onClick.
     */
    private void disableNavButton(View v) {
        v.setAlpha(0.3f);
        v.setEnabled(false);
    }

    private void enableNavButton(View v) {
        v.setAlpha(1f);
        v.setEnabled(true);
    }

    /**
     * Only the position is stored. It is used by updateNavigation and by any loader helper created
     * after this call.
     */
    public void configNavigationButtons(int fragmentPosition, int totalCount) {
        this.mFragmentPosition = fragmentPosition;
    }

    private void changeVideoPlaybackPossibility(boolean play) {
        canPlayVideo = play;
    }

    /**
     * Resets the gate to the current connectivity, ignoring whether a local video file exists.
     */
    private void changeVideoPlaybackPossibility() {
        changeVideoPlaybackPossibility(NetworkUtils.isNetworkConnected(getActivity()));
    }

    public boolean canPlayVideo() {
        return canPlayVideo;
    }

    /**
     * Both methods are null-guarded because the host may call them before this fragment's view
     * exists.
     */
    public void startUpdatingPostData() {
        if (mItemHolder != null && mItemHolder.poseImagesPostsView != null) {
            mItemHolder.poseImagesPostsView.startUpdatingPosts();
        }
    }

    public void stopUpdatingPostData() {
        if (mItemHolder != null && mItemHolder.poseImagesPostsView != null) {
            mItemHolder.poseImagesPostsView.stopUpdatingPosts();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved values overwrite those read from the arguments, including the external id and
        // names that otherwise come only from a finished load.
        if (savedInstanceState != null) {
            mPoseId = savedInstanceState.getLong(EXT_POSE_ID);
            mPoseExternalId = savedInstanceState.getLong(EXT_POSE_EXTERNAL_ID);
            mFragmentPosition = savedInstanceState.getInt(EXT_FRAGMENT_POS);
            mSex = savedInstanceState.getInt(EXT_FRAGMENT_SEX);
            mFavorite = savedInstanceState.getInt(EXT_FAVORITE);
            mPoseName = savedInstanceState.getString(EXT_POSE_NAME);
            mPoseSName = savedInstanceState.getString(EXT_POSE_SNAME);
            // Saved as an int under "first_open". The value is restored here but is forced back to
            // true a few lines below.
            firstLoad = savedInstanceState.getInt("first_open") == 1;
        }

        // Needs mItemHolder, which onCreateView has already built by this point, and mListener,
        // which is set in onAttach only when the activity implements Listener.
        updateNavigation();

        // Each helper is created once per fragment instance and reused. init and
        // registerEventListener run on every onActivityCreated, and onDestroyView undoes them with
        // unregister and destroy.
        if (mLoaderHelper == null) {
            mLoaderHelper = new PoseDataLoaderHelper(mPoseId, mSex, getActivity(), getActivity().getLoaderManager(), this, mFragmentPosition);
        }
        mLoaderHelper.init();
        mLoaderHelper.registerEventListener();

        if (mPoseImagesPostsLoaderHelper == null) {
            mPoseImagesPostsLoaderHelper = new PoseImagesPostsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this, mFragmentPosition);
        }
        mPoseImagesPostsLoaderHelper.registerEventListener();

        // Forcing true means a recreated fragment restarts the posts loader and repeats the server
        // post request once more.
        firstLoad = true;

        // Subscribing enables the @BusEvent.Subscribe handlers below. onDestroyView removes the
        // subscription.
        Bus.subscribe(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement Listener, mListener stays null. The click handlers
        // guard against that, but updateNavigation does not.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(EXT_POSE_ID, mPoseId);
        outState.putLong(EXT_POSE_EXTERNAL_ID, mPoseExternalId);
        outState.putInt(EXT_FRAGMENT_POS, mFragmentPosition);
        outState.putInt(EXT_FRAGMENT_SEX, mSex);
        outState.putInt(EXT_FAVORITE, mFavorite);
        outState.putString(EXT_POSE_NAME, mPoseName);
        outState.putString(EXT_POSE_SNAME, mPoseSName);

        // Stored as 1 or 0 to match how onActivityCreated reads it back.
        outState.putInt("first_open", firstLoad ? 1 : 0);
    }

    private void updateNavigation() {
        // The host decides from the page position whether each direction exists. A missing
        // direction leaves its button dimmed and disabled.
        if (mListener.haveNextPage(mFragmentPosition)) {
            enableNavButton(mItemHolder.poseNext);
        } else {
            disableNavButton(mItemHolder.poseNext);
        }
        if (mListener.havePrevPage(mFragmentPosition)) {
            enableNavButton(mItemHolder.poseBack);
        } else {
            disableNavButton(mItemHolder.poseBack);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The bus subscription and loader listeners are released when the view goes away, so bus
        // events and results do not reach a fragment that has no view.
        Bus.unSubscribe(this);

        if (mLoaderHelper != null) {
            mLoaderHelper.unregisterEventListener();
            mLoaderHelper.destroy();
        }

        if (mPoseImagesPostsLoaderHelper != null) {
            mPoseImagesPostsLoaderHelper.unregisterEventListener();
            mPoseImagesPostsLoaderHelper.destroy();
        }
    }

    @Override
    public void onLoadStarted(int loaderId) {

    }

    /**
     * Results are told apart by their DataSet type: PoseDetailsResult comes from the pose loader
     * and MessageListResult from the posts loader.
     */
    @Override
    public void onLoadFinish(int loaderId, DataSet dataSet) {
        if (dataSet instanceof PoseDetailsResult) {
            PoseDetailsResult poseResult = (PoseDetailsResult) dataSet;
            // With no pose in the result, the host activity is finished and nothing is bound.
            if (poseResult.getPose() == null) {
                getActivity().finish();
                return;
            }

            PoseEntity pose = poseResult.getPose();
            if (pose == null) {
                getActivity().finish();
            }
            // Fires when a positive sex was requested for this same pose, the result's getTotal()
            // differs from it, and the result has images. For example, mSex 2 with getTotal() 1
            // broadcasts the first image through PoseBus. This must run before mSex is overwritten
            // below.
            if (mSex > 0 && mPoseId == pose.getId() && mSex != poseResult.getTotal() && poseResult.size() > 0) {
                if (LOG) {
                    Logger.debug(TAG, "Update image sex!!!");
                }
                ImageEntity image = poseResult.getImage(0);
                PoseBus.updatePoseImage(new PoseImageInfo(pose.getId(), image));
            }
            mItemHolder.sexSwitcherView.setSex(poseResult.getTotal());
            // For poses with a level id above 2 the sex switcher is hidden, after its value has
            // already been set.
            if (pose.getLevelId() > 2) {
                mItemHolder.sexSwitcherView.setVisibility(View.GONE);
            }
            mPoseName = pose.getSName().getCurrentString();
            mPoseSName = pose.getSymmetricName();
            mPoseId = pose.getId();
            // The social activity request is sent only while mPoseExternalId is still 0, which is
            // normally just the first result, because the line below overwrites it.
            if (mPoseExternalId == 0) {
                MiscBus.getSocialActivity(1, pose.getExternalId());
            }
            mPoseExternalId = pose.getExternalId();
            mFavorite = pose.isFavorite() ? 1 : 0;
            // From here on, mSex holds the sex the loaded result reports, and getSex() returns
            // that value to the switcher and share view.
            mSex = poseResult.getTotal();

            // Each text section is hidden when its localized string is null or empty, and shown
            // again otherwise, so a reload can reverse either state.
            if (TextUtils.isEmpty(pose.getDescription().getCurrentString())) {
                mItemHolder.descriptionsContainer.setVisibility(View.GONE);
            } else {
                mItemHolder.descriptionsContainer.setVisibility(View.VISIBLE);
                mItemHolder.description.setText(pose.getDescription().getCurrentString());
            }

            if (TextUtils.isEmpty(pose.getInstruction().getCurrentString())) {
                mItemHolder.instructionsContainer.setVisibility(View.GONE);
            } else {
                mItemHolder.instructionsContainer.setVisibility(View.VISIBLE);
                mItemHolder.instruction.setText(pose.getInstruction().getCurrentString());
            }

            // The level label keeps its previous text when the result has no level.
            if (poseResult.getLevel() != null)
                mItemHolder.level.setText(poseResult.getLevel().getName());
            mItemHolder.type.setText(TextFormatUtils.joinTypeNames(poseResult.getTypes()));

            // Must follow the name assignments above, because fillFullscreenData reads mPoseSName
            // and mPoseName.
            fillFullscreenData(poseResult);

            // The video icon is shown once a pose is bound. Whether playback is allowed is decided
            // only when it is tapped.
            mItemHolder.enableVideoImage.setVisibility(View.VISIBLE);
            // The header falls back to a transparent drawable when the result has no image or the
            // first image has no large URL.
            mHeaderImage = poseResult.getImage(0);
            if (mHeaderImage == null || TextUtils.isEmpty(mHeaderImage.getImageLarge())) {
                mItemHolder.headerImage.setImageDrawable(new ColorDrawable(0));
                mItemHolder.progress.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.loadMessageImage(YogaApplication.getAppContext(), mItemHolder.headerImage, mHeaderImage, mItemHolder.progress);
            }

            // The benefits section is hidden on every load.
            mItemHolder.benefitsContainer.setVisibility(View.GONE);

            // Recorded so that offline playback can be allowed from the local file.
            poseVideoFileExists = PoseVideoUtils.hasPoseVideo(PoseVideoUtils.getFirstPracticeVideoPath(poseResult));
            // determine video play status if we have no internet connection
            if (!com.renvanix.util.NetworkUtils.isNetworkAvailable(getActivity())) {
                changeVideoPlaybackPossibility(poseVideoFileExists);
            }

            if (poseResult.getContraindications() != null && poseResult.getContraindications().size() != 0) {
                mItemHolder.contraindicationsContainer.setVisibility(View.VISIBLE);
                mItemHolder.contraindications.setText(TextFormatUtils.joinContraindicationNames(poseResult.getContraindications()));
            } else {
                mItemHolder.contraindicationsContainer.setVisibility(View.GONE);
            }

            mItemHolder.title.setText(pose.getSName().getCurrentString());
            mItemHolder.subtitle.setText(pose.getSymmetricName());

            if (LOG) {
                Logger.debug(TAG, "onLoadFinish for poseId=" + mPoseId);
            }
            // Only the first details result points the posts loader at this pose id and restarts
            // it. Later reloads leave the posts loader alone.
            if (firstLoad && mPoseImagesPostsLoaderHelper != null) {
                if (LOG) {
                    Logger.debug(TAG, "Post images load for " + mPoseId);
                }
                mPoseImagesPostsLoaderHelper.setPoseId(mPoseId);
                mPoseImagesPostsLoaderHelper.restart();
            }

            // Reflects mFavorite as loaded, so the favorite button matches the stored state after
            // each details load.
            updateFavorite();
        } else if (dataSet instanceof MessageListResult) {
// update images view
            MessageListResult messageListResult = (MessageListResult) dataSet;
            mItemHolder.poseImagesPostsView.setPoseId(mPoseId);
            mItemHolder.poseImagesPostsView.updateContainer(messageListResult);
            mItemHolder.poseImagesPostsView.setVisibility(View.VISIBLE);

            // The first posts result, read from the local database, triggers a single server
            // request. When the host asks for it, periodic post updating also starts.
            if (firstLoad) {
                if (LOG) {
                    Logger.debug(TAG, "Post from db added, send event for load from server poseId=" + mPoseId);
                }
                MessageBus.getPosePosts(mPoseId, false);
                if (mListener != null && mListener.needUpdatingPostData(mPoseId)) {
                    startUpdatingPostData();
                }
                firstLoad = false;
            }
        }
    }

    @Override
    public void onLoadFail(int loaderId, DataSet dataSet, Exception exception) {

    }

    /**
     * Snapshots the pose's ids, media map, names, position and first image into PlayerData. A
     * result with no images gets an empty ImageEntity instead of a null.
     */
    public void fillFullscreenData(PoseDetailsResult posePayloadDetails) {

        playerData = new PlayerData(posePayloadDetails.getPose().getId(),
                posePayloadDetails.getPose().getExternalId(), posePayloadDetails.getMediaMap(),
                new HashMap<Integer, ArrayList<VideoItem>>(),
                new PracticePosesNames(mPoseSName, mPoseName), null, 0, 0, 0,
                VideoItemEntity.VIDEO, posePayloadDetails.getPosition(), 1, new ImageInfo(posePayloadDetails.size() > 0 ? posePayloadDetails.getImage(0) : new ImageEntity()), posePayloadDetails.getPose().getName().getCurrentString());

    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id against the holder's views. Any other id is ignored.
        if (view.getId() == mItemHolder.enableVideoImage.getId()) {
            openPosePlayerFullScreen();
            MiscBus.postSocialActivity(1, 3, mPoseExternalId);
        } else if (view.getId() == mItemHolder.poseNext.getId()) {
            if (mListener != null) {
                mListener.onOpenFwdPage();
            }
            YogaApplication.getInstance().getAnalyticsTracker().sendLibrary(AnalyticsTracker.Action.NEXT_POSE);
        } else if (view.getId() == mItemHolder.poseBack.getId()) {
            if (mListener != null) {
                mListener.onOpenPrevPage();
            }
            YogaApplication.getInstance().getAnalyticsTracker().sendLibrary(AnalyticsTracker.Action.PREVIOUS_POSE);
        } else if (view.getId() == mItemHolder.favorite.getId()) {
            // Sends the toggled value (1 becomes 0, 0 becomes 1) through PoseBus. mFavorite is not
            // changed here, so the button shows mFavorite until the next details result refreshes
            // it.
            PoseBus.updatePoseFavoriteState(mPoseId, mFavorite == 1 ? 0 : 1);

            MiscBus.postSocialActivity(1, 2, mPoseExternalId);
            YogaApplication.getInstance().getAnalyticsTracker().sendLibrary(AnalyticsTracker.Action.FAVORITES);
            updateFavorite();
        }
    }

    private void updateFavorite() {
        // Guarded so a layout without a favorite view skips the update.
        if (mItemHolder.favorite != null) {
            mItemHolder.favorite.setSelected(mFavorite == 1);
        }
    }

    /**
     * When playback is not allowed, a non-cancelable alert with a single OK button is shown
     * instead of opening the player.
     */
    private void openPosePlayerFullScreen() {
        if (!canPlayVideo()) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getResources().getString(R.string.alert));
            confirmDialog.setMessage(getResources().getString(R.string.no_internet_connection));
            confirmDialog.setPositiveButton(getResources().getString(R.string.ok), null);
            confirmDialog.setCancelable(false);
            confirmDialog.show(getFragmentManager(), null);
            return;
        }
        IntentNavigator.openFullScreenPlayer(getActivity(), playerData);
        YogaApplication.getInstance().getAnalyticsTracker().sendLibrary(AnalyticsTracker.Action.SWITCH_TO_FULLSCREEN);
    }

    /**
     * Every subscriber receives this event, so only entries with entity type 1 and this pose's
     * external id update the label.
     */
    @BusEvent.Subscribe(type = "GET_SOCIAL_ACTIVITY")
    public void getSocialActivity(BusEvent event) {
        SocialActivityEntity socialActivityEntity = event.bundleOutput.getParcelable("social_activity");
        if (socialActivityEntity != null && socialActivityEntity.entityType == 1 && socialActivityEntity.entityId == mPoseExternalId) {
            mItemHolder.socialActivity.setText(socialActivityEntity.toString());
        }
    }

    /**
     * Null until a details load finishes. It is then the result's first image, which itself may be
     * null when the result has no images.
     */
    @Override
    public ImageLoaderHelper.ImageSource getImageContainerInfo() {
        // Null until a pose details load with at least one image finishes.
        return mHeaderImage;
    }

    @Override
    public long getExternalId() {
        return mPoseExternalId;
    }

    @Override
    public String getName() {
        return mPoseName;
    }

    /**
     * The getters below that return constants ignore the loaded pose.
     */
    @Override
    public int getPoseCount() {
        return 0;
    }

    @Override
    public int getSex() {
        return mSex;
    }

    @Override
    public long getPracticeDuration() {
        return 0;
    }

    /**
     * Returns the pose id, which each details result overwrites with the loaded pose's id.
     */
    @Override
    public long getItemId() {
        return mPoseId;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getSharingItemType() {
        return 1;
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callbackManager) {

    }

    @Override
    public int getSharingType() {
        return 1;
    }

    public void onClickImageClick() {
        openPosePlayerFullScreen();
    }

    @Override
    public void onAddPostClickListener() {
        IntentNavigator.openPostImageSelect(getActivity(), mPoseId);
    }

    @Override
    public void onImagePostClick(ImageMessageItemEntity post) {
        IntentNavigator.openPoseImagePostPreview(getActivity(), mPoseId, post.getId(), false, false);
    }

    /**
     * Requires the host activity to be a BaseFragmentActivity; any other host fails the cast.
     */
    @Override
    public CallbackManager getCallbackManager() {
        return ((BaseFragmentActivity) getActivity()).getCallback();
    }

    /**
     * Playback is allowed when a local video file exists or the event reports a connection, so
     * going offline keeps playback on only with a local file.
     */
    @BusEvent.Subscribe(type = "INTERNET_CONNECTION_UPDATED")
    public void onChangedInternetConnectionStatus(BusEvent event) {
        changeVideoPlaybackPossibility(poseVideoFileExists || event.bundleInput.getBoolean("internet_connection_status"));
    }

    /**
     * Looks up every child view once at inflation so handlers can reach them without repeated
     * findViewById calls.
     */
    private class ItemHolder {
        public final View root;
        public final TextView description;
        public final TextView instruction;
        public final TextView benefits;
        public final TextView contraindications;
        public final TextView level;
        public final TextView type;
        public final TextView title;
        public final TextView subtitle;
        public final ImageView enableVideoImage;
        public final View instructionsContainer;
        public final View descriptionsContainer;
        public final View benefitsContainer;
        public final View contraindicationsContainer;
        public final View navigationContainer;
        public final View poseBack;
        public final View poseNext;
        public final ScrollView scrollView;
        public final PoseImagesPostsView poseImagesPostsView;
        public final SexSwitcherView sexSwitcherView;

        public final TextView socialActivity;
        public final View favorite;

        public final ViewGroup contentContainer;

        public final ImageView headerImage;
        public final View progress;

        public final ViewGroup headerBlock;


        public ItemHolder(View root) {
            this.root = root;
            description = root.findViewById(R.id.description);
            instruction = root.findViewById(R.id.instruction);
            benefits = root.findViewById(R.id.benefits);
            contraindications = root.findViewById(R.id.contraindications);
            level = root.findViewById(R.id.level);
            type = root.findViewById(R.id.type);
            title = root.findViewById(R.id.title);
            subtitle = root.findViewById(R.id.subtitle);
            enableVideoImage = root.findViewById(R.id.video_icon);
            instructionsContainer = root.findViewById(R.id.instructions_container);
            descriptionsContainer = root.findViewById(R.id.description_container);
            benefitsContainer = root.findViewById(R.id.benefits_container);
            contraindicationsContainer = root.findViewById(R.id.contraindications_container);
            navigationContainer = root.findViewById(R.id.navigation_container);
            poseBack = root.findViewById(R.id.pose_back);
            poseNext = root.findViewById(R.id.pose_forward);
            scrollView = root.findViewById(R.id.root_scroll);
            poseImagesPostsView = root.findViewById(R.id.pose_images_posts);
            sexSwitcherView = root.findViewById(R.id.sex_switcher_view);
            socialActivity = root.findViewById(R.id.social_activity);
            favorite = root.findViewById(R.id.favorite);

            contentContainer = root.findViewById(R.id.content_container);

            headerImage = root.findViewById(R.id.header_image);
            progress = root.findViewById(R.id.progress);

            headerBlock = root.findViewById(R.id.header_block);
        }
    }

    /**
     * Implemented by the host activity, which owns paging between poses and decides when post data
     * should keep updating.
     */
    public interface Listener {
        void onOpenFwdPage();

        void onOpenPrevPage();

        boolean haveNextPage(int position);

        boolean havePrevPage(int position);

        boolean needUpdatingPostData(long poseId);
    }
}
