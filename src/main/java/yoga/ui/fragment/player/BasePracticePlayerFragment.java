/*
 * Base fragment for a practice video player. It shows a player widget and, outside fullscreen
 * mode, a scrolling list of the practice's poses kept in step with the playing track. Identity
 * comes from arguments or a PlayerData parcel and is saved in instance state. Two loader helpers
 * then fetch camera media (loader id 1) and pose items (loader id 4), and onLoadFinish routes each
 * result to the widget, the adapter and the sharing fields. Bus events report download completion,
 * progress, errors and proxy failures. Host callbacks and the subclass's fullscreen choice decide
 * what is built and forwarded.
 */
package yoga.ui.fragment.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.data.dataset.DataSet;
import com.data.database.object.LocalString;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.item.PracticePoseMediaResult;
import yoga.data.loader.PracticePoseItemsLoaderHelper;
import yoga.data.loader.VideoLoaderHelper;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.ui.adapter.PosePracticeAdapter;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.callback.FullScreenListener;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.fragment.BaseToolbarFragment;
import yoga.ui.fragment.common.TestProxyFragment;
import yoga.ui.widget.ShareView;
import yoga.ui.widget.create.ScrollSyncListener;
import yoga.ui.widget.player.PlayerRecyclerView;
import yoga.ui.widget.player.PracticePlayerWidget;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.bus.PracticeBus;
import yoga.util.data.ImageInfo;
import yoga.util.data.PlayerData;
import yoga.util.data.PracticePosesNames;

