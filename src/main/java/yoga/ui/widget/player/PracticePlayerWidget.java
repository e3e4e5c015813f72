/*
 * Plays a yoga practice as a sequence of poses: either per-pose videos, each followed by a still
 * frame with a countdown, or, in streaming mode, one video whose time is mapped to poses by
 * keyframes. Media arrives per camera from onCameraDataReady or from a bus download that ends in
 * onFilesLoaded. startPlayback then builds a VideoPlayer and a FramePlayer, whose callbacks
 * advance to the next pose or finish the practice. A 300 ms runnable moves the progress.
 * playState, together with the loadingFiles and switchingCamera flags, steers every click and
 * callback. PlayerData carries state between instances, and the players are released before detach
 * or hand-over.
 */
package yoga.ui.widget.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.imageloader.core.url.UrlEncoder;
import com.marqode.yogaplus.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import yoga.YogaApplication;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.data.item.PracticePoseMediaResult;
import yoga.data.model.meta.readonly.MetaStreamPoseVideoKeyframes;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.VideoItem;
import yoga.data.model.practice.readonly.player.VideoItemEntity;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.ui.callback.CompletionListener;
import yoga.ui.callback.FullScreenListener;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.widget.ShareView;
import yoga.ui.widget.TextureVideoView;
import yoga.util.BlurHelper;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.PoseVideoUtils;
import yoga.util.ShareUtils;
import yoga.util.ThrottledClickListener;
import yoga.util.TimeFormatter;
import yoga.util.ViewAnimator;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.bus.PracticeBus;
import yoga.util.data.ImageInfo;
import yoga.util.data.PlayerData;
import yoga.util.data.PracticePosesNames;
import yoga.util.player.FramePlayer;
import yoga.util.player.VideoPlayer;

