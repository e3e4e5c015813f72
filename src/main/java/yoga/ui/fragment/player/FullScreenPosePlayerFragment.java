/*
 * Full-screen player for a single pose. onCreateView reads PlayerData from the
 * "practice_player_data" argument, sets up the PracticePlayerWidget with a camera index, and
 * copies the pose id, external id, name, image info and sex into fields. These fields are saved to
 * and restored from the instance state bundle and handed back to the widget through the getters,
 * with this fragment set as both the widget's listener and its container. Purchase and Facebook
 * sharing requests from the widget go to the host activity, which must implement Listener. Music
 * plays only in landscape, and bus download events reach the widget only between onResume and
 * onPause.
 */
package yoga.ui.fragment.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.callback.FullScreenListener;
import yoga.ui.widget.player.PracticePlayerWidget;
import yoga.util.data.ImageInfo;
import yoga.util.data.PlayerData;
import yoga.util.Logger;
import yoga.util.MusicPlayer;
import yoga.util.billing.BillingHelper;

public class FullScreenPosePlayerFragment extends Fragment implements BusMarker,
                                                                      FullScreenListener,
                                                                      PracticePlayerWidget.PlayerListener {
    private static final String TAG = FullScreenPosePlayerFragment.class.getSimpleName();
    /**
     * Debug logging below runs only when this flag is true, that is in a debug build.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type and
     * fails if it does not.
     */
    public interface Listener {
        void onBuyCamera(String skuName);
        void onStartSharingViaFacebook(CallbackManager callback);
    }

    private ItemHolder mItemHolder;
    private Listener mListener;
    private MusicPlayer mMusicHandler;

    /**
     * Pose details taken from PlayerData or from saved state; they stay at 0 or null if neither
     * supplied them.
     */
    private long mPoseId;
    private long mPoseExternalId;
    private String mPoseName;
    private ImageInfo mPoseImageInfo;
    private int mSex;

    /**
     * Keeps the views found once in the inflated layout, so the lifecycle methods and bus handlers
     * can reach the widget.
     */
    private static final class ItemHolder {
        public final View mRoot;
        public final PracticePlayerWidget mMediaPlayerWidget;

        public ItemHolder(View root) {
            mRoot = root.findViewById(R.id.root_view);
            mMediaPlayerWidget = root.findViewById(R.id.media_widget);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_full_screen_pose_player, container,
                                            false);
        PlayerData playerData = null;
        if (getArguments() != null) {
            playerData = getArguments().getParcelable("practice_player_data");
        }
        mItemHolder = new ItemHolder(view);
        if(playerData != null){
            int cameraIndex;
            // If BillingHelper allows buying cameras for "iap.cameras", the index comes from the
            // stored DEFAULT_CAMERA preference, or 0 when it is unset; otherwise the player data's
            // own default camera is used.
            if (BillingHelper.canPurchaseCameras("iap.cameras")) {
                if(LOG) Logger.debug(TAG, "Use last camera");
                cameraIndex = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.DEFAULT_CAMERA, 0);
            } else {
                if(LOG) Logger.debug(TAG, "Use default camera");
                cameraIndex = playerData.defaultCamera;
            }
            mItemHolder.mMediaPlayerWidget.restoreWithCamera(
                    playerData,
                    cameraIndex);
            mItemHolder.mMediaPlayerWidget.setBlurredBackground(playerData.imageInfo);
            mPoseId = playerData.id;
            mPoseExternalId = playerData.externalId;
            mPoseName = playerData.name;
            mPoseImageInfo = playerData.imageInfo;
            // playerData.imageInfo must not be null here, because getImageSex is called on it.
            mSex = playerData.imageInfo.getImageSex();
        }
        // Set even when there is no player data, so the widget can always call back into this
        // fragment.
        mItemHolder.mMediaPlayerWidget.setListener(this);
        mItemHolder.mMediaPlayerWidget.setContainer(this);
        mItemHolder.mMediaPlayerWidget.showCameraPicker(2000L);
        // A new MusicPlayer is made for each view; onDestroyView releases it.
        mMusicHandler = new MusicPlayer(getActivity());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener)activity;
        } catch(ClassCastException exc) {
            // Rethrown with a message, so a host that does not implement Listener fails at attach
            // time instead of on the first forwarded call.
            throw new ClassCastException("Activity must implement Listener or container");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values override those copied from the arguments in onCreateView, which runs
        // earlier; the keys must match those in onSaveInstanceState.
        if(savedInstanceState != null) {
            mPoseId = savedInstanceState.getLong("pose_id");
            mPoseExternalId = savedInstanceState.getLong("pose_ext_id");
            mPoseName = savedInstanceState.getString("entity_name");
            mPoseImageInfo = savedInstanceState.getParcelable("image_info");
            mSex = savedInstanceState.getInt("sex");
        }
        mItemHolder.mMediaPlayerWidget.setFragmentManager(getFragmentManager());
        // Paired with the unregister call in onDestroyView.
        mItemHolder.mMediaPlayerWidget.getCamerasCircleView().registerEventListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mItemHolder.mMediaPlayerWidget.getCamerasCircleView().unregisterEventListener();
        if (mMusicHandler != null) {
            if(LOG) Logger.debug(TAG, "On destroy music handler");
            mMusicHandler.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("pose_id", mPoseId);
        outState.putLong("pose_ext_id", mPoseExternalId);
        outState.putString("entity_name", mPoseName);
        outState.putParcelable("image_info", mPoseImageInfo);
        outState.putInt("sex", mSex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed; onPause unsubscribes, so download events are not
        // delivered to a paused fragment.
        Bus.subscribe(this);
        if(LOG) Logger.debug(TAG, "onResume " );
        mItemHolder.mMediaPlayerWidget.updatePlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unSubscribe(this);
        if(LOG) Logger.debug(TAG, "onPause " );
        // The widget's players are released on every pause; onResume then calls updatePlayState on
        // the widget.
        mItemHolder.mMediaPlayerWidget.releasePlayers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMusicHandler != null) {
            if(LOG) Logger.debug(TAG, "On stop and release music handler");
            // Stops the music with a fade argument of 0, unlike the 2000 used in onStopPractice.
            mMusicHandler.stopAndRelease(0);
        }
    }

    @Override
    public void onPlayItem(int itemIndex) {

    }

    @Override
    public void onFullScreenOpen(PlayerData data) {

    }

    @Override
    public void onFullScreenClose(PlayerData data) {
        // Closing full screen ends the whole host activity.
        getActivity().finish();
    }

    @Override
    public void onChangeCamera(int cameraIndex) {

    }

    @Override
    public void onBuyCamera(String skuName) {
        mListener.onBuyCamera(skuName);
    }

    @Override
    public void openPosePreviewScreen(long poseId) {

    }

    @Override
    public void onPlayPractice(boolean shouldPlayMusic) {
        // Music starts only in landscape; in any other orientation this call does nothing.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mMusicHandler == null) {
                mMusicHandler = new MusicPlayer(getActivity());
            }
            mMusicHandler.updateVolume(true);
            if(LOG) Logger.debug(TAG, "On pose start we play music handler fragment is resumed: "
                                                                              + isVisible());
            // An idle player first loads the raw track and then fades; a player already playing is
            // only faded again, with the same 2000 argument.
            if (!mMusicHandler.isPlaying()) {
                mMusicHandler.playRaw(R.raw.track, true);
                mMusicHandler.playWithFade(2000);
            } else {
                mMusicHandler.playWithFade(2000);
            }
        }
    }

    @Override
    public void onStopPractice(boolean isPracticeFinished) {
        if (mMusicHandler != null) {
            if(LOG) Logger.debug(TAG, "On pose finish we stop and release music handler");
            // The handler stays in the field after this, so a later onPlayPractice reuses it
            // instead of making a new one.
            mMusicHandler.stopAndRelease(2000);
        }

    }

    @Override
    public void onPosesCounterChanged(String text) {
        // we don't use it in FullScreenPosePlayerFragment
    }

    @Override
    public void setTime(String time) {
        // we don't use it in FullScreenPosePlayerFragment
    }


    /**
     * The pose getters return the fields above, which are 0 or null until set from player data or
     * saved state.
     */
    @Override
    public long getItemId() {
        return mPoseId;
    }

    @Override
    public long getExternalId() {
        return mPoseExternalId;
    }

    /**
     * Fixed values: the item type is 0 and both sharing types are 1.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getSharingType() {
        return 1;
    }

    @Override
    public int getSharingItemType() {
        return 1;
    }

    @Override
    public String getName() {
        return mPoseName;
    }

    @Override
    public String getDescription() {
        // Poses have no description here, so an empty string is returned.
        return "";
    }

    @Override
    public int getSex() {
        return mSex;
    }

    @Override
    public ImageInfo getImageContainerInfo() {
        return mPoseImageInfo;
    }

    @Override
    public com.facebook.CallbackManager getCallbackManager() {
        // The host activity must be a BaseFragmentActivity, or this cast throws
        // ClassCastException.
        return ((BaseFragmentActivity)getActivity()).getCallback();
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callback) {
        mListener.onStartSharingViaFacebook(callback);
    }

    /**
     * Bus event handler for the video file download result
     *
     * @param result bus event result
     */
    @BusEvent.Subscribe(type = "DOWNLOAD_VIDEO_FILE")
    public void downloadVideoFiles(BusEvent result) {
        if(LOG) Logger.debug(TAG, "Download video files result");
        // Guarded because the holder is only set once onCreateView has run.
        if (mItemHolder != null && mItemHolder.mMediaPlayerWidget != null) {
            mItemHolder.mMediaPlayerWidget.onFilesLoaded(result);
        }
    }

    /**
     * Bus event handler for video file download progress;
     * only events without a practice id are passed on
     *
     * @param state bus event result
     */
    @BusEvent.Subscribe(type = "DOWNLOAD_PROGRESS")
    public void downloadProgressVideoFiles(BusEvent state) {
        if (mItemHolder != null && mItemHolder.mMediaPlayerWidget != null) {
            // Bundle.getLong returns 0 for a missing key, so progress with no practice id (read as
            // 0) or a non-positive one reaches the widget, while an id such as 42 is ignored.
            long id = state.bundleOutput.getLong("practice_id");
            if (id <= 0) {
                mItemHolder.mMediaPlayerWidget.onDownloadProgress(state);
            }
        }
    }
}