public abstract class BasePracticePlayerFragment extends BaseToolbarFragment
        implements DataLoader.LoadListener<DataSet>, BusMarker, PosePracticeAdapter.PracticeListener,
        FullScreenListener, ShareView.ShareContainer, ScrollSyncListener, PracticePlayerWidget.PlayerListener {

    private static final String TAG = BasePracticePlayerFragment.class.getSimpleName();
    /**
     * Gates every debug log call in this class; it is read once, from the build flag, when the
     * instance is created.
     */
    private final boolean LOG = AppSettings.isDebugBuild;

    /**
     * Player entity found in the pose-items result; onLoadFinish copies its name, external id,
     * sharing type and sex into the fragment's fields, and its image source seeds mImageInfo.
     */
    public interface IPlayEntity extends ImageLoaderHelper.ImageSource {
        LocalString getEntityName();

        int getSharingEntityType();

        int getSex();

        long getExternalId();
    }

    /**
     * Callbacks the host activity must implement; onAttach casts the host to this type and throws
     * if it does not. Most methods simply relay widget events up to the activity.
     */
    public interface Listener {
        void onFullScreen(PlayerData playerData);

        void onFullScreenClose(PlayerData playerData);

        void onPlayPractice(boolean start);

        void onStopPractice(boolean stop);

        void onBuyCamera(String cameraId);

        void onStartSharingViaFacebook(CallbackManager callback);
    }

    /**
     * Caches the views found in the inflated layout so each lookup runs once per inflation. mRoot
     * is the container the debug TestProxyFragment is added to. The no-internet text may be absent
     * from a layout, which is why downloadError null-checks it.
     */
    private static final class ItemHolder {
        public final View mMainRoot;
        public final View mRoot;

        public final PlayerRecyclerView mPracticeRecyclerView;
        public final PracticePlayerWidget mPracticePlayerWidget;
        public final TextView mPoseName;
        public final View mTextNoInternetConnection;

        public ItemHolder(View root) {
            mMainRoot = root;
            mRoot = mMainRoot.findViewById(R.id.root_view);
            mPracticeRecyclerView = mMainRoot.findViewById(R.id.recycler_view_practice_poses);
            mPracticePlayerWidget = mMainRoot.findViewById(R.id.practice_player_widget);
            mPoseName = mMainRoot.findViewById(R.id.pose_name);
            mTextNoInternetConnection = mMainRoot.findViewById(R.id.no_internet_connection_text);
        }
    }

    /**
     * Built once in onCreateView and reused after that, because the retained instance keeps it
     * across configuration changes.
     */
    private ItemHolder mItemHolder;
    private VideoLoaderHelper mVideoLoaderHelper;
    private PracticePoseItemsLoaderHelper mPosePracticeLoaderHelper;
    /**
     * Adapter position of the selected pose, which is the player track index plus one; -1 means
     * nothing has been selected yet, and the first pose-items load then selects position 1.
     */
    private int mCurrentPosePosition;
    private Listener mListener;
    private ImageInfo mImageInfo;
    private long mPracticeExternalId;
    private PosePracticeAdapter mAdapter;
    private ConfirmDialog mAlertDlg;

    /**
     * True until the first media result arrives; only that first result passes its end index as
     * the play position to the widget.
     */
    private boolean mFirstLoad;
    /**
     * Lets the no-internet dialog appear at most once per camera selection; downloadError clears
     * it and onChangeCamera sets it again.
     */
    private boolean mShowErrorDialog;
    private int mType;
    private int mSharingItemType;
    private long mEntityId;
    private long mGoalId;
    private String mEntityName;
    private String mEntityDescription;
    private int mSex;
    /**
     * Requests autoplay for the next media result only; onLoadFinish resets it after use, and
     * onChangeCamera sets it so a new camera starts playing.
     */
    private boolean mNeedPlay;
    private TestProxyFragment mTestProxyFragment;
    /**
     * Set in onDestroyView and cleared in onCreate. It stays true when only the view is rebuilt,
     * for example on return from the back stack, so onActivityCreated skips restarting the
     * loaders.
     */
    private boolean mIsRestoredFromBackstack;
    /**
     * Keeps the arguments from being applied a second time over values the fragment has since
     * changed or restored.
     */
    private boolean mArgumentsRead;
    /**
     * Set only from a PlayerData argument and reported through getPracticeDuration.
     */
    private int mDuration;

    /**
     * Defaults: the error dialog is allowed, the first media load is pending, and no pose is
     * selected.
     */
    public BasePracticePlayerFragment() {
        super();
        mShowErrorDialog = true;
        mFirstLoad = true;
        mCurrentPosePosition = -1;
    }

    /**
     * True for the fullscreen variant, which builds no pose list, adapter or pose-items loader,
     * and which also changes how bus events and onResume are gated.
     */
    abstract boolean isFullscreen();

    /**
     * Layout resource inflated once in onCreateView; it must contain the views ItemHolder looks
     * up.
     */
    abstract int getResource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRestoredFromBackstack = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // The view hierarchy is kept for the fragment's life, so later calls return the same root
        // instead of inflating again.
        if (mItemHolder != null) return mItemHolder.mMainRoot;

        if (LOG) Logger.debug(TAG, "onCreateView for base practice player");

        PlayerData data = null;
        // Arguments are read only once; mArgumentsRead is also saved and restored, so a recreated
        // fragment does not re-apply them.
        if (getArguments() != null && !mArgumentsRead) {
            mEntityId = getArguments().getLong("practice_id");
            mGoalId = getArguments().getLong("goal_id");
            mNeedPlay = getArguments().getBoolean("need_play");
            mType = getArguments().getInt("type");
            data = getArguments().getParcelable("practice_player_data");
            mArgumentsRead = true;
        }
        if (mItemHolder == null) {
            View root = inflater.inflate(getResource(), container, false);
            mItemHolder = new ItemHolder(root);

            //we already have data from arguments
            if (data != null) {
                // A PlayerData argument overrides the practice id from the plain arguments and
                // pre-fills the sharing fields before any loader runs.
                mEntityId = data.entityId;
                mDuration = data.duration;
                mPracticeExternalId = data.externalId;
                mImageInfo = data.imageInfo;
                mSharingItemType = data.sharingType;
                mEntityName = data.name;
                mEntityDescription = data.description;
                mSex = data.sex;
                // mType is derived from the sharing type: 6 gives 2, anything else gives 1; mType
                // is then passed to both loader helpers.
                if (mSharingItemType == 6) {
                    mType = 2;
                } else {
                    mType = 1;
                }
                mItemHolder.mPracticePlayerWidget.fillWidget(data);
            }

            mItemHolder.mPracticePlayerWidget.setContainer(this);
            mItemHolder.mPracticePlayerWidget.setListener(this);
            // Only the embedded player gets the pose list and the size fix-ups; in fullscreen the
            // navigation button is hidden and mAdapter stays null.
            if (!isFullscreen()) {
                showNavigationButton();
                mAdapter = new PosePracticeAdapter(!IntentNavigator.isTablet,
                        PosePracticeAdapter.MODE_PLAY, this);
                mItemHolder.mPracticeRecyclerView.setAdapter(mAdapter);
                mItemHolder.mPracticeRecyclerView.setListener(this);
                invalidateHeaders();
                invalidatePlayer(false);
            } else {
                hideNavigationButton();
            }
            mItemHolder.mPracticePlayerWidget.showCameraPicker(2000L);

            // Retaining the instance keeps mItemHolder and the other fields across configuration
            // changes, which the early return at the top of this method relies on.
            setRetainInstance(true);
        }
        return mItemHolder.mMainRoot;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails here with a ClassCastException.
        try {
            mListener = (Listener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement Listener.");
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Context) is not called before API 23

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                mListener = (Listener) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException("Activity must implement Listener.");
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over whatever onCreateView read from the arguments; the keys
        // match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mEntityId = savedInstanceState.getLong("practice_id");
            mGoalId = savedInstanceState.getLong("goal_id");
            mType = savedInstanceState.getInt("type");
            mPracticeExternalId = savedInstanceState.getLong("practice_external_id");
            mEntityName = savedInstanceState.getString("entity_name");
            mEntityDescription = savedInstanceState.getString("entity_description");
            mCurrentPosePosition = savedInstanceState.getInt("pose_position");
            mFirstLoad = savedInstanceState.getBoolean("first_open");
            mImageInfo = savedInstanceState.getParcelable("image_info");
            mSharingItemType = savedInstanceState.getInt("share");
            mSex = savedInstanceState.getInt("sex");
            mNeedPlay = savedInstanceState.getBoolean("need_play");
            mArgumentsRead = savedInstanceState.getBoolean("arguments_read");
        }
        // Without a practice id there is nothing to load, so the host activity is finished; the
        // rest of the method still runs before the activity closes.
        if (mEntityId == 0) {
            if (LOG) Logger.debug(TAG, "In player mEntity Id = " + mEntityId);
            getActivity().finish();
        } else {
            // The media loader is built in both modes, but only the embedded, non-back-stack path
            // below sets its camera and starts it.
            mVideoLoaderHelper = new VideoLoaderHelper(mEntityId, mType,
                    getActivity(), getLoaderManager(), this);
            mVideoLoaderHelper.registerEventListener();
            if (!isFullscreen()) {
                mPosePracticeLoaderHelper = new PracticePoseItemsLoaderHelper(mEntityId, mType,
                        getActivity(), getLoaderManager(), this, mGoalId);
                mPosePracticeLoaderHelper.registerEventListener();
                // On first creation the camera is taken from preferences (default 0), the widget
                // shows a waiting state, and both loaders start; a view rebuilt from the back
                // stack skips all of this.
                if (!mIsRestoredFromBackstack) {
                    int camera = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.DEFAULT_CAMERA, 0);
                    if (LOG)
                        Logger.debug(TAG, "Play items for camera " + camera + " RestoredFromBackstack=" + mIsRestoredFromBackstack);
                    mVideoLoaderHelper.setCamera(camera);
                    mVideoLoaderHelper.init();
                    mItemHolder.mPracticePlayerWidget.showWaitingState();
                    mPosePracticeLoaderHelper.init();
                }
            }
        }
        // Registers this fragment's @BusEvent.Subscribe methods; onDestroyView unsubscribes, so
        // the two stay paired for each view lifetime.
        Bus.subscribe(this);
        mItemHolder.mPracticePlayerWidget.setFragmentManager(getFragmentManager());
        mItemHolder.mPracticePlayerWidget.getCamerasCircleView().registerEventListener();
        // The debug-only proxy fragment is added once; because the instance is retained, the null
        // check prevents a second add when the view is rebuilt.
        if (AppSettings.isDebug && mTestProxyFragment == null) {
            FragmentManager manager = getFragmentManager();
            mTestProxyFragment = new TestProxyFragment();
            manager.beginTransaction().add(R.id.root_view, mTestProxyFragment).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the share view stops listening and the players are released while the
        // fragment is not in front.
        mItemHolder.mPracticePlayerWidget.getShareView().unregisterEventListener();
        if (LOG) Logger.debug(TAG, "!!!!On pause BasePracticePlayerFragment fullScreen: " + isFullscreen());
        mItemHolder.mPracticePlayerWidget.releasePlayers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mItemHolder.mPracticePlayerWidget.getShareView().registerEventListener();
        if (LOG) Logger.debug(TAG, "!!!!On resume BasePracticePlayerFragment fullScreen: " + isFullscreen());
        // When the embedded player is covered by a back-stack entry, its play state is left
        // unchanged.
        if (getFragmentManager().getBackStackEntryCount() > 0 && !isFullscreen()) {
            return;
        }
        changePracticePlayerState();
    }

    public void changePracticePlayerState() {
        mItemHolder.mPracticePlayerWidget.updatePlayState();
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callback) {
        if (mListener != null) mListener.onStartSharingViaFacebook(callback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("practice_id", mEntityId);
        outState.putLong("goal_id", mGoalId);
        outState.putInt("type", mType);
        outState.putLong("practice_external_id", mPracticeExternalId);
        outState.putString("entity_name", mEntityName);
        outState.putString("entity_description", mEntityDescription);
        outState.putInt("pose_position", mCurrentPosePosition);
        outState.putBoolean("first_open", mFirstLoad);
        outState.putParcelable("image_info", mImageInfo);
        outState.putInt("share", mSharingItemType);
        outState.putInt("sex", mSex);
        outState.putBoolean("need_play", mNeedPlay);
        outState.putBoolean("arguments_read", mArgumentsRead);
    }

    @Override
    public void onDestroyView() {
        if (LOG)
            Logger.debug(TAG, "Current pose play: " + mItemHolder.mPracticePlayerWidget.getCurrentPosePlay());

        // For mType 1 the widget's current pose is passed to PracticeBus.updateLastSeen; this runs
        // before teardown, while the widget still holds that pose.
        if (mType == 1) {
            int pose = mItemHolder.mPracticePlayerWidget.getCurrentPosePlay();
            PracticeBus.updateLastSeen(mEntityId, pose);
        }
        super.onDestroyView();
        if (mVideoLoaderHelper != null) mVideoLoaderHelper.unregisterEventListener();
        if (mPosePracticeLoaderHelper != null) mPosePracticeLoaderHelper.unregisterEventListener();
        mItemHolder.mPracticePlayerWidget.getCamerasCircleView().unregisterEventListener();
        Bus.unSubscribe(this);
        // Marks the next onActivityCreated as a return from the back stack, unless onCreate runs
        // first and clears the flag.
        mIsRestoredFromBackstack = true;
    }

    @Override
    public void onLoadStarted(int loaderId) {
        // Do nothing
    }

    @Override
    public void onLoadFinish(int loaderId, DataSet dataSet) {
        // Loader 1 returns camera media; the widget receives the start index, a play position that
        // is the end index on the first load and 0 afterwards, and the one-shot autoplay flag.
        if (loaderId == 1) {
            PracticePoseMediaResult result = (PracticePoseMediaResult) dataSet;
            int play2Position = 0;
            if (mFirstLoad) {
                play2Position = result.getEndIndex();
            }
            mFirstLoad = false;
            if (mNeedPlay) {
                mItemHolder.mPracticePlayerWidget.onCameraDataReady(result, result.getStartIndex(), play2Position, true);
                mNeedPlay = false;
            } else {
                mItemHolder.mPracticePlayerWidget.onCameraDataReady(result, result.getStartIndex(), play2Position, false);
            }
        } else if (loaderId == 4) {
            PracticePoseItemsResult result = (PracticePoseItemsResult) dataSet;

            // A result with no player entity cannot be shown, so the activity is closed and
            // nothing else is updated.
            IPlayEntity entity = result.getPlayer();
            if (entity == null) {
                getActivity().finish();
                return;
            }
            mImageInfo = new ImageInfo(entity);
            mEntityName = entity.getEntityName().getCurrentString();
            mPracticeExternalId = entity.getExternalId();
            mSharingItemType = entity.getSharingEntityType();
            mSex = entity.getSex();

            // The adapter takes the result as its data source, and the widget gets the pose names
            // built from the same result, so the list rows line up with the tracks.
            mAdapter.setDataSource(result);
            mAdapter.refresh();

            mItemHolder.mPracticePlayerWidget.setPracticePosesNames(new PracticePosesNames(result));

            // Result item 0 sits at adapter position 1, so on first load the selection becomes 1,
            // and the title shows that pose.
            PracticePoseItemEntity poseItem = result.getItem(0);
            if (mCurrentPosePosition < 0 && poseItem != null) {
                mCurrentPosePosition = 1;
                updateTitle(poseItem);
                mAdapter.setSelectedPosition(mCurrentPosePosition);
            }

            if (poseItem != null) {
                // For sharing type 6 the description combines a lesson label chosen by pose type
                // (1 or 2) with a week number that is the lesson order plus one, so order 0 shows
                // week 1; other types get an empty description.
                if (mSharingItemType == 6) {
                    if (poseItem.getType() == 1) {
                        mEntityDescription = (getString(R.string.goals_morning_lesson) + " | "
                                + getString(R.string.goals_week, String.valueOf(poseItem.getLessonOrder() + 1)));
                    } else if (poseItem.getType() == 2) {
                        mEntityDescription = (getString(R.string.goals_evening_lesson) + " | "
                                + getString(R.string.goals_week, String.valueOf(poseItem.getLessonOrder() + 1)));
                    } else {
                        mEntityDescription = "";
                    }
                } else {
                    mEntityDescription = "";
                }
                // The blurred background comes from the first pose item; the cast requires that
                // item to be an ImageLoaderHelper.ImageSource.
                if (!isFullscreen()) {
                    mItemHolder.mPracticePlayerWidget.setBlurredBackground((ImageLoaderHelper.ImageSource) result.getItem(0));
                }
            } else {
                mEntityDescription = "";
            }
            // Hands the resolved name and description to the hook below.
            fillItemName(mEntityName, mEntityDescription);
        }
    }

    /**
     * Does nothing here; a subclass can override it to show the name and description after each
     * pose-items load.
     */
    public void fillItemName(String name, String description) {

    }

    @Override
    public void onLoadFail(int loaderId, DataSet dataSet, Exception e) {
        // Do nothing
    }

    @Override
    public void onChangeCamera(int camera) {
        // Players are released before the camera changes; autoplay and the error dialog are
        // re-armed, so the restarted media load plays right away and can report one new download
        // error.
        mItemHolder.mPracticePlayerWidget.releasePlayers();
        mNeedPlay = true;
        mShowErrorDialog = true;
        mVideoLoaderHelper.setCamera(camera);
        mVideoLoaderHelper.restart();
    }

    @Override
    public void onItemClick(PracticePoseItemEntity poseItem, int position) {
        if (poseItem == null) return;
        // The position is an adapter position, so the track given to the widget is one less;
        // clicking position 3, for example, selects track 2.
        mCurrentPosePosition = position;
        if (LOG) Logger.debug(TAG, "On item " + mCurrentPosePosition + " click");
        mItemHolder.mPracticeRecyclerView.scrollToItem(mCurrentPosePosition);
        mItemHolder.mPracticePlayerWidget.setCurrentTrack(mCurrentPosePosition - 1);
        updateTitle(poseItem);
        YogaApplication.getComponent().getAnalytics().track(AnalyticsTracker.Action.POSE_CLICKED);
    }

    @Override
    public void onPlayItem(int position) {
        if (LOG) Logger.debug(TAG, "Scroll and change position name " + position);
        // Only the embedded player has a list to sync; the played track index is shifted by one to
        // find the adapter row, so track 0 selects row 1.
        if (!isFullscreen()) {
            PracticePoseItemEntity poseItem = mAdapter.getPoseItem(position + 1);
            // A track with no matching adapter row leaves the selection and the title unchanged.
            if (poseItem != null) {
                mCurrentPosePosition = position + 1;
                mAdapter.setSelectedPosition(mCurrentPosePosition);
                mItemHolder.mPracticeRecyclerView.scrollToItem(mCurrentPosePosition);
                updateTitle(poseItem);
            }
        }
    }

    @Override
    public void onDeletePoseFromPractice(PracticePoseItemEntity entity, int position) {
        // do nothing
    }

    @Override
    public void setTime(String time) {
        // Do nothing
    }

    @Override
    public void scrollBy(View destination, int diff) {
        // Do nothing
    }

    @Override
    public void openPosePreviewScreen(long poseExternalId) {
        if (LOG) Logger.debug(TAG, "Open pose preview " + poseExternalId + ", with sex " + mSex);
        IntentNavigator.openPosePreviewBySex(getActivity(), poseExternalId, mSex);
    }

    @Override
    public void onPlayPractice(boolean start) {
        if (mListener != null) mListener.onPlayPractice(start);
    }

    @Override
    public void onStopPractice(boolean stop) {
        if (mListener != null) mListener.onStopPractice(stop);
    }

    @Override
    public void onBuyCamera(String cameraId) {
        if (mListener != null) mListener.onBuyCamera(cameraId);
    }

    @Override
    public long getItemId() {
        return mEntityId;
    }

    @Override
    public int getSharingItemType() {
        return mSharingItemType;
    }

    @Override
    public int getItemType() {
        return mType;
    }

    @Override
    public void scrollToPosition(View view, int index) {
        // Clamps the index to the item count minus 2; with 10 adapter items, any index above 8
        // becomes 8.
        if (index > mAdapter.getItemCount() - 2) {
            index = mAdapter.getItemCount() - 2;
        }
        // The position is stored even in fullscreen, where no list exists to select it in.
        mCurrentPosePosition = index;
        if (!isFullscreen()) {
            mAdapter.setSelectedPosition(index);
            PracticePoseItemEntity entity = mAdapter.getPoseItem(index);
            if (entity != null) {
                if (LOG) Logger.debug(TAG, "Scroll to track " + mCurrentPosePosition);
                // The widget track is the adapter position minus one, the same offset used in
                // onItemClick.
                mItemHolder.mPracticePlayerWidget.setCurrentTrack(mCurrentPosePosition - 1);
                updateTitle(entity);
            }
        }
    }

    @Override
    public void onFullScreenOpen(PlayerData playerData) {
        if (mListener != null) mListener.onFullScreen(playerData);
    }

    @Override
    public void onFullScreenClose(PlayerData playerData) {
        if (mListener != null) mListener.onFullScreenClose(playerData);
    }

    @Override
    public String getName() {
        return mEntityName;
    }

    @Override
    public String getDescription() {
        return mEntityDescription;
    }


    @Override
    public int getSex() {
        return mSex;
    }

    @Override
    public ImageInfo getImageContainerInfo() {
        return mImageInfo;
    }

    @Override
    public int getSharingType() {
        return mSharingItemType;
    }

    @Override
    public long getExternalId() {
        return mPracticeExternalId;
    }

    @Override
    public int getPoseCount() {
        // Counts the rows held by the adapter built in onCreateView.
        return mAdapter.getItemCount();
    }

    @Override
    public long getPracticeDuration() {
        return mDuration;
    }

    @Override
    public CallbackManager getCallbackManager() {
        // Requires the host to be a BaseFragmentActivity; any other host causes a
        // ClassCastException.
        return ((BaseFragmentActivity) getActivity()).getCallback();
    }

    @BusEvent.Subscribe(type = "DOWNLOAD_VIDEO_FILE")
    public void downloadVideoFiles(final BusEvent event) {
        final long id = event.bundleOutput.getLong("practice_id");
        // The event is ignored when it is for another practice, when the embedded player is
        // covered by a back-stack entry, when the fragment is not resumed, or when the views are
        // not built yet.
        if (mEntityId != id
                || (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0 && !isFullscreen())
                || (!isResumed())
                || mItemHolder == null || mItemHolder.mPracticePlayerWidget == null) return;
        // A result code other than RESULT_OK shows an error dialog, and the widget is not told
        // about the files; on success the event goes to the widget.
        if (event.resultCode != Activity.RESULT_OK) {
            String title = getString(R.string.error_text);
            String description = getString(R.string.can_not_prepare_practice);
            mAlertDlg =
                    new ConfirmDialog()
                            .init()
                            .setTitle(title)
                            .setMessage(description)
                            .setButton(getString(R.string.ok), null);
            mAlertDlg.show(getFragmentManager(), null);
        } else {
            if (LOG) Logger.debug(TAG, "Download complete. Fill widget, fullscreen " + isFullscreen());
            mItemHolder.mPracticePlayerWidget.onFilesLoaded(event);
        }
    }

    @BusEvent.Subscribe(type = "DOWNLOAD_PROGRESS")
    public void downloadProgressVideoFiles(final BusEvent event) {
        // Progress is applied only while resumed and only for this practice's id; unlike file
        // completion, back-stack coverage does not filter it.
        if ((!isResumed())
                || mItemHolder == null || mItemHolder.mPracticePlayerWidget == null) return;
        final long id = event.bundleOutput.getLong("practice_id");
        if (LOG) Logger.debug(TAG, "downloadProgressVideoFiles receive progress from processor");
        if (mEntityId == id) {
            mItemHolder.mPracticePlayerWidget.onDownloadProgress(event);
        }
    }

    @BusEvent.Subscribe(type = "DOWNLOAD_ERROR")
    public void downloadError(final BusEvent event) {
        if (!isResumed()) return;
        if (mItemHolder == null || mItemHolder.mPracticePlayerWidget == null) return;
        final long id = event.bundleOutput.getLong("practice_id");
        if (LOG) Logger.debug(TAG, "downloadError no Internet connection " + id);
        // The no-internet text is shown for an error on any practice id; the dialog below needs a
        // matching id and an unused mShowErrorDialog.
        if (mItemHolder.mTextNoInternetConnection != null) {
            mItemHolder.mTextNoInternetConnection.setVisibility(View.VISIBLE);
        }

        if (mEntityId == id && mShowErrorDialog) {
            // Cleared before the dialog is built, so repeated error events show a single dialog
            // until onChangeCamera sets the flag again.
            mShowErrorDialog = false;
            String title = getString(R.string.error_text);
            String description = getString(R.string.no_internet_connection);
            mAlertDlg =
                    new ConfirmDialog()
                            .init()
                            .setTitle(title)
                            .setMessage(description)
                            .setButton(getString(R.string.ok), null);
            mAlertDlg.show(getFragmentManager(), null);
        }
    }

    public boolean isLoadOrBinding() {
        // Reports whether the widget is switching cameras.
        return mItemHolder.mPracticePlayerWidget.isSwitchingCamera();
    }

    public void rotateToFullScreen() {
        // Passes the widget's current PlayerData to the host so it can open fullscreen at the same
        // state.
        if (mListener != null)
            mListener.onFullScreen(mItemHolder.mPracticePlayerWidget.getPlayerData());
    }

    public PlayerData getPlayerData() {
        return mItemHolder.mPracticePlayerWidget.getPlayerData();
    }

    public void releasePlayersAndHandlers() {
        mItemHolder.mPracticePlayerWidget.releasePlayers();
    }

    private void updateTitle(PracticePoseItemEntity entity) {
        mItemHolder.mPoseName.setText(entity.getName().getCurrentString());
    }

    public void setPracticeData(PlayerData playerData) {
        // Refills the widget from outside, for example with the state handed back when fullscreen
        // closes, using the same fillWidget call as onCreateView.
        mItemHolder.mPracticePlayerWidget.fillWidget(playerData);
    }

    /**
     * Brings the list back to the selected pose after the item width changes, since a width change
     * moves every row.
     */
    private void invalidateScroll() {
        if (LOG) Logger.debug(TAG, "Scroll list with pose to " + mCurrentPosePosition + " position");
        mItemHolder.mPracticeRecyclerView.scrollToItem(mCurrentPosePosition);
    }

    /**
     * Keeps each row at half the list width so the selected pose can be centred; the listener
     * stays registered and checks again on every layout pass. Zero width means the list is not
     * laid out yet.
     */
    private void invalidateHeaders() {
        mItemHolder.mPracticeRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int widthRecycler = mItemHolder.mPracticeRecyclerView.getWidth();
                        if (widthRecycler == 0) return;
                        // The current width is the adapter item width plus half the pose layout
                        // width. If it is not half the list width, the item width and the scroll
                        // offset are reset to half the list width (540 for a 1080-pixel list),
                        // then the list is refreshed and scrolled back.
                        int widthAdapter = mAdapter.getItemWidth()
                                + (int) (YogaApplication.getAppContext().getResources().getDimension(R.dimen.practice_pose_layout_width) / 2f);
                        if (widthAdapter != (widthRecycler / 2)) {
                            if (LOG)
                                Logger.debug(TAG, "calculate headers for recycler poses adapter " + widthAdapter + " recycler " + (widthRecycler / 2));
                            mAdapter.setItemWidth(mItemHolder.mPracticeRecyclerView.getWidth() / 2);
                            mItemHolder.mPracticeRecyclerView.setOffset(mAdapter.getItemWidth());
                            mAdapter.refresh();
                            invalidateScroll();
                        }
                    }
                });
    }

    public void invalidatePlayer(boolean hide) {

        // On phones a hide request does nothing; on tablets it still runs the width calculation.
        if (hide && !IntentNavigator.isTablet) return;
        if (LOG) Logger.debug(TAG, "Create player and calc height");
        // On phones the height follows the width at 16:9; on tablets the width follows the height.
        // Each listener removes itself after the first pass with a non-zero size.
        if (!IntentNavigator.isTablet) {
            mItemHolder.mPracticePlayerWidget.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = mItemHolder.mPracticePlayerWidget.getWidth();
                            if (width > 0) {
                                mItemHolder.mPracticePlayerWidget.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                // Integer math truncates: a width of 1080 gives 9720 / 16 = 607.
                                int height = width * 9 / 16;
                                if (LOG) Logger.debug(TAG, "Invalidate media container with new height " + height);
                                mItemHolder.mPracticePlayerWidget.getLayoutParams()
                                        .height = height;
                                mItemHolder.mPracticePlayerWidget.invalidate();
                            }
                        }
                    });
        } else {
            if (LOG) Logger.debug(TAG, "Create player and calc width");
            mItemHolder.mPracticePlayerWidget.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int height = mItemHolder.mPracticePlayerWidget.getHeight();
                            if (height > 0) {
                                mItemHolder.mPracticePlayerWidget.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                                // A height of 600 gives 9600 / 9 = 1066, truncated.
                                int width = height * 16 / 9;
                                if (LOG)
                                    Logger.debug(TAG,
                                            "Invalidate media container with new height " + height + "  width=" + width);
                                mItemHolder.mPracticePlayerWidget.getLayoutParams()
                                        .width = width;
                                mItemHolder.mPracticePlayerWidget.invalidate();
                            }
                        }
                    });
        }
    }

    /**
     * Reacts to PROXY_ERROR events by telling the widget the proxy failed; the null check covers
     * events that arrive before onCreateView builds the views.
     */
    @BusEvent.Subscribe(type = "PROXY_ERROR")
    public void startProxyServer(BusEvent event) {
        if (LOG) Logger.error(TAG, "Proxy server take exception");
        if (mItemHolder != null && mItemHolder.mPracticePlayerWidget != null) {
            mItemHolder.mPracticePlayerWidget.onProxyFailed();
        }
    }
}