public class PracticePlayerWidget extends RelativeLayout implements View.OnClickListener, CompletionListener, ShareView.ShareContainer, CamerasCircleView.CameraListener
        , VideoPlayer.PlayerListener, FramePlayer.FrameListener {

    /**
     * Captured once from the build settings; every debug log in the class is gated on it, so
     * logging adds no work in other builds.
     */
    private static final boolean DEBUG = AppSettings.isDebugBuild;
    private static final String TAG = PracticePlayerWidget.class.getSimpleName();
    private ArrayList<VideoItem> currentVideoItems;
    private PracticePosesNames posesNames;
    private VideoPlayer videoPlayer;
    private FramePlayer framePlayer;
    private MediaPlayer audioPlayer;
    /**
     * Holds VideoItemEntity.VIDEO or VideoItemEntity.FRAME. resumePlayback uses it to choose which
     * player to resume, and resetPoseViews uses it to choose whether the texture view or the image
     * views are visible.
     */
    private int mediaType;
    private int practiceDuration;
    /**
     * Milliseconds into the whole practice. In streaming mode it is read back from the player on
     * each tick. Otherwise it is advanced by 300 per tick and reset to a pose start on every seek
     * or rebuild.
     */
    private int currentProgress;
    private boolean fullScreen;
    /**
     * Set to 1 when the camera circle has finished sliding in and to 0 when the toggle view is
     * back. scheduleCamerasHide, cancelCamerasHide and the overlay tap act only while it is 1.
     */
    private int camerasState;
    private FullScreenListener container;
    /**
     * True from the start to the end of the camera alpha animation, so a tap on the overlay cannot
     * start a second hide mid-animation.
     */
    private boolean camerasAnimating;
    /**
     * Set by loadPoseFiles and cleared by onFilesLoaded. onDownloadProgress draws the percentage
     * only while it is set.
     */
    private boolean downloadRequested;
    /**
     * True between showWaitingState and hideLoadingState. It keeps hideCamerasRunnable and
     * showCameraPicker from moving the camera views while the overlay covers the player.
     */
    private boolean waiting;
    /**
     * Lets onRestoreInstanceState skip fillWidget when restoreWithCamera or fillWidget already
     * filled this instance. onSaveInstanceState clears it.
     */
    private boolean widgetFilled;
    /**
     * Camera whose items last started playing, or -1 before any. Mode 0 falls back to it when a
     * camera has no video, and onProxyFailed stores the fallback items under it.
     */
    private int lastCamera = -1;
    /**
     * Read from the styled attribute at index 1, default 1. A widget built without attributes
     * keeps -1, so neither the mode 0 branches nor the mode 1 branches run for it.
     */
    private int widgetMode = -1;
    private boolean streaming = false;
    /**
     * Set by onPlayerError and onProxyFailed and never cleared here. After that, loadCameraPoses
     * no longer switches streaming on, and the per-pose items are used instead.
     */
    private boolean streamFailed = false;
    /**
     * Maps a time in the streaming video to a pose number. syncPoseToTime uses it to follow the
     * video pose by pose.
     */
    private MetaStreamPoseVideoKeyframes keyframes;
    /**
     * Milliseconds the streaming position has stayed unchanged while playing. It grows by 300 per
     * tick and resets whenever the position moves.
     */
    private int stallTime;
    /**
     * Alternative per-pose items from the media result. They become the playlist when the proxy
     * fails and, while streaming, supply each pose's default camera.
     */
    private ArrayList<VideoItem> fallbackVideoItems;
    private Handler handler;
    private Runnable hideCamerasRunnable;
    private PlayerViews views;
    /**
     * Per camera, the media entries that still have to be downloaded. startPlayback passes them to
     * loadPoseFiles when the camera has no playable items.
     */
    private HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaItemsByCamera = new HashMap<>();
    /**
     * Per camera, the playable items, one per pose. A null value makes startPlayback fetch or
     * download that camera again.
     */
    private HashMap<Integer, ArrayList<VideoItem>> videoItemsByCamera = new HashMap<>();
    /**
     * Voice clip per pose index. Poses without an entry play no voice.
     */
    private SparseArray<Uri> audioUris = new SparseArray<>();
    private int currentPose = 0;
    /**
     * Pose index reported by the host through onCameraDataReady. A value above 0 makes
     * onFilesLoaded offer the resume dialog; continuing from it resets the value to 0.
     */
    private int savedPose;
    private int playState;
    /**
     * While true, both click paths ignore every tap. showCameraSwitching and loadPoseFiles set it;
     * onFilesLoaded and startPlayback's ready path clear it.
     */
    private boolean switchingCamera;
    /**
     * True while a download started by loadPoseFiles is pending. onFilesLoaded ignores a result
     * that arrives after it was cleared.
     */
    private boolean loadingFiles;
    private FragmentManager fragmentManager;
    private PlayerListener listener;
    /**
     * Handles the secondary buttons with throttling. The play button and the play and pause icons
     * go through onClick instead.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // No button works while a camera switch is pending. The trailing scheduleCamerasHide
            // is skipped in that case too.
            if (!switchingCamera) {
                if (DEBUG)
                    Logger.debug(TAG, "Current track: " + currentPose);

                // The two fullscreen buttons fall through to the container branch below; every
                // other id is matched in the chain.
                if (view.getId() != views.fullscreenBtn.getId() && view.getId() != views.fullscreenBtnComplete.getId()) {
                    if (view.getId() == views.showHideCamerasView.getId()) {
                        if (DEBUG)
                            Logger.debug(TAG, "Animation for showing cameras");
                        animateCameras(views.camerasCircleView, views.showHideCamerasView);

                        // Copying the show limit into the shown counter stops showCameraPicker
                        // from opening the circle again by itself, because it only acts while the
                        // limit exceeds the counter.
                        int pickerShow = PrefsRegistry.general.getInt(GeneralKey.CAMERA_PICKER_SHOW, 0);
                        PrefsRegistry.general.edit().putInt(GeneralKey.CAMERA_PICKER_WAS_SHOWN, pickerShow).commit();

                        if (fullScreen) {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.SMART_VIEW_FULLSCREEN);
                        } else {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.SMART_VIEW_EMBEDDED);
                        }
                    } else if (view.getId() == views.infoBtn.getId()) {
                        if (listener != null)
                            listener.onStopPractice(true);

                        // Bounds check so that a practice whose items are not loaded yet only
                        // notifies the host and sends analytics.
                        if (currentVideoItems != null && currentVideoItems.size() > currentPose) {
                            long poseId = currentVideoItems.get(currentPose).getPoseId();
                            if (DEBUG)
                                Logger.debug(TAG, "Open preview screen pose " + poseId);
                            listener.openPosePreviewScreen(poseId);
                            // The players are released after the preview is requested, so the
                            // practice stops while the preview screen is open.
                            releasePlayers();
                        }

                        if (fullScreen) {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.INFO_FULLSCREEN);
                        } else {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.INFO_EMBEDDED);
                        }
                    } else if (view.getId() == views.prevBtn.getId()) {
                        if (DEBUG)
                            Logger.debug(TAG, "Play prev pose click, current track: " + currentPose);

                        // At pose 0 there is no previous pose, so the tap does nothing.
                        if (currentPose > 0) {
                            if (DEBUG)
                                Logger.debug(TAG, "Play prev track number " + (currentPose - 1));
                            // The target is the cumulative start of the previous pose. For
                            // example, with durations 30000 and 45000, going back from pose 2
                            // seeks to 30000.
                            currentProgress = getPoseStartTime(currentPose - 1);
                            seekToProgress(currentProgress);
                        }
                    } else if (view.getId() == views.nextBtn.getId()) {
                        if (DEBUG)
                            Logger.debug(TAG, "Play next pose click, current track: " + currentPose);

                        // A next pose exists only when the list has an item past currentPose; on
                        // the last pose the tap is ignored.
                        if (currentVideoItems != null && currentVideoItems.size() > currentPose + 1) {
                            if (DEBUG)
                                Logger.debug(TAG, "Play next track number " + (currentPose + 1));
                            currentProgress = getPoseStartTime(currentPose + 1);
                            seekToProgress(currentProgress);
                        }
                    } else if (view.getId() == views.musicBtn.getId()) {
                        if (listener != null)
                            listener.onStopPractice(true);

                        // Leaving for the music app releases every player, so returning needs a
                        // fresh startPlayback rather than a resume.
                        releasePlayers();
                        IntentNavigator.openMusicApp(getContext());

                        if (fullScreen) {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.MUSIC_FULLSCREEN);
                        } else {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.MUSIC_EMBEDDED);
                        }
                    } else if (view.getId() == views.darkenedOverlay.getId()) {
                        // A tap on the dark overlay slides the camera circle out, but only once it
                        // is fully shown and not already animating.
                        if (camerasState == 1 && !camerasAnimating)
                            animateCameras(views.showHideCamerasView, views.camerasCircleView);
                    } else if (view.getId() == views.replayBtnComplete.getId()) {
                        // Replay is shown only after finishPractice has set playState to 0, so
                        // startPlayback restarts from pose 0 at progress 0.
                        startPlayback();
                    } else if (view.getId() == views.bckBtn.getId() && listener != null) {
                        listener.getActivity().onBackPressed();
                    }
                } else if (container != null) {
                    // The data is captured before release because getPlayerData reports paused
                    // state 2 as 3. The receiving instance then rebuilds the players instead of
                    // resuming ones that no longer exist.
                    PlayerData playerData = getPlayerData();
                    releasePlayers();

                    // initViews selects this button when fullScreen is set, so a selected button
                    // means this instance is the fullscreen one and asks the container to close
                    // it.
                    if (views.fullscreenBtn.isSelected()) {
                        container.onFullScreenClose(playerData);
                        YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.SWITCH_TO_EMBEDDED);
                    } else {
                        if (views.fullscreenBtn.isSelected()) {
                            container.onFullScreenClose(playerData);
                        } else {
                            container.onFullScreenOpen(playerData);
                        }
                        YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.SWITCH_TO_FULLSCREEN);
                    }
                }

                // Each handled tap restarts the idle timer that slides the camera circle away.
                scheduleCamerasHide();
            }
        }
    };
    /**
     * Polls every 100 ms until the texture view has a surface, then starts playback from scratch.
     * It removes itself first so that only one copy is ever queued.
     */
    Runnable playWhenReadyRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(playWhenReadyRunnable);

            if (views != null && views.textureView.isAvailable()) {
                // Existing players are dropped so that the new VideoPlayer gets the surface that
                // is now available; createVideoPlayer attaches a surface only when one exists.
                releasePlayers();

                if (DEBUG)
                    Logger.debug(TAG, "Texture view is available ocClickPlay() in fullScreen " + fullScreen);
                startPlayback();
            } else {
                if (DEBUG)
                    Logger.debug(TAG, "Texture view is not available, handler will start with delay once more");
                handler.postDelayed(playWhenReadyRunnable, 100);
            }
        }
    };
    /**
     * Runs on the seek bar's queue every 300 ms while playing. Every start path removes it before
     * posting, so only one instance stays queued.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Streaming reads the real position from the player; the per-pose path only estimates
            // it, and the estimate is corrected on each seek or pose rebuild.
            if (streaming) {
                syncPlayback();
            } else {
                //Increment current progress
                currentProgress += 300;
            }
            updateProgressText();
            views.seekBar.removeCallbacks(progressRunnable);
            views.seekBar.postDelayed(progressRunnable, 300);
        }

        // Follows the streaming player's position. Each new position updates the pose, the
        // countdown and the stall counter.
        private void syncPlayback() {
            if (videoPlayer != null && videoPlayer.isPrepared()) {
                int currentPosition = videoPlayer.getCurrentPosition();
                // A moving position, or a player that is not playing, counts as healthy; only a
                // stuck position while playing counts as a stall.
                if (currentProgress != currentPosition || !videoPlayer.isPlaying()) {
                    views.circleProgress.setVisibility(GONE);
                    stallTime = 0;

                    currentProgress = currentPosition;
                    syncPoseToTime(currentProgress);
                    updatePoseCountdown(currentProgress);
                } else {
                    // position has not moved while playing: show the progress after 3 seconds
                    stallTime += 300;
                    // The spinner appears after ten unchanged ticks: 10 × 300 ms = 3000 ms.
                    if (stallTime >= 3000) {
                        views.circleProgress.setVisibility(VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Without attributes, fullScreen stays false and widgetMode stays -1, so the embedded layout
     * is used and no mode-specific setup runs.
     */
    public PracticePlayerWidget(Context context) {
        super(context);
        initViews(context, null);
    }

    public PracticePlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The layout must be inflated into this view before PlayerViews looks up its children.
        LayoutInflater.from(context).inflate(R.layout.practice_player_widget, this, true);
        downloadRequested = false;

        if (attrs != null) {
            // The attributes are read before PlayerViews is built because the camera stub chooses
            // its layout from fullScreen.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PlayerWidget);
            fullScreen = typedArray.getBoolean(0, false);
            widgetMode = typedArray.getInt(1, 1);
        }

        views = new PlayerViews();

        // Mode 0 hides the info, music and arrow buttons and draws the download percentage in
        // black.
        if (widgetMode == 0) {
            hideNavigationButtons();
            views.progressPercentText.setTextColor(Color.BLACK);
            views.progressPercent.setTextColor(Color.BLACK);
        }

        views.shareView.setContainer(this);
        views.shareVideo.setContainer(this);

        // The arrow buttons exist only in fullscreen; in the embedded view they stay gone and get
        // no listener.
        if (!fullScreen) {
            views.nextBtn.setVisibility(GONE);
            views.prevBtn.setVisibility(GONE);
        } else {
            views.nextBtn.setOnClickListener(clickListener);
            views.prevBtn.setOnClickListener(clickListener);
        }
        // The play controls use the unthrottled onClick, so quick play and pause taps are not
        // dropped.
        views.shareVideo.setOnClickListener(this);

        updateTitleVisibility();

        views.darkenedOverlay.setOnClickListener(clickListener);
        views.darkenedOverlayComplete.setOnClickListener(clickListener);
        views.infoBtn.setOnClickListener(clickListener);

        views.playBtn.setOnClickListener(this);

        views.showHideCamerasView.setOnClickListener(clickListener);

        views.camerasCircleView.setChangeCameraListener(this);
        views.camerasCircleView.setPlayerPlaybackListener(this);

        views.fullscreenBtn.setOnClickListener(clickListener);
        views.fullscreenBtn.setSelected(fullScreen);

        views.fullscreenBtnComplete.setSelected(fullScreen);
        views.fullscreenBtnComplete.setOnClickListener(clickListener);

        views.replayBtnComplete.setOnClickListener(clickListener);

        views.playIcon.setVisibility(VISIBLE);

        views.pauseIcon.setVisibility(GONE);
        views.pauseIcon.setOnClickListener(this);
        views.playIcon.setOnClickListener(this);

        views.musicBtn.setOnClickListener(clickListener);
        views.bckBtn.setOnClickListener(clickListener);
        // The seek bar swallows every touch until updateSeekBarMax replaces this listener once a
        // duration is known.
        views.seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        handler = new Handler();
        // Slides the camera circle away unless the waiting overlay is up or the circle is not
        // fully shown.
        hideCamerasRunnable = new Runnable() {
            @Override
            public void run() {
                if (!waiting && camerasState == 1)
                    animateCameras(views.showHideCamerasView, views.camerasCircleView);
            }
        };

        // Embedded and mode 0 widgets start behind the waiting overlay; it stays up until media is
        // loaded or streaming is set up.
        if (!fullScreen || widgetMode == 0)
            showWaitingState();

    }

    /**
     * Loads the practice's cover image from assets by a name derived from its URL and uses a
     * blurred copy as the waiting background.
     */
    public void setBlurredBackground(ImageLoaderHelper.ImageSource imageSource) {
        // The asset name is the hex hash of the encoded image URL plus a png extension, so it
        // depends only on imageSource's large image.
        String filename = ImageLoaderHelper.hexHash(UrlEncoder.encode(ImageLoaderHelper.buildImageUrl(imageSource.getImageLarge(), 1))) + ".png";

        Bitmap bitmap = ShareUtils.loadAssetImage(getContext(), filename, imageSource.getImageSex());
        // If no asset matches the name, the blur overlay keeps its current background.
        if (bitmap != null) {
            Bitmap blurBitmap = BlurHelper.blurBitmap(getContext(), bitmap);

            views.blurOverlay.setBackground(new BitmapDrawable(getResources(), blurBitmap));
            if (DEBUG)
                Logger.debug(TAG, "Blur to overlay");
        }
    }

    /**
     * Saves the full PlayerData plus the loading, switching and play state into a SavedState.
     */
    @Override public Parcelable onSaveInstanceState() {
        if (DEBUG)
            Logger.debug(TAG, "Saved media practice view states");

        final Parcelable superState = super.onSaveInstanceState();
        SavedState playerState = new SavedState(superState);

        playerState.playerData = getPlayerData();
        playerState.loadingFiles = loadingFiles;
        playerState.switchingCamera = switchingCamera;
        playerState.playState = playState;

        // Clearing the flag makes the matching onRestoreInstanceState refill the widget from the
        // saved PlayerData.
        widgetFilled = false;

        return playerState;
    }

    /**
     * The cast assumes the parcelable came from onSaveInstanceState of this class.
     */
    @Override public void onRestoreInstanceState(Parcelable state) {
        if (DEBUG)
            Logger.debug(TAG, "Restore media practice view states");

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Refills only when no one has filled the widget since the save, so data passed in by
        // restoreWithCamera is not overwritten.
        if (!widgetFilled)
            fillWidget(ss.playerData);

        loadingFiles = ss.loadingFiles;
        switchingCamera = ss.switchingCamera;
    }

    /**
     * Resumes whatever the restored state calls for: playing or released-pause states wait for the
     * surface and restart, a finished practice shows the complete overlay, and a pending download
     * or switch starts again.
     */
    public void updatePlayState() {
        if (!loadingFiles && !switchingCamera) {
            if (DEBUG)
                Logger.debug(TAG, "change Player State " + playState);
            // States 1 and 3 both restart through playWhenReadyRunnable, because after a restore
            // there are no live players to resume.
            if (playState == 1 || playState == 3) {
                handler.removeCallbacks(playWhenReadyRunnable);
                handler.postDelayed(playWhenReadyRunnable, 100);
            } else if (playState == 0) {
                showCompleteOverlay();
            }

            // The embedded view re-highlights the current pose in the host's list.
            if (!fullScreen) {
                new PoseSelector(currentPose).run();
            }

        } else {
            // During a pending download the percentage views are reset and startPlayback is called
            // again, which issues a new request if the camera still has no playable items.
            if (listener != null) listener.onPlayPractice(true);
            if (DEBUG)
                Logger.debug(TAG, "change Player State files load or binding.");
            views.videoProgress.setVisibility(INVISIBLE);
            views.progressPercentText.setVisibility(GONE);
            views.progressPercent.setVisibility(GONE);

            startPlayback();
        }
    }

    /**
     * The pending surface poll is removed before release, otherwise it could rebuild players after
     * the view has left the window.
     */
    @Override protected void onDetachedFromWindow() {
        if (DEBUG)
            Logger.debug(TAG, "On detach practice player from window and release players");
        handler.removeCallbacks(playWhenReadyRunnable);
        releasePlayers();
        super.onDetachedFromWindow();
    }

    /**
     * Offers to resume at savedPose or to restart. The dialog cannot be dismissed, so one of the
     * two paths always runs.
     */
    private void showNotCompleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getResources().getString(R.string.practice_was_not_complete));
        confirmDialog.setPositiveButton(getResources().getString(R.string.continue_anyway),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setCurrentTrack seeks to the saved pose's start. It works here because
                        // onFilesLoaded cleared loadingFiles and switchingCamera before the dialog
                        // opened.
                        setCurrentTrack(savedPose);
                        savedPose = 0;
                    }
                });
        confirmDialog.setNegativeButton(getResources().getString(R.string.start_from_beginning),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (DEBUG)
                            Logger.debug(TAG, "We have " + currentVideoItems.size() + " files to play.");
                        // The restart path uses currentPose, which startPlayback already set to 0
                        // when it left state 0 or 4.
                        createVideoPlayer(currentPose);
                        createFramePlayer(currentPose);

                        prepareToPlay();

                        views.seekBar.removeCallbacks(progressRunnable);
                        views.seekBar.postDelayed(progressRunnable, 300);

                        showPlayingControls();

                        playPose(currentPose);
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show(fragmentManager, null);

    }

    /**
     * Shown in mode 0 when the chosen camera has no local video and there is no network.
     * Confirming starts playback anyway.
     */
    private void showNoInternetCameraDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getResources().getString(R.string.alert));
        confirmDialog.setMessage(getResources().getString(R.string.no_internet_look_at_previous_camera));
        confirmDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forcing state 1 makes startPlayback take the fresh-start path rather
                        // than resuming a pause.
                        playState = 1;
                        startPlayback();
                        hideLoadingState();

                        if (fullScreen) {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_SWITCHED_FULLSCREEN);
                        } else {
                            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_SWITCHED_EMBEDDED);
                        }
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show(fragmentManager, null);

    }

    /**
     * Shown in mode 0 when the first pose of the first camera has no video. Its only button
     * finishes the host activity.
     */
    private void showNoInternetPosesDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getResources().getString(R.string.alert));
        confirmDialog.setMessage(getResources().getString(R.string.no_internet_no_poses));
        confirmDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show(fragmentManager, null);
    }

    /**
     * Finishes a download started by loadPoseFiles: stores the camera's items, duration and voice
     * clips, then either plays or asks whether to resume.
     */
    public void onFilesLoaded(BusEvent busEvent) {
        views.circleProgress.setVisibility(GONE);
        views.videoProgress.setVisibility(GONE);
        views.progressWaitText.setVisibility(GONE);
        views.progressPercentText.setVisibility(GONE);
        views.progressPercent.setVisibility(GONE);

        // Both flags are cleared before the cancel check, so a late result still unblocks the
        // clicks.
        switchingCamera = false;
        downloadRequested = false;

        // loadingFiles cleared elsewhere means this download no longer matters; the result is
        // dropped before any state changes.
        if (!loadingFiles) {
            if (DEBUG)
                Logger.debug(TAG, "Load files already canceled, ignore this downloading");
            return;
        }

        if (DEBUG)
            Logger.debug(TAG, "Load files complete");

        loadingFiles = false;

        // A non-OK result skips straight to hiding the loading state and showing the picker.
        if (busEvent.resultCode == Activity.RESULT_OK) {
            views.progressPercentText.setText("0");

            ArrayList<VideoItem> videoItems = busEvent.bundleOutput.getParcelableArrayList("download_video_array");
            int camera = busEvent.bundleOutput.getInt("camera");
            practiceDuration = busEvent.bundleOutput.getInt("duration");
            audioUris = busEvent.bundleOutput.getSparseParcelableArray("download_audio_hash_map");

            updateSeekBarMax();

            videoItemsByCamera.put(camera, videoItems);

            // Playback starts only if the user is still in the playing state; otherwise the items
            // are simply cached for the next start.
            if (playState == 1) {
                currentVideoItems = videoItemsByCamera.get(camera);

                // A result without video items sends the request on again: camera data is asked
                // from the host if there are no media entries, otherwise the files are downloaded
                // again.
                if (currentVideoItems == null) {

                    ArrayList<PracticePoseMediaItemEntity> files = mediaItemsByCamera.get(views.camerasCircleView.getSelectedCamera());
                    if (files == null) {
                        listener.onChangeCamera(camera);
                        return;
                    }

                    loadPoseFiles(files, camera);
                    return;

                } else {

                    // Mode 0 checks the first pose. No video and no earlier camera means nothing
                    // can play; a video marks this camera as last good; otherwise the earlier
                    // camera is selected again.
                    if (widgetMode == 0) {
                        if (currentVideoItems.get(0).videoItemEntity == null && lastCamera == -1) {
                            showNoInternetPosesDialog();
                            return;
                        } else if (currentVideoItems.get(0).videoItemEntity != null) {
                            lastCamera = camera;
                        } else {
                            views.camerasCircleView.setSelectedCamera(lastCamera);
                            currentVideoItems = videoItemsByCamera.get(lastCamera);
                        }
                    }

                    // The resume offer appears only for the first camera loaded, so later camera
                    // switches play directly.
                    if (savedPose > 0 && videoItemsByCamera.size() == 1) {
                        playState = 4;
                        showNotCompleteDialog();

                    } else {

                        if (DEBUG)
                            Logger.debug(TAG, "We have " + currentVideoItems.size() + " files to play.");
                        createVideoPlayer(currentPose);

                        if (widgetMode == 1)
                            createFramePlayer(currentPose);

                        prepareToPlay();

                        views.seekBar.removeCallbacks(progressRunnable);
                        views.seekBar.postDelayed(progressRunnable, 300);

                        showPlayingControls();

                        playPose(currentPose);
                    }

                }
            }
        }
        // Reached for failed results and for states other than 1, but not after the early returns
        // above.
        hideLoadingState();
        camerasState = 1;
        showCameraPicker(0);
    }

    /**
     * Covers the player with the dark overlay and hides the controls that need loaded media; mode
     * 1 also shows the blurred cover.
     */
    public void showWaitingState() {
        waiting = true;

        views.showHideCamerasView.setVisibility(INVISIBLE);
        views.darkenedOverlay.setVisibility(VISIBLE);

        if (widgetMode == 1) {
            views.musicBtn.setVisibility(INVISIBLE);
            views.infoBtn.setVisibility(INVISIBLE);

            if (fullScreen) {
                views.nextBtn.setVisibility(INVISIBLE);
                views.prevBtn.setVisibility(INVISIBLE);
            }

            views.blurOverlay.setVisibility(VISIBLE);
        }


    }

    /**
     * Undoes showWaitingState. In fullscreen mode 1 the arrow buttons follow the current pose
     * rather than simply reappearing.
     */
    private void hideLoadingState() {
        waiting = false;

        views.showHideCamerasView.setVisibility(VISIBLE);
        views.darkenedOverlay.setVisibility(GONE);
        views.blurOverlay.setVisibility(GONE);

        if (widgetMode == 1) {
            views.musicBtn.setVisibility(VISIBLE);
            views.infoBtn.setVisibility(VISIBLE);

            if (fullScreen) {
                updateNavigationButtons();
            }
        }
    }

    /**
     * Draws download progress while a requested download is running; a result code of -2 clears
     * the progress views.
     */
    public void onDownloadProgress(BusEvent busEvent) {
        if (busEvent.resultCode == Activity.RESULT_OK) {

            // A running load or switch marks the play button as selected, which the check below
            // requires before drawing progress.
            if (loadingFiles || switchingCamera)
                views.playBtn.setSelected(true);

            if (downloadRequested && views.playBtn.isSelected()) {
                loadingFiles = true;

                views.circleProgress.setVisibility(GONE);
                views.videoProgress.setVisibility(VISIBLE);
                views.progressPercentText.setVisibility(VISIBLE);
                views.progressPercent.setVisibility(VISIBLE);
                views.progressWaitText.setVisibility(VISIBLE);

                // The float percentage is truncated, so 35.7 shows as 35. An empty label counts as
                // 0.
                int progress = (int) busEvent.bundleOutput.getFloat("progress");
                int current = Integer.valueOf(TextUtils.isEmpty(views.progressPercentText.getText().toString()) ? "0" : views.progressPercentText.getText().toString());

                // The label only moves forward. A report of 35 after 40 is ignored, so reports
                // that arrive out of order cannot pull it back.
                if (progress > current) {
                    views.progressPercentText.setText(String.valueOf(progress));
                    views.videoProgress.setProgress(progress);
                }
            }
        } else if (busEvent.resultCode == -2) {
            if (views.playBtn.isSelected()) {
                views.videoProgress.setVisibility(GONE);
                views.progressPercentText.setVisibility(GONE);
                views.progressPercent.setVisibility(GONE);

                views.playBtn.setSelected(false);
            }

        }
    }

    /**
     * The seek bar maximum is the practice duration in milliseconds, matching currentProgress.
     */
    private void updateSeekBarMax() {
        views.seekBar.setMax(practiceDuration);

        if (listener != null)
            listener.setTime(TimeFormatter.formatSeconds(practiceDuration));

        // Mode 0 keeps the seek bar inert by consuming every touch; other modes return false so
        // the bar handles drags.
        if (widgetMode == 0) {
            views.seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {

            views.seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            // Only user drags seek; programmatic setProgress calls from the tick pass fromUser
            // false and do not loop back.
            views.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        seekToProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    // While streaming, the tick is held during a drag so its position reads do not
                    // pull the thumb back.
                    if (streaming)
                        views.seekBar.removeCallbacks(progressRunnable);

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    if (streaming)
                        views.seekBar.postDelayed(progressRunnable, 300);
                }
            });
        }
    }

    /**
     * Progress past the end is clamped. With a duration of 60000 and progress 60300 after the last
     * tick, both the label and the bar show 60000.
     */
    private void updateProgressText() {
        views.leftSeekText.setText(TimeFormatter.formatSeconds(currentProgress > practiceDuration ? practiceDuration : currentProgress));
        views.rightSeekText.setText(TimeFormatter.formatSeconds(practiceDuration));

        if (DEBUG)
            Logger.debug(TAG, "Duration progress " + currentProgress + ", duration " + practiceDuration);

        views.seekBar.setProgress(currentProgress > practiceDuration ? practiceDuration : currentProgress);

        if (DEBUG)
            Logger.debug(TAG, "Seekbar progress is " + views.seekBar.getProgress());
    }

    /**
     * Receives one camera's media from the host, tries to set up streaming, and remembers the pose
     * to offer for resume.
     */
    public void onCameraDataReady(PracticePoseMediaResult practicePoseMediaResult, int selectedCamera, int currentPose, boolean isPlaying) {
        mediaItemsByCamera.put(selectedCamera, practicePoseMediaResult.getMediaItems());
        loadCameraPoses(practicePoseMediaResult, selectedCamera);

        savedPose = currentPose;

        // Camera 0 is not pushed, and neither is a camera when the circle has already filled its
        // data.
        if (selectedCamera != 0 && !views.camerasCircleView.isFillData()) {
            views.camerasCircleView.setSelectedCamera(selectedCamera);
        }

        if (isPlaying)
            startPlayback();
    }

    /**
     * Streaming is enabled only if the stream has not failed before and the result has both videos
     * and keyframes; otherwise the per-pose download path is used.
     */
    private void loadCameraPoses(PracticePoseMediaResult practicePoseMediaResult, int selectedCamera) {

        if (!streamFailed) {
            keyframes = practicePoseMediaResult.getKeyframes();
            ArrayList<VideoItem> videoItems = practicePoseMediaResult.getVideos();

            if (videoItems != null && keyframes != null) {

                streaming = true;

                videoItemsByCamera.put(selectedCamera, videoItems);
                // The alternative videos are kept so that onProxyFailed can switch to them.
                fallbackVideoItems = practicePoseMediaResult.getAltVideos();

                hideLoadingState();
                camerasState = 1;
                showCameraPicker(0);
            }

        }
    }

    /**
     * fillWidget first selects the camera stored in playerData; the explicit camera then overrides
     * it, and the stored one becomes the default.
     */
    public void restoreWithCamera(PlayerData playerData, int currentCamera) {
        fillWidget(playerData);

        views.camerasCircleView.setSelectedCamera(currentCamera);
        views.camerasCircleView.setDefaultCamera(playerData.camera);
    }

    /**
     * Copies every field of a PlayerData into this instance; the maps are shared by reference with
     * the sender.
     */
    public void fillWidget(PlayerData playerData) {
        mediaItemsByCamera = playerData.mediaItems;
        videoItemsByCamera = playerData.videoItems;

        views.camerasCircleView.setSelectedCamera(playerData.camera);
        // If the map or the camera's entry is missing, currentVideoItems becomes null and the next
        // startPlayback fetches or downloads it.
        currentVideoItems = videoItemsByCamera != null ? videoItemsByCamera.get(playerData.camera) : null;

        posesNames = playerData.posesNames;
        audioUris = playerData.audioUris;

        practiceDuration = playerData.duration;
        currentProgress = playerData.progress;
        currentPose = playerData.currentPose;

        if (DEBUG)
            Logger.debug(TAG, "fillWidget mCurrentPose=" + currentPose + ", fullscreen " + fullScreen + ", camera=" + playerData.camera);

        mediaType = playerData.mediaType;

        updateSeekBarMax();
        updateProgressText();

        playState = playerData.playState;
        // Marks the widget as filled, so a later onRestoreInstanceState does not overwrite this
        // data.
        widgetFilled = true;

        streaming = playerData.streaming;
        keyframes = playerData.keyframes;
    }

    public void setPracticePosesNames(PracticePosesNames practicePosesNames) {
        posesNames = practicePosesNames;
    }

    /**
     * Builds the video player for one pose. An index past the end leaves the videoPlayer field
     * unchanged.
     */
    private void createVideoPlayer(int trackNumber) {
        if (currentVideoItems.size() > trackNumber) {
            VideoItem videoItem = currentVideoItems.get(trackNumber);
            VideoItemEntity videoEntity = videoItem.videoItemEntity;

            if (DEBUG)
                Logger.debug(TAG, "Create video async player for pose " + trackNumber + " video url: " + (videoEntity == null ? " no url." : videoEntity.getPath()));

            // The last argument tells the player whether this pose also has a still image.
            videoPlayer = new VideoPlayer(videoEntity, this, trackNumber, videoItem.imageItemEntity != null);
            // The surface and the size listener are attached only when the texture already has a
            // surface; playWhenReadyRunnable waits for that before rebuilding.
            if (views != null && views.textureView.isAvailable()) {
                videoPlayer.setSurface(views.textureView.getSurface());

                videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        views.textureView.applyVideoTransform(width, height);
                    }
                });
            }
        }
    }

    /**
     * Builds the frame player for one pose's still image. The last argument is true when the pose
     * has no video, and an out-of-range index leaves the field unchanged.
     */
    private void createFramePlayer(int trackNumber) {
        if (currentVideoItems.size() > trackNumber) {
            VideoItem videoItem = currentVideoItems.get(trackNumber);
            VideoItemEntity videoEntity = videoItem.videoItemEntity;
            VideoItemEntity imageEntity = videoItem.imageItemEntity;
            if (DEBUG)
                Logger.debug(TAG, "Create image async player for pose " + trackNumber);

            framePlayer = new FramePlayer(imageEntity, this, trackNumber, videoEntity == null);
        }
    }

    /**
     * Resumes from a pause, or else does a full start: finds the selected camera's items, fetching
     * or downloading them if needed, then builds players and plays currentPose.
     */
    private void startPlayback() {
        if (playState == 2) {
            resumePlayback();
            if (listener != null)
                listener.onPlayPractice(true);
        } else {
            if (listener != null)
                listener.onPlayPractice(false);

            // A finished practice or one waiting on the resume dialog restarts from pose 0 at
            // progress 0; state 3 keeps its pose.
            if (playState == 0
                    || playState == 4) {
                currentPose = 0;
                currentProgress = 0;
            }

            playState = 1;

            views.circleProgress.setVisibility(VISIBLE);
            views.playIcon.setVisibility(GONE);

            int selectedCamera = views.camerasCircleView.getSelectedCamera();
            // The selected camera decides the playlist each time, so a camera change only needs a
            // restart.
            currentVideoItems = videoItemsByCamera != null ? videoItemsByCamera.get(selectedCamera) : null;

            // With no playable items, the spinner stays up and playback continues later from
            // onCameraDataReady or onFilesLoaded.
            if (currentVideoItems == null) {
                ArrayList<PracticePoseMediaItemEntity> files = mediaItemsByCamera.get(views.camerasCircleView.getSelectedCamera());
                // No media entries for the camera means the host must supply them first through
                // onCameraDataReady.
                if (files == null) {
                    listener.onChangeCamera(selectedCamera);
                } else {
                    loadPoseFiles(files, selectedCamera);
                }
            } else {
                // Items already cached means the switch is done; clicks work again.
                switchingCamera = false;
                createVideoPlayer(currentPose);
                createFramePlayer(currentPose);

                prepareToPlay();

                if (DEBUG)
                    Logger.debug(TAG, "Play video " + currentPose + " fullscreen " + fullScreen);

                playPose(currentPose);

                views.seekBar.removeCallbacks(progressRunnable);
                views.seekBar.postDelayed(progressRunnable, 300);

                showPlayingControls();

                // Only a camera that actually started playing becomes the fallback for mode 0 and
                // the proxy failure path.
                lastCamera = views.camerasCircleView.getSelectedCamera();
            }
        }
        // Selected on every path, including pending downloads; onDownloadProgress relies on this
        // to draw progress.
        views.playBtn.setSelected(true);
    }

    /**
     * Highlights the current pose, resets per-pose progress, and clears any overlays left from
     * waiting or completion.
     */
    private void prepareToPlay() {
        if (DEBUG)
            Logger.debug(TAG, "Prepare to play video, scroll to " + (currentPose + 1) + " pose in list");
        new PoseSelector(currentPose).run();

        // In streaming mode currentProgress stays as it is, because onPlayerReady seeks the stream
        // to it.
        if (!streaming) {
            currentProgress = getPoseStartTime(currentPose);
        }
        resetPoseViews();
    }

    /**
     * Hides every waiting and completion view and brings back the play and fullscreen buttons,
     * then chooses video or image display from mediaType.
     */
    private void resetPoseViews() {
        if (views.darkenedOverlay.getVisibility() == VISIBLE)
            views.darkenedOverlay.setVisibility(GONE);

        if (views.blurOverlay.getVisibility() == VISIBLE)
            views.blurOverlay.setVisibility(GONE);

        if (views.shareView.getVisibility() == VISIBLE)
            views.shareView.setVisibility(GONE);

        if (views.darkenedOverlayComplete.getVisibility() == VISIBLE)
            views.darkenedOverlayComplete.setVisibility(GONE);

        if (views.replayBtnComplete.getVisibility() == VISIBLE)
            views.replayBtnComplete.setVisibility(GONE);

        if (views.fullscreenBtnComplete.getVisibility() == VISIBLE)
            views.fullscreenBtnComplete.setVisibility(GONE);

        if (views.playBtn.getVisibility() == INVISIBLE)
            views.playBtn.setVisibility(VISIBLE);

        if (views.fullscreenBtn.getVisibility() == INVISIBLE)
            views.fullscreenBtn.setVisibility(VISIBLE);

        // The two image views are used in turn by pose parity: index % 2 holds the current pose
        // and the other slot the previous one. Both are cleared so that no stale frame shows
        // through.
        if (mediaType == VideoItemEntity.VIDEO) {
            views.textureView.setAlpha(1);

            views.imageViews[currentPose % 2].setImageDrawable(null);

            views.imageViews[(currentPose + 1) % 2].setImageDrawable(null);

            views.imageViews[currentPose % 2].setAlpha(0);
            views.imageViews[(currentPose + 1) % 2].setAlpha(0);

            if (DEBUG)
                Logger.debug(TAG, "Video must play: " + currentPose);
        } else {
            views.textureView.setAlpha(0);

            views.imageViews[currentPose % 2].setImageDrawable(null);

            views.imageViews[(currentPose + 1) % 2].setImageDrawable(null);

            if (DEBUG)
                Logger.debug(TAG, "Image must play: " + currentPose);
        }

        // In fullscreen with a host set, the share button shows again after completion had hidden
        // the controls.
        if (listener != null && fullScreen) {
            if (DEBUG)
                Logger.debug(TAG, "Sharing btn hide because it's item not shared");
            views.shareVideo.setVisibility(VISIBLE);
        }
    }

    /**
     * Pauses both players and the tick, then sets state 2 so that the next play resumes rather
     * than rebuilds.
     */
    private void pausePractice() {
        if (listener != null)
            listener.onStopPractice(true);

        if (DEBUG)
            Logger.debug(TAG, "On pause clicked!!!");
        pauseMedia();
        try {
            stopProgressUpdates();

            playState = 2;
            views.playBtn.setSelected(false);

            views.pauseIcon.clearAnimation();
            views.pauseIcon.setVisibility(GONE);
            views.playIcon.setVisibility(VISIBLE);
        } catch (Exception e) {
            Logger.error(TAG, "Pause video exceptions " + e.getMessage());
        }
    }

    /**
     * Plays one pose: through the video player if this pose has a video, otherwise through its
     * frame player, preparing the next pose's video player in advance.
     */
    private void playPose(int nextTrackNumber) {
        try {
            // The counter is 1-based, so pose 0 of 5 is reported as 1 of 5.
            updatePosesCounter(nextTrackNumber + 1, currentVideoItems.size());

            // hasEntity is false when the pose has no video, so a frame-only pose skips straight
            // to its still image.
            if (videoPlayer.hasEntity()) {
                if (DEBUG)
                    Logger.debug(TAG, "playPose like video " + nextTrackNumber);

                // Leaving state 3, 0 or 4 into playback notifies the host with true, while
                // startPlayback's fresh path notified it with false.
                if ((playState == 3
                        || playState == 0
                        || playState == 4) && listener != null) {
                    listener.onPlayPractice(true);
                }

                playVideoPose(nextTrackNumber);
            } else {

                playFramePose(nextTrackNumber);

                if (DEBUG)
                    Logger.debug(TAG, "playPose like frame " + nextTrackNumber);

                // The next pose's video player is built while this frame plays, so onFrameComplete
                // can start it right away.
                createVideoPlayer(nextTrackNumber + 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the prepared video, makes it the current pose and updates the camera circle and
     * arrows.
     */
    private void playVideoPose(int trackNumber) {
        try {
            views.circleProgress.setVisibility(VISIBLE);
            if (DEBUG)
                Logger.debug(TAG, "play video " + trackNumber);

            videoPlayer.startPlayback();
            currentPose = trackNumber;

            // With camera 0 selected the pose's default camera goes through setDefaultCameraState;
            // any other selection records it with setDefaultCamera.
            if (views.camerasCircleView.getSelectedCamera() == 0) {
                views.camerasCircleView.setDefaultCameraState(currentVideoItems.get(trackNumber).getDefaultCamera());
            } else {
                views.camerasCircleView.setDefaultCamera(currentVideoItems.get(trackNumber).getDefaultCamera());
            }

            playState = 1;
            updateNavigationButtons();

        } catch (Exception e) {
        }
    }

    /**
     * Frame counterpart of playVideoPose. It needs framePlayer to have been built for this pose.
     */
    private void playFramePose(int trackNumber) {
        views.circleProgress.setVisibility(VISIBLE);
        if (DEBUG)
            Logger.debug(TAG, "play frame " + trackNumber + " in player");
        framePlayer.start();
        currentPose = trackNumber;

        if (views.camerasCircleView.getSelectedCamera() == 0) {
            views.camerasCircleView.setDefaultCameraState(currentVideoItems.get(trackNumber).getDefaultCamera());
        } else {
            views.camerasCircleView.setDefaultCamera(currentVideoItems.get(trackNumber).getDefaultCamera());
        }
        playState = 1;
        updateNavigationButtons();
    }

    /**
     * Pauses whichever player is playing. A failure from the video player is logged and does not
     * stop the frame player from pausing.
     */
    private void pauseMedia() {
        try {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            if (DEBUG)
                Logger.error(TAG, "pauseVideo media player pause error: " + e.getMessage());
        }

        if (framePlayer != null && framePlayer.isPlaying()) {
            framePlayer.pause();
        }
    }

    /**
     * Shows the still image of the frame player's pose. With switchNextFrame it cross-fades from
     * the previous slot and starts the pose's voice and titles.
     */
    @Override
    public void onFrameReady(FramePlayer framePlayer, final boolean switchNextFrame) {
        mediaType = VideoItemEntity.FRAME;

        final int index = framePlayer.getFrameId();
        final String imagePath = framePlayer.getPath();

        views.circleProgress.setVisibility(GONE);
        views.progressWaitText.setVisibility(GONE);

        if (!TextUtils.isEmpty(imagePath)) {
            if (DEBUG)
                Logger.debug(TAG, "Show pose with image " + imagePath);

            // PNG images are fitted whole; any other image fills the view and is cropped.
            if (imagePath.contains(".png")) {
                views.imageViews[index % 2].setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                views.imageViews[index % 2].setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // The image goes to slot index % 2, so the previous pose's slot stays visible until
            // the fade.
            ImageLoaderHelper.loadImageWithCallbacks(YogaApplication.getAppContext(), views.imageViews[index % 2], imagePath, new Runnable() {
                @Override public void run() {
                    if (!switchNextFrame) {
                        views.imageViews[(index + 1) % 2].setAlpha(0f);
                        views.imageViews[(index) % 2].setAlpha(0f);
                    }

                }
            }, new Runnable() {
                @Override public void run() {
                    // For a new pose both slots fade over 750 ms, the new one in and the old one
                    // out, and the video texture is hidden at once.
                    if (switchNextFrame) {
                        views.textureView.setAlpha(0);
                        if (DEBUG)
                            Logger.debug(TAG, "Animation for visibility poses " + index);
                        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(views.imageViews[(index) % 2], "alpha", 0f, 1f);
                        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(views.imageViews[(index + 1) % 2], "alpha", 1f, 0f);

                        fadeInAnimation.setDuration(750);
                        fadeOutAnimation.setDuration(750);

                        fadeInAnimation.start();
                        fadeOutAnimation.start();

                    } else {
                        // For the same pose the other slot is hidden, and the texture is hidden
                        // only after the 750 ms fade-in ends, so no blank frame shows between
                        // them.
                        views.imageViews[(index + 1) % 2].setAlpha(0f);

                        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(views.imageViews[(index) % 2], "alpha", 0f, 1f);
                        fadeInAnimation.setDuration(750);
                        fadeInAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                views.textureView.setAlpha(0);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        fadeInAnimation.start();
                    }
                }
            }, !streamFailed);

            // Audio, list highlight and titles change only when the frame starts a new pose, not
            // when it redraws the same one.
            if (switchNextFrame) {
                if (DEBUG)
                    Logger.debug(TAG, "Play new pose (frame) " + index + " scroll to pose item in list");

                playAudio(index);

                new PoseSelector(index).run();

                if (isFullScreen() && posesNames != null) {
                    showPoseTitles(posesNames.names.get(index), posesNames.secondaryNames.get(index));
                }
            }
        }
    }

    /**
     * Shows whole seconds left. 4999 ms shows 4, and anything under 1000 ms hides the label.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        Integer sec = (int) (millisUntilFinished / 1000);
        if (sec > 0) {
            if (views.poseProgressText.getVisibility() != VISIBLE) {
                views.poseProgressText.setVisibility(VISIBLE);
            }
            views.poseProgressText.setText(String.valueOf(sec));
        } else {
            if (views.poseProgressText.getVisibility() == VISIBLE) {
                views.poseProgressText.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Called when a video has buffered. While streaming, it takes the duration from the video and
     * seeks to the practice position before showing the pose.
     */
    @Override
    public void onPlayerReady(VideoPlayer player) {
        if (streaming) {
            practiceDuration = player.getDuration();

            // The player for the current pose resumes at currentProgress. Any other player jumps
            // to its pose offset, if that offset is positive.
            if (player.getPoseId() == currentPose) {
                player.seekTo(currentProgress);
            } else if (player.getPoseOffset() > 0) {
                player.seekTo(player.getPoseOffset());
            }
            updateSeekBarMax();
        }

        // Switches to video display and fades the texture in only if it is fully transparent.
        mediaType = VideoItemEntity.VIDEO;
        int index = player.getPoseId();

        fadeInTextureView(index);

        views.circleProgress.setVisibility(GONE);
        views.progressWaitText.setVisibility(GONE);

        if (DEBUG)
            Logger.debug(TAG, "Play video " + index);

        if (isFullScreen() && posesNames != null) {
            showPoseTitles(posesNames.names.get(index), posesNames.secondaryNames.get(index));
        }
        playAudio(index);
        new PoseSelector(index).run();
    }

    /**
     * Same display steps as onPlayerReady, without the streaming seek or the duration update.
     */
    @Override
    public void onPlayerStarted(VideoPlayer player) {
        mediaType = VideoItemEntity.VIDEO;
        int index = player.getPoseId();

        fadeInTextureView(index);

        if (DEBUG)
            Logger.debug(TAG, "Play pose (video) " + index);

        views.circleProgress.setVisibility(GONE);
        views.progressWaitText.setVisibility(GONE);

        playAudio(index);
        new PoseSelector(index).run();

        if (isFullScreen() && posesNames != null)
            showPoseTitles(posesNames.names.get(index), posesNames.secondaryNames.get(index));
    }

    /**
     * Ends a pose's still-frame phase: prepares the next frame player, starts the next pose in
     * mode 1, clears the countdown, and finishes after the last pose.
     */
    @Override
    public void onFrameComplete(FramePlayer framePlayer) {
        int track = framePlayer.getFrameId();
        if (currentVideoItems != null) {

            if (framePlayer.isPlaying())
                framePlayer.resume();

            framePlayer.cancel();

            if (DEBUG)
                Logger.debug(TAG, "showPoseComplete complete show frame " + track);

            // The next frame player is built before the next pose starts, because playPose's frame
            // path uses the framePlayer field.
            if ((track + 1) < currentVideoItems.size()) {
                if (DEBUG)
                    Logger.debug(TAG, "showPoseComplete create new frame player for pose number " + (track + 1));
                createFramePlayer(track + 1);
            }

            // PoseStarter with VIDEO calls playPose, which itself picks the video or frame path
            // for the next pose.
            if ((track + 1) < currentVideoItems.size() && (widgetMode == 1)) {
                if (DEBUG)
                    Logger.debug(TAG, "Play pose (frame) " + track + " finish and handle next item ");
                new PoseStarter(track + 1, VideoItemEntity.VIDEO).run();
            }

            onTick(0);

            // The last index finishes the practice. With 5 items that is track 4.
            if (track == currentVideoItems.size() - 1) {
                finishPractice();
            }
        }
    }

    /**
     * A streaming failure switches permanently to per-pose files: the camera's stream items are
     * dropped, so startPlayback downloads the files again.
     */
    @Override
    public void onPlayerError(VideoPlayer player) {
        if (AppSettings.isDebug)
            Toast.makeText(getContext(), "Player catch exception.", Toast.LENGTH_LONG).show();

        releasePlayers();

        streaming = false;
        streamFailed = true;

        int selectedCamera = views.camerasCircleView.getSelectedCamera();
        // Storing null, rather than removing the key, is what makes startPlayback treat the camera
        // as not loaded.
        videoItemsByCamera.put(selectedCamera, null);
        startPlayback();
    }

    /**
     * Switches to the alternative per-pose videos and recomputes the duration as their sum.
     */
    public void onProxyFailed() {
        if (AppSettings.isDebug)
            Toast.makeText(getContext(), "Proxy catch exception.", Toast.LENGTH_LONG).show();
        if (fallbackVideoItems != null) {
            // The duration is rebuilt from the fallback items. For example 20000 + 30000 + 25000
            // gives 75000 for the seek bar.
            practiceDuration = 0;
            for (VideoItem videoItem : fallbackVideoItems) {
                practiceDuration += videoItem.getDuration();
            }
            updateSeekBarMax();
        }

        // Stored under the last camera that played, which startPlayback then picks up if that
        // camera is still selected.
        videoItemsByCamera.put(lastCamera, fallbackVideoItems);

        releasePlayers();
        startPlayback();
        streaming = false;
        streamFailed = true;
    }

    /**
     * The end of the streaming video ends the practice. Otherwise one pose's video has ended, and
     * the still frame of the same pose follows.
     */
    @Override
    public void onPlayerCompleted(VideoPlayer player) {

        if (streaming) {
            releasePlayers();
            finishPractice();
        } else {

            int track = player.getPoseId();

            final boolean hasImage = player.hasEntity();
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();

            // In mode 1 the same track index is played as a frame, so each pose goes video first,
            // then its still image with a countdown.
            if (track < currentVideoItems.size() && widgetMode == 1) {
                if (DEBUG)
                    Logger.debug(TAG, "videoFinishPlay Play pose (video) " + track + " and handle next pose ");

                new PoseStarter(track, VideoItemEntity.FRAME).run();
            }

            // The next pose's video player is prepared while this pose's frame plays.
            if ((track + 1) < currentVideoItems.size()) {
                createVideoPlayer(track + 1);
            }

            // A last pose without a video entity has no frame phase to wait for, so it finishes
            // here.
            if (!hasImage && track == currentVideoItems.size() - 1) {
                finishPractice();
            }
        }
    }

    /**
     * Moves progress to the end, sets state 0 so the next play restarts from the beginning, and
     * shows the complete overlay.
     */
    private void finishPractice() {
        if (listener != null)
            listener.onStopPractice(false);

        views.playBtn.setSelected(false);

        views.seekBar.removeCallbacks(progressRunnable);

        currentProgress = practiceDuration;
        updateProgressText();

        playState = 0;

        showCompleteOverlay();
    }

    /**
     * Loads the last pose's image into slot size % 2 and shows it over the video. With 5 poses
     * that is slot 1, and slot 0 is hidden.
     */
    private void showLastFrame() {
        VideoItem vi = currentVideoItems.get(currentVideoItems.size() - 1);
        if (vi != null && vi.imageItemEntity != null) {
            String path = vi.imageItemEntity.getPath();

            ImageLoaderHelper.loadImageWithCallbacks(YogaApplication.getAppContext(), views.imageViews[(currentVideoItems.size()) % 2], path, (Runnable) null, new Runnable() {
                @Override public void run() {
                    views.imageViews[(currentVideoItems.size()) % 2].setAlpha(1f);
                    views.imageViews[(currentVideoItems.size() + 1) % 2].setAlpha(0f);

                    views.textureView.setAlpha(0);
                }
            }, !streamFailed);
            if (DEBUG)
                Logger.debug(TAG, "Last frame must show: " + currentPose);
        }
    }

    /**
     * Replaces the play controls with replay and fullscreen buttons. Outside mode 0 it also shows
     * sharing and the last frame when the host has a shareable item.
     */
    public void showCompleteOverlay() {
        views.replayBtnComplete.setVisibility(VISIBLE);
        views.fullscreenBtnComplete.setVisibility(VISIBLE);

        views.circleProgress.setVisibility(GONE);
        views.progressWaitText.setVisibility(GONE);

        views.playBtn.setVisibility(INVISIBLE);

        if (widgetMode != 0) {

            views.fullscreenBtn.setVisibility(INVISIBLE);

            // The share view, the dark overlay and the last frame appear only when the host
            // reports a sharing item type above 0.
            if (listener != null && listener.getSharingItemType() > 0) {
                views.shareView.setVisibility(VISIBLE);

                if (views.darkenedOverlayComplete.getVisibility() != VISIBLE && views.darkenedOverlay.getVisibility() != VISIBLE)
                    views.darkenedOverlayComplete.setVisibility(VISIBLE);
                showLastFrame();
            }
            updateProgressText();

            if (getSharingType() == 6 || getSharingItemType() == 6)
                views.shareView.setSharingText(getResources().getString(R.string.share_course_text));
        }
    }

    /**
     * Opens the camera circle by itself a limited number of times, counted in preferences, and
     * schedules it to close after the configured duration.
     */
    public void showCameraPicker(final long startDelay) {

        // Finished fullscreen practices never open it by themselves.
        if (fullScreen && playState == 0)
            return;

        final int pickerShow = PrefsRegistry.general.getInt(GeneralKey.CAMERA_PICKER_SHOW, 0);
        final int pickerShowDurationSec = PrefsRegistry.general.getInt(GeneralKey.CAMERA_PICKER_DURATION_SEC, 0);
        final int pickerWasShown = PrefsRegistry.general.getInt(GeneralKey.CAMERA_PICKER_WAS_SHOWN, 0);
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "update pickerShow=" + pickerShow + "  pickerShowDurationSec=" + pickerShowDurationSec + "  pickerWasShown=" + pickerWasShown);
        }
        // It opens only while the stored limit is above the count shown so far and the waiting
        // overlay is down; a limit of 0 disables it.
        if (pickerShow > 0 && pickerShow > pickerWasShown && !waiting) {

            final int shownBefore = pickerWasShown;
            // startDelay is passed as the animation duration, so the usual value 0 puts the circle
            // in place at once, 500 ms after this call.
            postDelayed(new Runnable() {
                @Override public void run() {
                    animateCameras(views.camerasCircleView, views.showHideCamerasView, startDelay);
                    //after showing save count
                    PrefsRegistry.general.edit().putInt(GeneralKey.CAMERA_PICKER_WAS_SHOWN, shownBefore + 1).commit();
                }
            }, 500);
            // The counter is raised right away as well as in the delayed runnable; both write the
            // same value, so the count goes up by one per call.
            PrefsRegistry.general.edit().putInt(GeneralKey.CAMERA_PICKER_WAS_SHOWN, pickerWasShown + 1).commit();
            // Closing is scheduled after the display time plus the 500 ms opening delay. With 5
            // seconds and no delay that is 5500 ms.
            postDelayed(hideCamerasRunnable, pickerShowDurationSec * 1000 + 500 + startDelay);
        }

    }

    /**
     * Continues the paused player chosen by mediaType and restarts the progress tick. It is only
     * valid while the players from before the pause still exist.
     */
    private void resumePlayback() {
        try {

            if (mediaType == VideoItemEntity.VIDEO)
                videoPlayer.playNow();
            else
                framePlayer.restart();

            views.seekBar.removeCallbacks(progressRunnable);
            views.seekBar.postDelayed(progressRunnable, 300);

            showPlayingControls();

            playState = 1;
        } catch (Exception e) {
            Logger.error(TAG, "Pause video exceptions " + e.getMessage());
        }
    }

    /**
     * Shows the pause icon briefly, fading it out over 500 ms so it does not stay over the video.
     */
    void showPlayingControls() {
        views.playIcon.setVisibility(GONE);
        views.pauseIcon.setVisibility(VISIBLE);
        ViewAnimator.fadeOutAndHide(views.pauseIcon, 500);
    }

    /**
     * Plays the voice clip for a pose at the volume chosen in preferences. Any previous clip is
     * released first, so clips never overlap.
     */
    private void playAudio(int trackNumber) {
        if (audioUris != null) {
            Uri uri = audioUris.get(trackNumber);
            if (uri != null) {
                try {
                    releaseAudioPlayer();
                    audioPlayer = new MediaPlayer();
                    float volumeLevel;
                    if (PrefsRegistry.general.getBoolean(GeneralKey.VOICE_VOLUME_ENABLED, true)) {

                        // An unset volume of -1 means full volume; otherwise the stored percentage
                        // is scaled, so 40 gives 0.4. With voice disabled the volume is 0.
                        if (PrefsRegistry.general.getInt(GeneralKey.VOICE_VOLUME, -1) == -1) {
                            volumeLevel = 1;
                        } else {
                            volumeLevel = PrefsRegistry.general.getInt(GeneralKey.VOICE_VOLUME, -1) / 100f;
                        }
                    } else {
                        volumeLevel = 0;
                    }

                    if (DEBUG)
                        Logger.debug(TAG, "Set voice volume " + volumeLevel);
                    audioPlayer.setVolume(volumeLevel, volumeLevel);
                    audioPlayer.setDataSource(YogaApplication.getAppContext(), uri);

                    // The clip releases itself when it ends, so the field is null again between
                    // poses.
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            releaseAudioPlayer();
                        }
                    });

                    audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Preparation is asynchronous; if the player was released in the
                            // meantime, the null field keeps it from starting.
                            if (audioPlayer != null) {
                                audioPlayer.start();
                            }
                        }
                    });

                    audioPlayer.prepareAsync();
                } catch (Exception e) {
                    if (DEBUG)
                        Logger.error(TAG, "Error when play audio track " + uri + ", exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Seeks to the start of a pose, clamping past-the-end values to the last one. For example,
     * track 9 of 5 items goes to pose 4.
     */
    public void setCurrentTrack(int track) {
        if (!loadingFiles && !switchingCamera) {

            if (DEBUG)
                Logger.debug(TAG, "Set current track");

            if (!switchingCamera) {
                if (currentVideoItems != null) {
                    currentProgress = getPoseStartTime(currentVideoItems.size() <= track ? currentVideoItems.size() - 1 : track);
                    seekToProgress(currentProgress);
                }
            }

        }
    }

    /**
     * Returns the sum of the durations of all poses before trackNumber. For durations 30000,
     * 45000, 20000, pose 2 starts at 75000. A short list stops the sum early.
     */
    private int getPoseStartTime(int trackNumber) {
        int remain = 0;

        if (currentVideoItems != null) {
            for (int i = 0; i < trackNumber; ++i) {
                if (currentVideoItems.size() <= i)
                    return remain;

                VideoItem videoItem = currentVideoItems.get(i);
                remain += videoItem.getDuration();
            }
        }

        return remain;
    }

    /**
     * Used after play and pause taps to slide the circle away if it is fully open.
     */
    private void showCamerasIfReady() {
        if (camerasState == 1)
            animateCameras(views.showHideCamerasView, views.camerasCircleView);
    }

    /**
     * Replaces any pending close, so the circle stays open for CamerasCircleView.CAMERAS_IDLE_TIME
     * after the last interaction.
     */
    private void scheduleCamerasHide() {
        if (camerasState == 1) {
            handler.removeCallbacks(hideCamerasRunnable);
            handler.postDelayed(hideCamerasRunnable, CamerasCircleView.CAMERAS_IDLE_TIME);
        }
    }

    /**
     * Replaces the pending close with an immediate one, so the circle closes as soon as a camera
     * is picked.
     */
    private void cancelCamerasHide() {
        if (camerasState == 1) {
            handler.removeCallbacks(hideCamerasRunnable);
            handler.postDelayed(hideCamerasRunnable, 0);
        }
    }

    public void animateCameras(final View showView, final View hideView) {
        animateCameras(showView, hideView, 1000);

    }

    /**
     * Swaps the toggle and the camera circle with a slide and fade. If the toggle is the view
     * being hidden, the circle opens and the dark overlay fades in; otherwise the circle closes
     * and the overlay fades out.
     */
    public void animateCameras(final View showView, final View hideView, long duration) {

        final ObjectAnimator animator;
        int visibilityMode;
        int iniCameraX;
        int iniCameraY;
        int iniHideX;
        int iniHideY;

        // Opening: the circle starts 20 px right of and 10 px above the toggle, then slides left
        // by its own width.
        if (hideView.getId() == views.showHideCamerasView.getId()) {
            iniHideX = hideView.getLeft();
            iniHideY = hideView.getTop();
            iniCameraX = hideView.getRight() + 20;
            iniCameraY = hideView.getTop() - 10;
            animator = createCamerasAnimator(0);
            visibilityMode = animator == null ? -1 : 1;
        } else {
            // Closing: the toggle starts at the circle's right edge, 20 px in from its own width
            // and 10 px up, and slides back by its width.
            iniCameraX = showView.getRight();
            iniCameraY = showView.getTop();
            iniHideX = showView.getRight() - hideView.getWidth() + 20;
            iniHideY = showView.getTop() - 10;
            animator = createCamerasAnimator(8);
            visibilityMode = animator == null ? -1 : 0;
        }

        final ObjectAnimator cameraX = ObjectAnimator.ofFloat(showView, "x", iniCameraX, iniCameraX - showView.getWidth());
        final ObjectAnimator cameraY = ObjectAnimator.ofFloat(showView, "y", iniCameraY - showView.getHeight(), iniCameraY);
        final ObjectAnimator camerasAlpha = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);

        final ObjectAnimator hideX = ObjectAnimator.ofFloat(hideView, "x", iniHideX, iniHideX + hideView.getWidth());
        final ObjectAnimator hideY = ObjectAnimator.ofFloat(hideView, "y", iniHideY, iniHideY - hideView.getHeight());
        final ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(duration);

        // The overlay fade joins the set only when no camera switch is pending, so the waiting
        // overlay is not faded away mid-load.
        if (animator == null) {
            animatorSet.playTogether(cameraX, cameraY, camerasAlpha, hideX, hideY, hideAlpha);
        } else if (!switchingCamera) {
            animatorSet.playTogether(cameraX, cameraY, camerasAlpha, hideX, hideY, hideAlpha, animator);
        } else {
            animatorSet.playTogether(cameraX, cameraY, camerasAlpha, hideX, hideY, hideAlpha);
        }

        // camerasAlpha alone carries the listener, since all parts of the set share one duration.
        final int finalVisibilityMode = visibilityMode;
        camerasAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (showView.getId() == views.camerasCircleView.getId())
                    views.camerasCircleView.setVisibility(VISIBLE);
                if (finalVisibilityMode == 1)
                    views.darkenedOverlay.setVisibility(VISIBLE);

                camerasAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // camerasState changes only when the animation ends, so taps that check it during
                // the slide see the old state.
                if (showView.getId() == views.camerasCircleView.getId()) {
                    camerasState = 1;
                    scheduleCamerasHide();
                } else if (showView.getId() == views.showHideCamerasView.getId())
                    camerasState = 0;
                if (finalVisibilityMode == 0)
                    views.darkenedOverlay.setVisibility(GONE);

                camerasAnimating = false;

                // After a close, a pending per-pose camera switch brings back the waiting overlay;
                // any other close hides it.
                if (finalVisibilityMode != 1) {
                    if (switchingCamera && !streaming)
                        showWaitingState();
                    else
                        hideLoadingState();
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * Fades the dark overlay in for View.VISIBLE (0) and out for any other value.
     */
    private ObjectAnimator createCamerasAnimator(int visibility) {
        final ObjectAnimator animator;
        if (visibility == (0)) {
            animator = ObjectAnimator.ofFloat(views.darkenedOverlay, "alpha", 0f, 1f);
        } else {
            animator = ObjectAnimator.ofFloat(views.darkenedOverlay, "alpha", 1f, 0f);
        }
        return animator;
    }

    /**
     * Marks a camera switch and a download as pending, then asks the bus to download the camera's
     * files. The result comes back to onDownloadProgress and onFilesLoaded.
     */
    private void loadPoseFiles(ArrayList<PracticePoseMediaItemEntity> files, int selectedCamera) {
        switchingCamera = true;
        loadingFiles = true;
        downloadRequested = true;
        PracticeBus.downloadFilesForPlayer(files, listener.getItemId(), selectedCamera, listener.getItemType());
    }

    /**
     * Reacts to a pick in the camera circle: closes it, stores the choice as default, drops the
     * players and restarts with the new camera's items.
     */
    @Override
    public void onCameraChanged() {
        cancelCamerasHide();

        if (listener != null) {

            if (DEBUG)
                Logger.debug(TAG, "change camera to " + views.camerasCircleView.getSelectedCamera());

            // The choice is stored in preferences as the default camera before any loading starts.
            PrefsRegistry.general.edit().putInt(GeneralKey.DEFAULT_CAMERA, views.camerasCircleView.getSelectedCamera()).commit();

            showCameraSwitching();
            releasePlayers();
            int selectedCamera = views.camerasCircleView.getSelectedCamera();
            currentVideoItems = videoItemsByCamera != null ? videoItemsByCamera.get(selectedCamera) : null;

            // In mode 0 a camera whose first pose video is not stored on the device cannot be
            // shown offline, so the user is warned before continuing.
            if (widgetMode == 0 && mediaItemsByCamera.get(selectedCamera) != null
                    && !PoseVideoUtils.hasPoseVideo(mediaItemsByCamera.get(selectedCamera).get(0).practiceVideoItem.path)
                    && !NetworkUtils.isNetworkConnected(getActivity())) {
                showNoInternetCameraDialog();
            } else {
                playState = 1;
                startPlayback();

                if (fullScreen) {
                    YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_SWITCHED_FULLSCREEN);
                } else {
                    YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_SWITCHED_EMBEDDED);
                }
            }
        }
    }

    /**
     * Forwards a purchase request for a locked camera and closes the circle.
     */
    @Override public void onCameraBuyClicked(String name) {
        cancelCamerasHide();

        if (listener != null)
            listener.onBuyCamera(name);

        if (fullScreen) {
            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_CLICKED_FULLSCREEN);
        } else {
            YogaApplication.getInstance().getAnalyticsTracker().sendPracticePlayer(AnalyticsTracker.Action.CAMERA_CLICKED_EMBEDDED);
        }
    }

    public void setContainer(FullScreenListener container) {
        this.container = container;
    }

    /**
     * Streaming seek: moves the video only when the new time falls in another pose, and then jumps
     * to that pose's start inside the video; a seek within the same pose moves neither the video
     * nor currentProgress.
     */
    private void seekWithinPose(int physicalProgress) {
        if (videoPlayer != null) {
            if (playState != 0) {
                if (syncPoseToTime(physicalProgress)) {
                    int time = currentVideoItems.get(currentPose).getVideoPoseOffset();
                    videoPlayer.seekTo(time);
                    currentProgress = time;
                }
            }

        }
        updateProgressText();
    }

    /**
     * Per-pose seek: finds the pose that contains progress, rebuilds its players and restarts it
     * from its beginning. Progress at or past the end finishes the practice.
     */
    private void seekToProgress(int progress) {
        if (currentVideoItems != null) {
            if (streaming) {
                seekWithinPose(progress);
            } else {
                releasePlayers();

                if (DEBUG)
                    Logger.debug(TAG, "seekTo Seek to " + progress + ", duration " + practiceDuration);

                if (progress < practiceDuration) {
                    views.circleProgress.setVisibility(VISIBLE);

                    int remainingTime = progress;
                    int currentTotalDuration = 0;
                    // For progress 50000 and durations 30000, 45000: pose 0 is skipped, leaving
                    // 20000 with a total of 30000; pose 1's 45000 exceeds 20000, so pose 1 plays
                    // from 30000.
                    for (int i = 0; i < currentVideoItems.size(); ++i) {
                        VideoItem videoItem = currentVideoItems.get(i);
                        VideoItemEntity videoEntity = videoItem.videoItemEntity;
                        int duration = videoItem.getDuration();

                        if (duration > remainingTime) {
                            currentPose = i;

                            if (DEBUG)
                                Logger.debug(TAG, "Will play " + currentPose + ", with progress " + remainingTime);

                            if (videoEntity == null)
                                mediaType = VideoItemEntity.FRAME;
                            else
                                mediaType = VideoItemEntity.VIDEO;

                            createVideoPlayer(currentPose);
                            createFramePlayer(currentPose);

                            views.playBtn.setSelected(true);

                            // Progress snaps to the pose start rather than the exact seek time,
                            // because the players start every pose from its beginning.
                            currentProgress = currentTotalDuration;
                            views.seekBar.setProgress(currentTotalDuration);
                            views.seekBar.removeCallbacks(progressRunnable);
                            views.seekBar.postDelayed(progressRunnable, 300);

                            if (playState != 1)
                                showPlayingControls();

                            resetPoseViews();

                            playPose(i);

                            break;
                        }

                        remainingTime -= duration;
                        currentTotalDuration += duration;
                    }

                } else {
                    // The end is reached without playing: the overlay and last frame are shown,
                    // and the list selection returns to pose 0.
                    views.circleProgress.setVisibility(GONE);
                    finishPractice();
                    showLastFrame();

                    new PoseSelector(0).run();

                }
            }
        }
    }

    /**
     * Stops and frees the voice player. If the release throws, the field keeps the old player and
     * the error is only logged.
     */
    private void releaseAudioPlayer() {
        if (audioPlayer != null) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
                audioPlayer = null;
            } catch (Exception e) {
                if (DEBUG)
                    Logger.error(TAG, "releaseAudioPlayer Can't release audio player e: " + e.getMessage());
            }
        }
    }

    /**
     * Stops the tick and deselects the play button; the players keep running.
     */
    private void stopProgressUpdates() {
        if (views != null) {
            if (views.seekBar != null)
                views.seekBar.removeCallbacks(progressRunnable);
            views.playBtn.setSelected(false);
        }
    }

    /**
     * Stops the tick and frees the voice, video and frame players. Every later start must rebuild
     * them.
     */
    public void releasePlayers() {
        if (DEBUG)
            Logger.debug(TAG, "releaseAsyncVideoPlayersAndHandlers");

        stopProgressUpdates();

        releaseAudioPlayer();

        if (videoPlayer != null) {
            try {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.stop();
                }
                videoPlayer.release();
                videoPlayer = null;
            } catch (IllegalStateException e) {
                if (DEBUG)
                    Logger.error(TAG, "Error when releaseAsyncVideoPlayersAndHandlers " + e.getMessage());
            }
        }

        if (framePlayer != null) {
            if (DEBUG)
                Logger.debug(TAG, "Frame player " + framePlayer.getFrameId() + " cancel.");
            framePlayer.cancel();
        }

        // A paused practice becomes state 3 because its players are gone; the next play goes
        // through the full start instead of resuming.
        if (playState == 2) {
            playState = 3;
        }
    }

    /**
     * Reports pose 0 after the practice has finished, so a finished practice hands over as not in
     * progress.
     */
    public int getCurrentPosePlay() {
        return playState == 0 ? 0 : currentPose;
    }

    public void setListener(final PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Packs the shared maps, progress and host details into PlayerData. A pause is reported as
     * state 3, because the sender releases its players after handing over.
     */
    public PlayerData getPlayerData() {
        return new PlayerData(listener.getItemId(),
                listener.getExternalId(),
                mediaItemsByCamera,
                videoItemsByCamera,
                posesNames,
                audioUris,
                practiceDuration,
                currentProgress,
                currentPose,
                mediaType,
                views.camerasCircleView.getSelectedCamera(),
                playState == 2 ? 3 : playState,
                listener.getImageContainerInfo(),
                listener.getName(),
                listener.getDescription(),
                listener.getSharingItemType(),
                listener.getSex(), streaming, keyframes);
    }

    public void setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
        views.camerasCircleView.setFragmentManager(fm);
    }

    /**
     * Shows the spinner and blocks clicks until the new camera's items are playing or loaded.
     */
    public void showCameraSwitching() {
        views.circleProgress.setVisibility(VISIBLE);
        views.playIcon.setVisibility(INVISIBLE);
        switchingCamera = true;
    }

    public CamerasCircleView getCamerasCircleView() {
        return views.camerasCircleView;
    }

    public ShareView getShareView() {
        return views.shareView;
    }

    /**
     * An external completion puts the widget in state 3, so the next play rebuilds players rather
     * than resuming.
     */
    @Override
    public void onComplete() {
        playState = 3;
    }

    /**
     * Fullscreen only: the back arrow shows after pose 0, and the next arrow while a later pose
     * exists.
     */
    private void updateNavigationButtons() {
        if (fullScreen) {
            if (currentVideoItems != null) {
                if (currentPose > 0)
                    views.prevBtn.setVisibility(VISIBLE);
                else
                    views.prevBtn.setVisibility(GONE);

                if (currentVideoItems.size() > currentPose + 1)
                    views.nextBtn.setVisibility(VISIBLE);
                else
                    views.nextBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Fades the video in over 750 ms only from full transparency, so repeated ready and started
     * callbacks do not restart the fade.
     */
    private void fadeInTextureView(final int index) {
        if (views.textureView.getAlpha() == 0) {

            if (DEBUG)
                Logger.debug(TAG, "Animation for visibility texture view start for pose " + index);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(views.textureView, "alpha", 0f, 1f);
            alpha.setDuration(750);

            alpha.start();
        }
    }

    private void hideNavigationButtons() {
        views.infoBtn.setVisibility(GONE);
        views.musicBtn.setVisibility(GONE);
        views.nextBtn.setVisibility(GONE);
        views.prevBtn.setVisibility(GONE);
    }

    /**
     * Play and pause taps. State 0, 4 or 2 starts or resumes; any other state pauses. Every tap
     * also closes an open camera circle.
     */
    @Override
    public void onClick(View v) {
        if (!switchingCamera) {
            if (v.getId() == views.playBtn.getId()) {
                if (playState == 0 || playState == 4 || playState == 2) {
                    startPlayback();
                    showCamerasIfReady();
                } else {
                    pausePractice();
                    showCamerasIfReady();
                }
            } else if (v.getId() == views.playIcon.getId()) {
                startPlayback();
                showCamerasIfReady();
            } else if (v.getId() == views.pauseIcon.getId()) {
                // The pause icon restarts only from states 0 and 4; in every other state a tap
                // pauses.
                if (playState == 0 || playState == 4) {
                    startPlayback();
                    showCamerasIfReady();
                } else {
                    pausePractice();
                    showCamerasIfReady();
                }
            }
        }
    }

    /**
     * The ShareContainer getters delegate to the host and return fixed defaults while no listener
     * is set.
     */
    @Override
    public Activity getActivity() {
        return listener != null ? listener.getActivity() : null;
    }

    @Override
    public CallbackManager getCallbackManager() {
        return listener != null ? listener.getCallbackManager() : null;
    }

    @Override
    public ImageLoaderHelper.ImageSource getImageContainerInfo() {
        return listener != null ? listener.getImageContainerInfo() : null;
    }

    @Override
    public long getExternalId() {
        return listener != null ? listener.getExternalId() : -1;
    }

    @Override
    public String getName() {
        return listener != null ? listener.getName() : null;
    }

    @Override
    public int getSharingItemType() {
        return listener != null ? listener.getSharingItemType() : 0;
    }

    /**
     * Counts the poses of the current camera's playlist, or returns 0 before any is loaded.
     */
    @Override
    public int getPoseCount() {
        return currentVideoItems != null ? currentVideoItems.size() : 0;
    }

    @Override public int getSex() {
        return listener != null ? listener.getSex() : 2;
    }

    @Override
    public long getPracticeDuration() {
        return practiceDuration;
    }

    @Override
    public long getItemId() {
        return listener != null ? listener.getItemId() : 0;
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callbackManager) {
        listener.onStartSharingViaFacebook(callbackManager);
    }

    @Override public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public int getSharingType() {
        return listener.getSharingType();
    }

    /**
     * Uses the keyframes to find the pose at a time. If it differs from currentPose, updates the
     * counter, the camera circle, the titles and the list, and returns true so the caller can
     * seek.
     */
    private boolean syncPoseToTime(int time) {
        if (keyframes != null) {
            int nearestPoseNumber = keyframes.getPoseNumberByTime(time);

            if (nearestPoseNumber != currentPose) {
                currentPose = nearestPoseNumber;

                updatePosesCounter(currentPose + 1, currentVideoItems.size());

                // The pose's default camera comes from the fallback items. -1 is used when there
                // are none; the index assumes those items line up with the keyframe poses.
                int defaultCamera = fallbackVideoItems == null ? -1 : fallbackVideoItems.get(currentPose).getDefaultCamera();
                if (views.camerasCircleView.getSelectedCamera() == 0) {
                    views.camerasCircleView.setDefaultCameraState(defaultCamera);
                } else {
                    views.camerasCircleView.setDefaultCamera(defaultCamera);
                }
                if (fullScreen) {
                    updateNavigationButtons();
                    if (posesNames != null)
                        setPoseTitles(posesNames.names.get(currentPose), posesNames.secondaryNames.get(currentPose));
                }

                new PoseSelector(nearestPoseNumber).run();
                return true;
            }
        }
        return false;
    }

    /**
     * Counts down the hold part of a streaming pose. For offset 10000, animation 4000, duration
     * 30000 and time 20000: the animation ends at 14000, 20000 ms remain, and the label shows 20.
     */
    private void updatePoseCountdown(int time) {
        final VideoItem videoItem = currentVideoItems.get(currentPose);
        final int lastAnimationFrameTime = videoItem.getVideoPoseOffset() + videoItem.getVideoDurationAnimation();
        final int startTime = videoItem.getVideoPoseOffset();
        final int remainingTimeMillis = startTime + videoItem.getDuration() - time;
        // Before the animation ends, or in the last second, the label is hidden; at time 39500
        // only 500 ms remain.
        if (time >= lastAnimationFrameTime && remainingTimeMillis >= 1000) {
            onTick(remainingTimeMillis);
        } else {
            onTick(0);
        }
    }

    public boolean isSwitchingCamera() {
        return switchingCamera;
    }

    /**
     * Formats the current and total counts into the string resource and passes the text to the
     * host; nothing is drawn here.
     */
    public void updatePosesCounter(int current, int total) {
        String sb = String.format(getResources().getString(R.string.quantity_of_poses), String.valueOf(current), String.valueOf(total));

        if (listener != null)
            listener.onPosesCounterChanged(sb);
    }

    public void setPoseTitles(String poseTitle, String poseTitleS) {
        views.poseTitle.setText(poseTitle);
        views.poseTitleS.setText(poseTitleS);
    }

    /**
     * Fullscreen titles; the embedded view keeps them gone through updateTitleVisibility.
     */
    public void showPoseTitles(String poseTitle, String poseTitleS) {
        setPoseTitles(poseTitle, poseTitleS);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    private void updateTitleVisibility() {
        if (isFullScreen()) {
            views.poseTitleS.setVisibility(VISIBLE);
            views.poseTitle.setVisibility(VISIBLE);
        } else {
            views.poseTitleS.setVisibility(GONE);
            views.poseTitle.setVisibility(GONE);
        }
    }

    /**
     * Host callbacks. Besides the notifications, the host supplies the item identity, the sharing
     * details and the camera media, which the widget requests through onChangeCamera.
     */
    public interface PlayerListener {
        void onPlayItem(int index);

        void onPlayPractice(boolean b);

        void onStopPractice(boolean b);

        void setTime(String time);

        ImageInfo getImageContainerInfo();

        long getExternalId();

        String getName();

        String getDescription();

        int getSharingItemType();

        int getItemType();

        void onPosesCounterChanged(String counter);

        void onChangeCamera(int selectedCamera);

        void onBuyCamera(String name);

        Activity getActivity();

        int getSex();

        void onStartSharingViaFacebook(CallbackManager callbackManager);

        long getItemId();

        CallbackManager getCallbackManager();

        int getSharingType();

        void openPosePreviewScreen(long poseId);
    }

    /**
     * Parcels the player's state across view recreation. writeToParcel and the Parcel constructor
     * must keep the same field order: data, the two flags, then playState.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        PlayerData playerData;
        boolean loadingFiles;
        boolean switchingCamera;
        int playState;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel source) {
            super(source);

            playerData = source.readParcelable(PlayerData.class.getClassLoader());
            // Booleans are stored as ints, 1 for true and 0 for false, matching writeToParcel.
            loadingFiles = source.readInt() == 1;
            switchingCamera = source.readInt() == 1;
            playState = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeParcelable(playerData, flags);
            dest.writeInt(loadingFiles ? 1 : 0);
            dest.writeInt(switchingCamera ? 1 : 0);
            dest.writeInt(playState);
        }
    }

    /**
     * Looks up every child view once. It must be built after inflation, and after fullScreen is
     * read, because the camera stub picks its layout from it.
     */
    private final class PlayerViews {
        public final CamerasCircleView camerasCircleView;
        public final CircularProgressBar videoProgress;
        public final ImageView playBtn;
        public final ImageView playIcon;
        public final ImageView pauseIcon;
        public final TextView leftSeekText;
        public final TextView rightSeekText;
        public final View showHideCamerasView;
        public final ShareView shareVideo;
        public final ImageView fullscreenBtn;
        public final TextureVideoView textureView;
        public final SeekBar seekBar;
        public final TextView progressPercentText;
        public final TextView progressPercent;
        public final TextView poseProgressText;
        public final ProgressBar circleProgress;
        public final View nextBtn;
        public final View prevBtn;
        public final View infoBtn;
        public final View musicBtn;
        public final ImageView[] imageViews;
        public final View darkenedOverlay;
        public final View blurOverlay;
        public final View darkenedOverlayComplete;
        public final TextView poseTitle;
        public final TextView poseTitleS;
        public final ShareView shareView;
        public final ImageView replayBtnComplete;
        public final ImageView fullscreenBtnComplete;
        public final View progressWaitText;
        public final View bckBtn;

        public PlayerViews() {
            textureView = findViewById(R.id.texture_view_transition);
            seekBar = findViewById(R.id.seek_bar);

            imageViews = new ImageView[2];
            imageViews[0] = findViewById(R.id.pose_image_0);
            imageViews[1] = findViewById(R.id.pose_image_1);

            // The stub can be inflated only once, so only one PlayerViews may be created per
            // widget.
            ViewStub camerasStub = findViewById(R.id.cameras_viewstub);
            if (fullScreen)
                camerasStub.setLayoutResource(R.layout.cameras_circle_view_type_0);
            else
                camerasStub.setLayoutResource(R.layout.cameras_circle_view_type_1);
            camerasCircleView = (CamerasCircleView) camerasStub.inflate();

            videoProgress = findViewById(R.id.video_progress);
            playBtn = findViewById(R.id.play_btn);
            playIcon = findViewById(R.id.play);
            pauseIcon = findViewById(R.id.pause);
            leftSeekText = findViewById(R.id.text_left_seek_bar);
            rightSeekText = findViewById(R.id.text_right_seek_bar);
            showHideCamerasView = findViewById(R.id.show_hide_cameras_view);
            shareVideo = findViewById(R.id.share_video);
            fullscreenBtn = findViewById(R.id.fullscreen_btn);
            progressPercentText = findViewById(R.id.progress_percent_text);
            progressPercent = findViewById(R.id.progress_percent);
            poseProgressText = findViewById(R.id.pose_progress_text);
            circleProgress = findViewById(R.id.video_circle_progress);
            nextBtn = findViewById(R.id.next_btn);
            prevBtn = findViewById(R.id.prev_btn);
            infoBtn = findViewById(R.id.info_btn);
            musicBtn = findViewById(R.id.music);
            darkenedOverlay = findViewById(R.id.darkened_overlay);
            blurOverlay = findViewById(R.id.blure_overlay);
            darkenedOverlayComplete = findViewById(R.id.darkened_overlay_complete);
            poseTitle = findViewById(R.id.pose_title);
            poseTitleS = findViewById(R.id.pose_title_s);
            shareView = findViewById(R.id.share_view);
            replayBtnComplete = findViewById(R.id.replay_btn_complete);
            fullscreenBtnComplete = findViewById(R.id.fullscreen_btn_complete);
            progressWaitText = findViewById(R.id.progress_wait_text);
            bckBtn = findViewById(R.id.bck_btn);
        }
    }

    /**
     * Starts a pose either through playPose, which picks video or frame itself, or directly as a
     * frame. It runs synchronously where it is created.
     */
    private class PoseStarter implements Runnable {

        private final int nextTrackNumber;
        private final int type;

        PoseStarter(int nextTrackNumber, int type) {
            this.nextTrackNumber = nextTrackNumber;
            this.type = type;
        }

        @Override
        public void run() {
            if (DEBUG)
                Logger.debug(TAG, "Animate " + nextTrackNumber);
            if (type == VideoItemEntity.VIDEO) {
                playPose(nextTrackNumber);
            } else {
                playFramePose(nextTrackNumber);
            }
        }
    }

    /**
     * Tells the host which pose to highlight in its list. It is run directly, not posted, so the
     * update happens in the same call.
     */
    private class PoseSelector implements Runnable {

        private final int index;

        PoseSelector(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            if (DEBUG)
                Logger.debug(TAG, "Change pose in selection to " + index);

            if (listener != null)
                listener.onPlayItem(index);
        }
    }
}
