/*
 * Listens on the app's event bus for download requests and turns each one into file downloads,
 * image fetches or saved JSON responses. The largest handler takes a practice's or lesson's list
 * of media items and builds one DownloadRequest per distinct media key. It queues them with
 * DownloadManager, and its callbacks gather the finished files into ordered player items, add up
 * durations, and report progress, completion and errors back on the bus. The other handlers save
 * pose, album and goal images into BUNDLE_IMAGES, queue voice and music track downloads, and write
 * server JSON responses to files. A SystemPrefs flag records pending bought-track work: the
 * bought-track handler sets it and clears it, and a finished player download reads it to start
 * another attempt.
 */
package yoga.processor;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.imageloader.core.url.UrlEncoder;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.UrlTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.account.LoginApi;
import com.renvanix.http.goal.GoalCategoriesApi;
import com.renvanix.http.goal.GoalsByCategoryApi;
import com.renvanix.http.goal.LessonsApi;
import com.renvanix.http.points.PointListApi;
import com.renvanix.http.practice.PracticesApi;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.image.ImageLoaderHelper;
import yoga.download.DownloadManager;
import yoga.download.DownloadRequest;
import yoga.download.DownloadTask;
import yoga.download.MediaSource;
import yoga.download.OutputFiles;
import yoga.data.database.goal.CategoryDao;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.music.AlbumItemDao;
import yoga.data.database.music.TrackDao;
import yoga.data.database.music.TrackItemDao;
import yoga.data.database.query.ImageDao;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeItemDao;
import yoga.data.database.query.PracticePoseDao;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import app.prefs.SystemPrefs;
import yoga.processor.lesson.LessonProcessor;
import yoga.processor.practice.PracticeProcessor;
import yoga.runtime.SessionState;
import yoga.util.DeviceInfo;
import yoga.util.ImageUtils;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.bus.GoalBus;
import yoga.util.bus.MusicBus;
import yoga.util.bus.PracticeBus;
import yoga.data.model.goal.mapping.CategoryEntity;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.music.mapping.TrackEntity;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.practice.mapping.PracticePoseEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.PracticeFrameItem;
import yoga.data.model.practice.readonly.player.PracticeMediaItem;
import yoga.data.model.practice.readonly.player.PracticeVideoItem;
import yoga.data.model.practice.readonly.player.VideoItem;
import yoga.data.model.practice.readonly.player.VideoItemEntity;

public class DownloadProcessor extends HandleProcessor implements HandlerTyped {


    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = DownloadProcessor.class.getSimpleName();
    /**
     * Gates most of this class's logging on the debug build flag. A few Logger calls in the album
     * and music handlers are not wrapped in it and always run.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * Static, so every instance shares it. It supplies freeze durations for practice poses and the
     * markForDownload call made once a practice is almost fully loaded.
     */
    private static final LessonProcessor mLessonManager = new LessonProcessor();
    /**
     * Lesson counterpart, also shared by every instance. It supplies pose durations and
     * markDownloaded when the media list belongs to a lesson rather than a practice.
     */
    private static final PracticeProcessor mPracticeManager = new PracticeProcessor();

    /**
     * Shared track DAO. The track handlers use it to find a track by external id, to list bought
     * tracks, and to enable a track once its file has arrived.
     */
    private static final TrackDao mTrackQueryHelper = new TrackDao();

    /**
     * Reports a fixed type code through HandlerTyped. The value is a constant and does not depend
     * on any state.
     */
    @Override
    public int getHandlerType() {
        return 3;
    }

    /**
     * Builds and starts the downloads for one practice or lesson player session. The input bundle
     * holds practice_id, type, camera and the list of media items. Type 1 marks a practice; any
     * other value is handled as a lesson, and type 2 also updates a goal lesson's duration. The
     * callbacks below capture this call's local maps, so each call keeps its own state, and a
     * callback acts only when the practice id it receives matches this call's id.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_FILES_FOR_PLAYER")
    public void downloadVideoFilesForPractice(final BusEvent event) {
        final long practiceId = event.bundleInput.getLong("practice_id");
        // Chooses which processor supplies durations and marks the item downloaded. It also
        // chooses which bus events are sent in onComplete and onProgress.
        final int worksWithObjectType = event.bundleInput.getInt("type");

        // Any exception while building or starting the requests is only logged, in debug builds.
        // This path sends no result or error event.
        try {
            // Cancels queued additional downloads before the player files are queued. The track
            // handlers further down use that queue through startAdditionalDownload.
            DownloadManager.cancelAdditionalDownloads();
            int camera = event.bundleInput.getInt("camera");
            final ArrayList<PracticePoseMediaItemEntity> videoArrayList =
                    event.bundleInput.getParcelableArrayList("video_array_list");

            // Holds one request per distinct media key. A later item whose key is already here
            // joins the existing request and is not downloaded again.
            HashMap<String, DownloadRequest> requests = new HashMap<>();
            HashMap<Integer, PracticePoseMediaItemEntity> mediaItemsHashMap = new HashMap<>();
            // Maps a step index to its finished VideoItem. onComplete fills it, and requests can
            // finish in any order, so the keys are sorted afterwards to rebuild playlist order.
            HashMap<Integer, VideoItem> videoItemsHashMap = new HashMap<>();
            // Maps a step index to the local voice file URI, for steps whose request produced an
            // audio file.
            HashMap<Integer, Uri> audioItemsHashMap = new HashMap<>();
            // Gets one OutputFiles per completed request. Its size is compared with
            // requests.size() to detect that the whole practice has arrived.
            List<OutputFiles> outputFilesList = new ArrayList<>();
            // Maps each temp file path to that file's share of the overall percent. Every file is
            // entered at 0 while the requests are built, so the divisor used in onProgress already
            // counts all of them.
            HashMap<String, Float> progressMap = new HashMap<>();

            // Records whether this practice has already been marked downloaded. It starts as false
            // so the 95% check in onProgress can fire. The entry exists before any download
            // starts, so the lookup in onProgress never finds it missing.
            final LongSparseArray<Boolean> practiceDownloadStatesMap = new LongSparseArray<>();
            practiceDownloadStatesMap.append(practiceId, false);


            // The loop index i is the step, meaning the position in the playlist. Step 0 holds the
            // first pose video; every later step holds a transition video.
            for (int i = 0; i < videoArrayList.size(); i++) {

                final PracticePoseMediaItemEntity mediaItem = videoArrayList.get(i);

                final PracticeVideoItem videoItem = mediaItem.practiceVideoItem;
                final PracticeFrameItem frameItem = mediaItem.practiceFrameItem;
                final PracticeMediaItem audioItem = mediaItem.practiceAudioItem;
                final long poseId = mediaItem.poseId;

                // Example: items with keys A, B, A at steps 0, 1 and 2 give two requests. Step 2
                // is added to the A request, so its onComplete gets the step list [0, 2] and one
                // download fills both playlist slots.
                DownloadRequest request = requests.get(mediaItem.key);
                if (request != null) {
                    request.addProgressStep(i);

                } else {
                    MediaSource vSource = null;
                    MediaSource iSource = null;
                    MediaSource aSource = null;

                    // Names the large and small pose images by hashing the encoded image URL
                    // (built with argument 1) and adding .png. loadImageFromUrl names bundle
                    // images the same way. These paths point into POSE_IMAGES.
                    final String imageNameTmp = ImageLoaderHelper.hexHash(UrlEncoder.encode(ImageLoaderHelper.buildImageUrl(mediaItem.imagePath, 1))) + ".png";
                    final String imagePathTmp = new File(YogaDirectory.POSE_IMAGES.ensureDirectory(), imageNameTmp).getAbsolutePath();

                    final String smallImageNameTmp = ImageLoaderHelper.hexHash(UrlEncoder.encode(ImageLoaderHelper.buildImageUrl(mediaItem.imageSmallPath, 1))) + ".png";
                    final String smallImagePathTmp = new File(YogaDirectory.POSE_IMAGES.ensureDirectory(), smallImageNameTmp).getAbsolutePath();
                    final int defaultCamera = mediaItem.defaultCamera;


                    // Each media part that is present gets a .tmp target named by hashing its URL,
                    // a 0 progress entry, and server arguments: url, api_key and media_type.
                    if (videoItem != null) {
                        final String videoNameTmp = ImageLoaderHelper.hexHash(videoItem.path);

                        String path;
                        // 2 - for first video, 3 - for transition video
                        int mediaType;
                        List<NameValuePair> arguments = new ArrayList<>(
                                2);
                        arguments.add(new NameValuePair(
                                "url", videoItem.path));
                        arguments.add(new NameValuePair(
                                "api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
                        // The first step's video goes to POSE_VIDEOS with media_type 2. Every
                        // later step's video goes to TRANSITION_VIDEOS with media_type 3.
                        if (i == 0) {
                            mediaType = 2;
                            path = new File(YogaDirectory.POSE_VIDEOS.ensureDirectory(),
                                    videoNameTmp + ".tmp").getAbsolutePath();
                            arguments.add(
                                    new NameValuePair(
                                            "media_type", String.valueOf(mediaType)));
                        } else {
                            mediaType = 3;
                            path = new File(YogaDirectory.TRANSITION_VIDEOS.ensureDirectory(),
                                    videoNameTmp + ".tmp").getAbsolutePath();
                            arguments.add(
                                    new NameValuePair(
                                            "media_type", String.valueOf(mediaType)));
                        }
                        // Entered at 0 so this file counts in the progress divisor before it sends
                        // its first report.
                        progressMap.put(path, 0f);
                        vSource = new MediaSource(videoItem.path, mediaType, path, arguments);
                    }

                    if (frameItem != null) {
                        final String frameNameTmp = ImageLoaderHelper.hexHash(frameItem.path);

                        List<NameValuePair> arguments = new ArrayList<>(
                                1);

                        final String framePathTmp = new File(YogaDirectory.POSE_IMAGES.ensureDirectory(),
                                frameNameTmp + ".tmp").getAbsolutePath();
                        progressMap.put(framePathTmp, 0f);
                        arguments.add(new NameValuePair(
                                "api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
                        arguments.add(new NameValuePair(
                                "url", frameItem.path));
                        arguments.add(new NameValuePair(
                                "media_type", String.valueOf(frameItem.imageType == PracticeFrameItem.IMAGE ? 1 : 4)));
                        // A frame whose imageType is IMAGE is sent and stored with media_type 1;
                        // any other frame type uses 4. The value is sent to the server and also
                        // passed to MediaSource.
                        final int mediaType = frameItem.imageType == PracticeFrameItem.IMAGE ? 1 : 4;
                        iSource = new MediaSource(frameItem.path, mediaType, framePathTmp, arguments);
                    }

                    // Voice audio uses media_type 5 and is saved under VOICE_TRACK.
                    if (audioItem != null) {
                        final String audioNameTmp = ImageLoaderHelper.hexHash(audioItem.path);
                        final String audioPathTmp = new File(YogaDirectory.VOICE_TRACK.ensureDirectory(),
                                audioNameTmp + ".tmp").getAbsolutePath();
                        List<NameValuePair> arguments = new ArrayList<>(
                                2);
                        progressMap.put(audioPathTmp, 0f);
                        arguments.add(
                                new NameValuePair(
                                        "media_type", String.valueOf(5)));
                        arguments.add(new NameValuePair(
                                "url", audioItem.path));
                        arguments.add(new NameValuePair(
                                "api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
                        aSource = new MediaSource(audioItem.path, 5, audioPathTmp, arguments);

                    }


                    if (LOG) {
                        Logger.debug(TAG, "Load poses for " + practiceId);
                    }

                    /* Create request for Process */
                    request =
                            new DownloadRequest(practiceId, poseId, camera, i, defaultCamera,
                                    imageNameTmp, smallImageNameTmp,
                                    imagePathTmp, smallImagePathTmp,
                                    vSource, iSource, aSource,
                                    new DownloadTask.DownloadCallback() {

                                        // Runs when one request's files are ready. integerList
                                        // holds every step that shares this request, and poseId
                                        // and poseCamera come back from the request; progressStep
                                        // is not read. It makes at most one video entry per
                                        // request and one frame entry per step, then checks
                                        // whether every request has now finished.
                                        @Override
                                        public void onComplete(OutputFiles files,
                                                               long loadedPracticeId,
                                                               int progressStep,
                                                               List<Integer> integerList,
                                                               long poseId, int poseCamera) {

                                            // Completions for any other practice id are ignored,
                                            // because the maps captured here belong to this call
                                            // only.
                                            if (loadedPracticeId == practiceId) {

                                                if (LOG) {
                                                    Logger.debug(TAG,
                                                            "onDownloadCompleted load package for practiceId=" +
                                                                    loadedPracticeId +
                                                                    " video " +
                                                                    (files.videoFile != null ? files.videoFile.exists() : "false") +
                                                                    ", image " +
                                                                    (files.imageFile != null ? files.imageFile.exists() : "false") +
                                                                    " audio " +
                                                                    (files.audioFile != null ? files.audioFile.exists() : "false"));
                                                }


                                                // Added before the completion check below, so the
                                                // last request to finish is the one that sees the
                                                // two counts match.
                                                outputFilesList.add(files);

                                                VideoItemEntity videoItemEntity = null;
                                                final File videoFile = files.videoFile;
                                                // If the video file is missing or does not exist,
                                                // videoItemEntity stays null. Otherwise its duration
                                                // is read from the file's metadata, and is 0 if that
                                                // read fails.
                                                if (videoFile != null && videoFile.exists()) {

                                                    int duration = getVideoDuration(videoFile);

                                                    if (LOG) {
                                                        Logger.debug(TAG, "onDownloadCompleted For video duration " + duration + " path " + videoFile.getAbsolutePath());
                                                    }

                                                    videoItemEntity =
                                                            new VideoItemEntity(videoFile.getAbsolutePath(), duration,
                                                                    VideoItemEntity.VIDEO, poseId, poseCamera);
                                                }

                                                // The same video entry object is shared by every
                                                // step in the list, while a separate frame entry is
                                                // created for each step.
                                                for (int step : integerList) {
                                                    VideoItemEntity imageItemEntity = null;
                                                    final File imageFile = files.imageFile;
                                                    if (imageFile != null && imageFile.exists()) {

                                                        int duration = 0;

                                                        // For type 1 the frame duration comes from the
                                                        // practice processor; otherwise it comes from the
                                                        // lesson processor. If the request has no video,
                                                        // 3000 is added. For example, a pose duration of
                                                        // 10000 gives 13000 without a video and 10000 with
                                                        // one.
                                                        if (worksWithObjectType == 1) {
                                                            duration = mPracticeManager.getFreezeDuration(poseId, loadedPracticeId) + (videoItemEntity != null ? 0 : 3000);
                                                        } else {
                                                            duration = mLessonManager.getPoseDuration(poseId, loadedPracticeId) + (videoItemEntity != null ? 0 : 3000);
                                                        }

                                                        if (LOG) {
                                                            Logger.debug(TAG, "onDownloadCompleted For image " + step + " pose " + poseId + " duration " + duration + ", path " + imageFile.getAbsolutePath());
                                                        }
                                                        imageItemEntity =
                                                                new VideoItemEntity(imageFile.getAbsolutePath(), duration,
                                                                        VideoItemEntity.FRAME, poseId, poseCamera);
                                                    } else {
                                                        if (LOG) {
                                                            Logger.debug(TAG, "onDownloadCompleted For image " + step + " pose " + poseId + " no file.");
                                                        }
                                                    }

                                                    if (LOG) {
                                                        Logger.debug(TAG,
                                                                "onDownloadCompleted Put video item=" +
                                                                        (videoItemEntity != null) +
                                                                        ", put image item=" +
                                                                        (imageItemEntity != null));
                                                    }

                                                    // Every step gets a VideoItem, even when both parts
                                                    // are null, so the step still appears in the ordered
                                                    // list.
                                                    videoItemsHashMap.put(step, new VideoItem(videoItemEntity, imageItemEntity));

                                                }

                                                File audioFile = files.audioFile;

                                                // The same voice URI is stored for every step that
                                                // shares this request.
                                                if (audioFile != null && audioFile.exists()) {
                                                    for (int i : integerList) {
                                                        audioItemsHashMap.put(i, Uri.fromFile(audioFile));
                                                    }
                                                }


                                                if (LOG) {
                                                    Logger.debug(TAG, "Need load " + outputFilesList.size() + ", we load " + requests.size());
                                                }
                                                // All requests exist before the first download
                                                // starts, so this size is the final count of
                                                // distinct requests. For example, three media items
                                                // with two distinct keys finish on the second
                                                // onComplete.
                                                if (outputFilesList.size() == requests.size()) {


                                                    Bundle output = new Bundle();

                                                    ArrayList<VideoItem> videoItems = new ArrayList<>();

                                                    List<Integer> videoKeys = new ArrayList<>(
                                                            videoItemsHashMap.keySet());

                                                    // HashMap does not keep keys in order, so the step
                                                    // keys are sorted to give playlist order 0, 1, 2 and
                                                    // so on.
                                                    Collections.sort(videoKeys);

                                                    // Adds up getDuration of every item in playlist
                                                    // order. The total is sent in the result and used to
                                                    // update the stored duration of the practice or
                                                    // lesson.
                                                    int totalDuration = 0;
                                                    for (Integer step : videoKeys) {
                                                        final VideoItem videoItem1 = videoItemsHashMap.get(step);
                                                        videoItems.add(videoItem1);
                                                        totalDuration += videoItem1.getDuration();
                                                    }

                                                    // Audio URIs go into a SparseArray keyed by step.
                                                    // Because the keys are appended in ascending order,
                                                    // each append is simply added at the end.
                                                    SparseArray<Uri> snds = new SparseArray<>();


                                                    List<Integer> audioKeys = new ArrayList<>(
                                                            audioItemsHashMap.keySet());

                                                    Collections.sort(audioKeys);
                                                    for (Integer step : audioKeys) {
                                                        Uri item = audioItemsHashMap.get(step);
                                                        snds.append(step, item);
                                                    }

                                                    if (LOG) {
                                                        Logger.debug(TAG, "onDownloadCompleted All file downloaded success. Total duration " + totalDuration);
                                                    }

                                                    // Type 1 updates the practice's stored duration and
                                                    // type 2 a goal lesson's duration. An id of 0 or
                                                    // less, or any other type, skips the update.
                                                    if (worksWithObjectType == 1 && loadedPracticeId > 0) {
                                                        PracticeBus.recalcPracticeDuration(loadedPracticeId, totalDuration);
                                                    } else if (worksWithObjectType == 2 && loadedPracticeId > 0) {
                                                        GoalBus.recalcGoalLessonDuration(loadedPracticeId, totalDuration);
                                                    }

                                                    // Keys of the DOWNLOAD_VIDEO_FILE result bundle: the
                                                    // ordered items, the audio URIs by step, camera,
                                                    // total duration and the id.
                                                    output.putParcelableArrayList("download_video_array", videoItems);
                                                    output.putSparseParcelableArray("download_audio_hash_map", snds);
                                                    output.putInt("camera", camera);
                                                    output.putInt("duration", totalDuration);
                                                    output.putLong("practice_id", loadedPracticeId);


                                            /* Send result */
                                                    Bus.sendResult(new BusEvent("DOWNLOAD_VIDEO_FILE", output, BusEvent.RESPONSE_SUCCESS));

                                                    // An earlier bought-track attempt may have left the
                                                    // flag set: offline, queued or failed. If so,
                                                    // another attempt is started only after the player
                                                    // files have been delivered.
                                                    SystemPrefs systemPrefs = new SystemPrefs(YogaApplication.getAppContext());
                                                    if (systemPrefs.isNeedLoadBoughtTrack()) {
                                                        if (LOG) {
                                                            Logger.debug(TAG, "onDownloadCompleted send event to download bought tracks.");
                                                        }
                                                        MusicBus.downloadBoughtTrack();
                                                    }


                                                }
                                            }
                                        }

                                        // Handles progress for one file. Reports with an empty
                                        // path, a path containing MusicTracks, or another
                                        // practice's id are only logged.
                                        @Override
                                        public void onProgress(String path, long loadedPracticeId, int percent, boolean needNotify) {

                                            if (loadedPracticeId == practiceId && !TextUtils.isEmpty(path) && !path.contains("MusicTracks")) {
                                                if (LOG) {
                                                    Logger.debug(TAG, "onDownloadProgress file path " + path);
                                                }
                                                if (LOG) {
                                                    Logger.debug(TAG, "onDownloadProgress file " + percent + "%");
                                                }
                                              /* Set file download progress */
                                                progressMap.put(path, (float) percent / progressMap.size());
                                                // Just above, the file's entry is set to its percent
                                                // divided by the number of tracked files, so adding
                                                // the entries gives an overall percent. With four
                                                // files, one at 100% and one at 40%, the entries are
                                                // 25 and 10 and the total is 35.
                                                try {
                                                    float totalProgress = 0f;
                                                    float progressItem;
                                                    for (Map.Entry<String, Float> progressEntry : progressMap.entrySet()) {
                                                        progressItem = progressEntry.getValue();
                                                        totalProgress += progressItem;
                                                    }
                                                    if (LOG) {
                                                        Logger.debug(TAG, "onDownloadProgress general " + totalProgress + "%");
                                                    }


                                                    // Reads the stored flag. The entry was created
                                                    // before any download started.
                                                    boolean markForDownloadFlag = practiceDownloadStatesMap.get(loadedPracticeId);

                                                    // Once the total passes 95%, the item is marked
                                                    // downloaded. The stored flag is the mark call's
                                                    // return value, so a false result lets a later
                                                    // progress update try again; after a true result it
                                                    // is not marked again.
                                                    if (totalProgress > 95f && !markForDownloadFlag) {

                                                        // A practice sends PRACTICE_UPDATED with its id. A
                                                        // lesson sends UPDATE_GOALS with an empty bundle.
                                                        if (worksWithObjectType == 1) {
                                                            markForDownloadFlag = mPracticeManager.markForDownload(loadedPracticeId);
                                                            Bundle b = new Bundle();
                                                            b.putLong("practice_id", loadedPracticeId);
                                                            Bus.sendResult(new BusEvent("PRACTICE_UPDATED", b, BusEvent.RESPONSE_SUCCESS));
                                                        } else {
                                                            markForDownloadFlag = mLessonManager.markDownloaded(loadedPracticeId);
                                                            Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                                        }
                                                        if (LOG) {
                                                            Logger.debug(TAG, "onDownloadProgress Set item download " + markForDownloadFlag);
                                                        }

                                                        practiceDownloadStatesMap.append(loadedPracticeId, markForDownloadFlag);

                                                    }

                                                    // needNotify only decides whether this update is
                                                    // broadcast. The threshold check and marking above
                                                    // run either way.
                                                    if (needNotify) {

                                               /* Send broadcast about file download progress */
                                                        Bundle bundle = new Bundle();
                                                        bundle.putFloat("progress", totalProgress);
                                                        bundle.putLong("practice_id", loadedPracticeId);

                                                        if (LOG) {
                                                            Logger.debug(TAG, "onDownloadProgress files percent " + totalProgress + "%");
                                                        }

                                                        Bus.sendResult(new BusEvent("DOWNLOAD_PROGRESS", bundle, BusEvent.RESPONSE_SUCCESS));
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                if (LOG) {
                                                    Logger.debug(TAG, "onDownloadProgress Download music tracks");
                                                }
                                            }
                                        }


                                        // Only status -2 for this practice becomes a
                                        // DOWNLOAD_ERROR event carrying the id. Any other status
                                        // or id is dropped here.
                                        @Override
                                        public void onError(int status, long loadedPracticeId) {
                                            if (loadedPracticeId == practiceId && status == -2) {
                                                final Bundle bundle = new Bundle();
                                                bundle.putLong("practice_id", loadedPracticeId);
                                                Bus.sendResult(new BusEvent("DOWNLOAD_ERROR", bundle, BusEvent.RESPONSE_FAILURE));
                                            }
                                        }
                                    });
                    // Stored under the media key so later items with the same key find this
                    // request.
                    requests.put(mediaItem.key, request);
                }
            }


            int requestsSize = requests.size();

            if (LOG) {
                Logger.debug(TAG, "start download items for practice " + requestsSize);
            }


            // Downloads start only after the loop, so requests and progressMap are complete before
            // the first download begins.
            for (Map.Entry<String, DownloadRequest> requestEntry : requests.entrySet()) {
                DownloadManager.startDownload(requestEntry.getValue());
            }


        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "error prepare video: " + e.getMessage());
            }

        }


    }

    @BusEvent.SubscribeOn(type = "DOWNLOAD_PRACTICES")
    public void downloadPractices(final BusEvent event) {

    }

    /* Download image scheme */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_IMAGES")
    public void downloadImages(final BusEvent event) {
        // sex 2 selects female images and any other value male images. level is read as an int and
        // widened to long. A level of 0 loads the free images, 2 or more loads one level's images,
        // and 1 or a negative value does nothing.
        final int sex = event.bundleInput.getInt("sex");
        final long level = event.bundleInput.getInt("level");

        if (level == 0) {

            if (LOG) {
                Logger.debug(TAG, "Load free images for " + (sex == 2 ? "female" : "male"));
            }
            loadFreeImages(sex);

        } else if (level >= 2) {
            loadImagesForLevel(level, sex);
        }

    }

    /**
     * Fetches one level's pose list from the server by the level's external id and saves each
     * pose's large image for the requested sex. For male images, the small image is also saved
     * when the level's local id is 2 or less. Any exception, including one from a null level, ends
     * the whole load with only a debug log.
     */
    private void loadImagesForLevel(long levelId, int sex) {

        LevelDao levelQueryHelper = new LevelDao();
        LevelEntity level = levelQueryHelper.getById(levelId);

        try {
            PointListApi.PointListResult result = JsonHttpClient.getInstance().execute(
                    new PointListApi.PointListRequest(
                            level.getExternalId()));

            if (LOG) {
                Logger.debug(TAG, "get poses result: " + result.points.length
                        + " poses. For level " + level.getName());
            }


            for (PoseTransportEntity pose : result.points) {

                if (sex == 2) { //female flag

                    for (int i = 0; i < pose.imagesFemale.length; i++) {
                        UrlTransportEntity img = pose.imagesFemale[i];
                        loadImage(img.largeUrl);
                    }

                } else {

                    for (int i = 0; i < pose.imagesMale.length; i++) {
                        UrlTransportEntity img = pose.imagesMale[i];
                        loadImage(img.largeUrl);

                        // Example: at level 2 each male pose saves both large and small images; at
                        // level 3 only the large one.
                        if (level.getId() <= 2) {
                            loadImage(img.smallUrl);
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "error: " + e.getMessage());
            }
        }


    }

    /**
     * Goes through every local level and saves pose images for the free set. For sex 1, levels
     * with an IAP id are skipped except level 2. Free levels save large and small images; paid
     * levels that are not skipped save only small ones. One try wraps the loop, so a failure on
     * one level stops all later levels.
     */
    private void loadFreeImages(int sex) {

        LevelDao levelQueryHelper = new LevelDao();
        List<LevelEntity> levels = levelQueryHelper.getAll();
        try {

            for (LevelEntity level : levels) {
                // Example: for sex 1, a paid level with id 3 is skipped. The paid level 2 still
                // loads, but only its small images, because its IAP id is set.
                if (!TextUtils.isEmpty(level.getIapId())
                        && sex == 1 && level.getId() != 2) {
                    continue;
                }


                PointListApi.PointListResult result = JsonHttpClient.getInstance().execute(
                        new PointListApi.PointListRequest(
                                level.getExternalId()));

                if (LOG) {
                    Logger.debug(TAG, "get poses result: " + result.points.length
                            + " poses. For level " + level.getName());
                }


                for (PoseTransportEntity pose : result.points) {

                    // For female images no level is skipped, so small images of paid levels are
                    // saved as well.
                    if (sex == 2) { //female flag

                        for (int i = 0; i < pose.imagesFemale.length; i++) {
                            UrlTransportEntity img = pose.imagesFemale[i];

                            if (TextUtils.isEmpty(level.getIapId())) {
                                loadImage(img.largeUrl);
                            }
                            loadImage(img.smallUrl);
                        }

                    } else {

                        for (int i = 0; i < pose.imagesMale.length; i++) {
                            UrlTransportEntity img = pose.imagesMale[i];

                            if (TextUtils.isEmpty(level.getIapId())) {
                                loadImage(img.largeUrl);
                            }
                            loadImage(img.smallUrl);
                        }
                    }
                }

            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "error: " + e.getMessage());
            }
        }


    }

    /**
     * Saves the small and large image of every local album. Album URLs are built with argument 7,
     * while pose images use 1.
     */
    private void downloadAlbumsImages() {

        AlbumItemDao albumsHelper = new AlbumItemDao();
        List<AlbumItemEntity> albums = albumsHelper.getAll();

        for (AlbumItemEntity album : albums) {
            Logger.debug(TAG, "downloadMusic image load for album id=" + album.getExternalId());

            loadAlbumImage(album.getImageSmall());
            loadAlbumImage(album.getImageLarge());
        }
    }

    /**
     * Downloads album images when sex is 0, otherwise the small images of practice poses
     * that belong to paid levels.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_OTHER_IMAGES")
    public void downloadOtherImages(BusEvent event) {

        final int sex = event.bundleInput.getInt("sex");
        if (sex == 0) {
            downloadAlbumsImages();
        } else {

            // For sex 1, practices with an IAP are skipped entirely; any other sex goes through
            // every practice. In each practice that is kept, a pose's small images are saved only
            // when the pose's level has an IAP id.
            PracticeItemDao practiceQueryHelper
                    = new PracticeItemDao();
            List<PracticeItemEntity> list = practiceQueryHelper.getAll();

            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "practice count = " + list.size());
            }

            PracticePoseDao practicePoseQueryHelper = new PracticePoseDao();
            PoseDao poseQueryHelper = new PoseDao();
            LevelDao levelQueryHelper = new LevelDao();
            ImageDao imageQueryHelper = new ImageDao();

            // Levels are loaded once, and the list is scanned for each pose to find its level and
            // check the IAP id.
            List<LevelEntity> levels = levelQueryHelper.getAll();

            for (PracticeItemEntity item : list) {
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "practice id=" + item.getId());
                }

                if (!StringUtils.isBlankOrNull(item.getIap()) && sex == 1) {
                    if (AppSettings.isDebugBuild) {
                        Logger.debug(TAG, "practice id=" + item.getId() + " is NOT free so we don't download images male");
                    }
                    continue;
                }

                List<PracticePoseEntity> practicePoses = practicePoseQueryHelper.getByPracticeId(item.getId());

                for (PracticePoseEntity ppose : practicePoses) {
                    PoseEntity pose = poseQueryHelper.getById(ppose.getPoseId());


                    boolean istPosePaidLevelFlag = false;

                    for (LevelEntity levelEntity : levels) {
                        if (levelEntity.getId() == pose.getLevelId()) {
                            if (!TextUtils.isEmpty(levelEntity.getIapId())) {
                                istPosePaidLevelFlag = true;
                                break;
                            }
                        }
                    }

                    if (istPosePaidLevelFlag) {
                        // Looks up the pose's images with argument 1 for the requested sex, and
                        // saves the small variant of each one.
                        List<ImageEntity> images = imageQueryHelper.getImages(pose.getId(), 1, sex);

                        if (LOG) {
                            Logger.debug(TAG, "Find pay poses for practice image size: " + images.size());
                        }


                        for (ImageEntity image : images) {
                            loadImage(image.getImageSmall());
                        }
                    }

                }

            }

        }

    }


    /**
     * Download image for goals
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_GOALS_IMAGES")
    public void downloadGoalsImage(BusEvent event) {

        ImageDao imageQueryHelper = new ImageDao();
        GoalDao goalsDataSource = new GoalDao();

        // For each local goal, the image is looked up with arguments 3 and 2, and its medium size
        // is saved through loadImage.
        List<GoalEntity> goalEntities = goalsDataSource.getAll();
        for (GoalEntity goal : goalEntities) {
            ImageEntity imageEntity = imageQueryHelper.getImage(goal.getId(), 3, 2);
            loadImage(imageEntity.getImageMedium());
        }

    }

    /**
     * Gathers every pose's male voice URL across all levels into a set, so a voice shared by
     * several poses or levels is queued only once. A download is then started for each URL through
     * loadVoice. Downloads start only after the loop, so a failure on any level means no voice is
     * queued; the exception is swallowed.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_VOICES")
    public void downloadVoices(BusEvent event) {
        LevelDao levelQueryHelper = new LevelDao();
        List<LevelEntity> levels = levelQueryHelper.getAll();

        try {
            Set<String> voiceSet = new HashSet<>();
            for (LevelEntity level : levels) {
                PointListApi.PointListResult result = JsonHttpClient.getInstance().execute(
                        new PointListApi.PointListRequest(
                                level.getExternalId()));

                if (LOG) {
                    Logger.debug(TAG, "get poses result: " + result.points.length
                            + " poses.");
                }


                for (PoseTransportEntity pose : result.points) {
                    voiceSet.add(pose.voiceMale);
                }

            }

            if (LOG) {
                Logger.debug(TAG, "Will be download " + voiceSet.size() + " audio items");
            }

            for (String voice : voiceSet) {
                loadVoice(voice);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Queues every distinct track demo URL with the player manager's loadFile. Empty URLs and the
     * literal text null are skipped. Errors are logged even in release builds.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_MUSIC")
    public void downloadMusic(BusEvent event) {

        try {
            TrackItemDao trackItemDao = new TrackItemDao();

            List<TrackItemEntity> trackItemEntities = trackItemDao.getAll();

            Set<String> listUrls = new HashSet<>();

            for (TrackItemEntity t : trackItemEntities) {
                if (!TextUtils.isEmpty(t.getDemoUrl()) && !"null".equals(t.getDemoUrl())) {
                    listUrls.add(t.getDemoUrl());
                }
            }
            Logger.debug(TAG, "downloadMusic urls = " + listUrls.size());

            for (String url : listUrls) {
                Logger.debug(TAG, "downloadMusic start load: " + url);
                SessionState.getInstance().getPlayerManager().loadFile(url, "");
            }

        } catch (Exception e) {
            Logger.error(TAG, "downloadMusic error " + e.getMessage());
        }


    }

    /**
     * Shortcut for pose images; it always passes false for the override flag.
     */
    private void loadImage(String url) {
        loadImage(url, false);
    }

    /**
     * Downloads the URL on the calling thread and reads the whole body into memory through a
     * buffer that starts at 2000 bytes and grows as needed. The bytes go to a BUNDLE_IMAGES file
     * named by hashing the encoded URL. It does not check for an existing file, so every call
     * fetches the image again. Failures are only logged.
     */
    private void loadImageFromUrl(String url, boolean needOverride) {

        try {

            String imageNameTmp = ImageLoaderHelper.hexHash(UrlEncoder.encode(url));

            File f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), imageNameTmp);
            InputStream inputStream = new java.net.URL(url).openConnection().getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(2000);
            int current = 0;
            while ((current = bufferedInputStream.read()) != -1) {
                baf.append((byte) current);
            }
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();


            // The file is written under the bare hash and then renamed to the hash plus .png, so
            // the .png name appears only after all bytes are written.
            f.renameTo(new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), imageNameTmp + ".png"));


            if (LOG) {
                Logger.debug(TAG, "Saved image " + url + " to " + imageNameTmp);
            }

        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "NOT Saved image " + url + " error: " + e.getMessage());
            }
        }


    }

    /**
     * Album images are built with argument 7 and then go through the same save path.
     */
    private void loadAlbumImage(String url) {

        loadImageFromUrl(ImageLoaderHelper.buildImageUrl(url, 7), false);
    }

    /**
     * Both loadImage overloads end here, with URLs built using argument 1.
     */
    private void loadImage(String url, boolean needOverride) {

        loadImageFromUrl(ImageLoaderHelper.buildImageUrl(url, 1), needOverride);

    }

    /**
     * Queues one voice file download into BUNDLE_MUSIC, named by the URL hash plus .tmp, with
     * media_type 5. The request carries zero ids and null image names, its callbacks only log, and
     * progress reports are ignored.
     */
    private void loadVoice(String url) {

        String voicePathTmp = new File(YogaDirectory.
                BUNDLE_MUSIC.ensureDirectory(), ImageLoaderHelper.hexHash(url) + ".tmp").getAbsolutePath();

        ArrayList<NameValuePair> audioArguments = new ArrayList<>(2);
        audioArguments.add(new NameValuePair("url", url));
        audioArguments.add(new NameValuePair("api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
        audioArguments.add(new NameValuePair("media_type", String.valueOf(5)));


        MediaSource audioSource = null;
        if (!TextUtils.isEmpty(voicePathTmp)) {

            audioSource = new MediaSource(url, 5, voicePathTmp, audioArguments);
            DownloadManager.startDownload(new DownloadRequest(0, 0, 0, 0, 0, null, null, audioSource, new DownloadTask.DownloadCallback() {
                @Override
                public void onComplete(OutputFiles files, long practiceId, int step, List<Integer> integerList, long poseId, int camera) {
                    if (LOG) {
                        Logger.debug(TAG, "Audio file " + files.audioFile.getAbsolutePath() + " download success!!!");
                    }
                }

                @Override
                public void onProgress(String path, long practiceId, int percent, boolean needNotify) {

                }

                @Override
                public void onError(int status, long practiceId) {
                    if (LOG) {
                        Logger.error(TAG, "Audio file download ERROR!!!");
                    }
                }
            }));
        }
    }


    /**
     * Reads the video length from file metadata, which Android reports for METADATA_KEY_DURATION
     * in milliseconds. Returns 0 when the source cannot be set or the value is missing or not a
     * number. The retriever is released in finally, and an IOException from release is ignored.
     */
    private int getVideoDuration(File videoFile) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(YogaApplication.getAppContext(), Uri.fromFile(videoFile));
            duration = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e) {
            if (LOG) {
                Logger.debug(TAG, "get video duration from media meta data failed: " + e.getMessage());
            }
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return duration;

    }

    /**
     * Starts one full, non-demo track download by external id; a request with need_demo true does
     * nothing. The callbacks below treat their practiceId argument as the track's external id.
     * Progress and completion are reported through the track events, not through the player
     * events.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_INTERRUPTED_TRACK")
    public void downloadInterruptedTrack(BusEvent event) {

        final long trackId = event.bundleInput.getLong("track_external_id");
        final boolean isDemo = event.bundleInput.getBoolean("need_demo");

        if (!isDemo) {
            if (LOG) {
                Logger.debug(TAG, "Load interrupted audio track " + trackId + ", demo " + isDemo);
            }

            TrackEntity t = mTrackQueryHelper.getByExternalId(trackId);

            if (t != null) {

                String url;
                // Only non-demo requests reach this point, so the track's full URL is the one
                // used.
                if (isDemo) {
                    url = t.getDemoUrl();
                } else {
                    url = t.getUrl();
                }

                if (LOG) {
                    Logger.debug(TAG, "Load audio track  url " + url);
                }

                // A track with a blank URL stops here and sends no event.
                if (StringUtils.isBlankOrNull(url)) {
                    return;
                }

                if (LOG) {
                    Logger.debug(TAG, "Load audio track  url " + url);
                }


                // Track audio uses media_type 6 and a .tmp file in MUSIC_TRACKS named by the URL
                // hash.
                List<NameValuePair> audioArguments = new ArrayList<NameValuePair>(2);
                audioArguments.add(new NameValuePair("url", url));
                audioArguments.add(new NameValuePair("api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
                audioArguments.add(new NameValuePair("media_type", String.valueOf(6)));


                String musicNameTmp = ImageLoaderHelper.hexHash(url);

                String musicPathTmp = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(),
                        musicNameTmp + ".tmp").getAbsolutePath();

                String musicShared = new File(YogaDirectory.MUSIC_TRACKS_SHARED.ensureDirectory(),
                        t.getName().getCurrentString() + ".mp3").getAbsolutePath();


                if (!TextUtils.isEmpty(musicPathTmp)) {

                    if (LOG) {
                        Logger.debug(TAG, "Load interrupted audio track " + trackId + ", demo " + isDemo + ", in path " + musicPathTmp);
                    }

                    MediaSource audioSource = new MediaSource(url, 6, musicPathTmp, audioArguments);

                    DownloadRequest req = new DownloadRequest(trackId, 0, 0, 0, 0, null, null, audioSource, new DownloadTask.DownloadCallback() {
                        // On completion the track is enabled in the database, then
                        // DOWNLOADING_TRACK_COMPLETE is sent with its id, followed by
                        // UPDATE_TRACKS.
                        @Override
                        public void onComplete(OutputFiles files, long practiceId, int step, List<Integer> integerList, long poseId, int camera) {
                            Bundle b = new Bundle();
                            mTrackQueryHelper.setEnabledByExternalId(practiceId, 1);
                            b.putLong("track_external_id", practiceId);
                            Bus.sendResult(new BusEvent("DOWNLOADING_TRACK_COMPLETE", b, BusEvent.RESPONSE_SUCCESS));
                            Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                        }

                        @Override
                        public void onProgress(String path, long practiceId, int percent, boolean needNotify) {
                            Bundle b = new Bundle();
                            b.putLong("track_external_id", practiceId);
                            Bus.sendResult(new BusEvent("DOWNLOADING_TRACKS", b, BusEvent.RESPONSE_SUCCESS));
                        }

                        @Override
                        public void onError(int status, long practiceId) {

                        }
                    });

                    // Goes to the additional queue, which downloadVideoFilesForPractice cancels
                    // whenever a player download starts.
                    DownloadManager.startAdditionalDownload(req);

                    // Sent right away, before the download has finished.
                    Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));

                }

            } else {
                if (LOG) {
                    Logger.debug(TAG, "Track not exist with external id=" + trackId);
                }
            }


        }

    }

    /**
     * Queues downloads for every bought track whose .mp3 is not yet in MUSIC_TRACKS, and keeps the
     * SystemPrefs flag in step. The flag is set to true when offline, when any download is queued,
     * or when a download fails. It is set to false only when nothing was left to queue. The player
     * download handler reads the flag to try again later.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_BOUGHT_TRACK")
    public void downloadBuyTracks(BusEvent event) {

        final SystemPrefs systemPrefs = new SystemPrefs(getApplicationContext());

        if (LOG) {
            Logger.debug(TAG, "Try download buy tracks");
        }

        // When offline, the pending work is recorded and the method returns before reading the
        // database.
        if (!NetworkUtils.isNetworkAvailable(YogaApplication.getAppContext())) {
            systemPrefs.setNeedLoadBoughtTrack(true);
            return;
        }

        List<TrackEntity> tracks = mTrackQueryHelper.getBoughtTracks();

        if (LOG) {
            Logger.debug(TAG, "Try download buy tracks size:" + tracks.size());
        }
        // Becomes true once any request is queued, and decides the flag's final value.
        boolean moved = false;

        final List<OutputFiles> outputFilesList = new ArrayList<>();

        for (TrackEntity t : tracks) {

            // Tracks without a URL are skipped and do not affect the flag.
            String key = t.getUrl();

            if (StringUtils.isBlankOrNull(key)) {
                continue;
            }

            final String name = ImageLoaderHelper.hexHash(key);


            // An existing hashed .mp3 counts as already downloaded. Example: a URL whose hash is
            // abc is checked as abc.mp3, while the download itself goes to abc.tmp.
            final File f = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(),
                    name + ".mp3");

            if (!f.exists()) {

                if (LOG) {
                    Logger.debug(TAG, "Try download tracks file: " + f.getAbsolutePath());
                }

                File musicFile = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(),
                        name + ".tmp");


                List<NameValuePair> audioArguments = new ArrayList<NameValuePair>(2);
                audioArguments.add(new NameValuePair("url", key));
                audioArguments.add(new NameValuePair("api_key", JsonHttpClient.getInstance().getServerConfig().getApiKey()));
                audioArguments.add(new NameValuePair("media_type", String.valueOf(6)));


                String musicNameTmp = musicFile.getAbsolutePath();
                String musicShared = new File(YogaDirectory.MUSIC_TRACKS_SHARED.ensureDirectory(),
                        t.getName().getCurrentString() + ".mp3").getAbsolutePath();

                // The same .mp3 path as f, derived from the .tmp path.
                File file = new File(musicFile.getAbsolutePath().replace(".tmp", ".mp3"));


                if (!TextUtils.isEmpty(musicNameTmp) && !file.exists()) {

                    // The fifth argument gives MediaSource a path in MUSIC_TRACKS_SHARED named
                    // after the track's current name string.
                    MediaSource audioSource = new MediaSource(key, 6, musicNameTmp, audioArguments, musicShared);

                    DownloadRequest req =
                            new DownloadRequest(0, 0, 0, 0, 0, null, null, audioSource, new DownloadTask.DownloadCallback() {
                                @Override
                                public void onComplete(OutputFiles files, long practiceId, int step, List<Integer> integerList, long poseId, int camera) {
                                    outputFilesList.add(files);
                                    if (LOG) {
                                        if (files != null && files.audioFile != null)
                                            Logger.debug(TAG, "onDownloadCompleted Download tracks file: " + files.audioFile.getAbsolutePath());
                                    }
                                    // Each finished track sends DOWNLOAD_BOUGHT_TRACK, then
                                    // UPDATE_TRACKS.
                                    Bus.sendResult(new BusEvent("DOWNLOAD_BOUGHT_TRACK", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                    Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                }

                                @Override
                                public void onProgress(String path, long practiceId, int percent, boolean needNotify) {

                                }

                                @Override
                                public void onError(int status, long practiceId) {
                                    // A failed track sets the flag again so a later run tries once
                                    // more.
                                    systemPrefs.setNeedLoadBoughtTrack(true);

                                }
                            });

                    // UPDATE_TRACKS is sent as soon as the request is built, before it is queued.
                    Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));

                    DownloadManager.startAdditionalDownload(req);
                    moved = true;
                }


            }


        }

        // Example: if all three bought tracks already exist as .mp3, moved stays false and the
        // flag is cleared; a single missing track keeps it set.
        if (!moved) {
            if (LOG) {
                Logger.debug(TAG, "NeedDownloadBoughtTracks switch to false");
            }
            systemPrefs.setNeedLoadBoughtTrack(false);

        } else {
            systemPrefs.setNeedLoadBoughtTrack(true);
        }

    }

    /**
     * Sends a login request with the device's Android id as token, the stored user id (0 if none)
     * and the device name. The response's token value is written to update.json in BUNDLE_IMAGES.
     * If the request throws, nothing is written and the error is logged in debug builds.
     */
    @BusEvent.SubscribeOn(type = "LOAD_UPDATE_JSON")
    public void downloadJson(BusEvent event) {

        try {


            long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, 0L);

            String token = DeviceInfo.getAndroidId(YogaApplication.getAppContext());
            String deviceName = YogaApplication.getDeviceName();

           JsonHttpResult result = JsonHttpClient.getInstance().executeForJson(
                   new LoginApi.LoginRequest(token,
                            userId,
                            deviceName));

            String name = "update";

            File f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), name + ".json");

            ImageUtils.writeStringToFile(f, result.getTokenValue());

        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "Download update JSON error: " + e.getMessage());
            }
        }


    }

    /**
     * Saves server JSON for goal categories, goals, lessons and practices as files in
     * BUNDLE_IMAGES, in that order. A failure stops the sequence; files written before it remain.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_PREPOPULATE_GOALS")
    public void downloadPrepopulateGoals(BusEvent event) {
        try {

            JsonHttpResult jsonHttpResult =  JsonHttpClient.getInstance().executeForJson(new GoalCategoriesApi.CategoriesRequest());

            String name = "goal_categories";

            File f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), name + ".json");

            ImageUtils.writeStringToFile(f, jsonHttpResult.getTokenValue());

            /* Get goals */
            CategoryDao categoryDao = new CategoryDao();
            // Categories are read from the local database, not from the response just saved, so
            // the goal requests follow the categories stored locally.
            List<CategoryEntity> categories = categoryDao.getAll();

            String goalsJson = "";
            // Each category's goals response is appended as is, with no separator. For example,
            // two categories returning [a] and [b] give [a][b] in goal.json, and an empty category
            // list writes an empty string.
            for (CategoryEntity c : categories) {

                        JsonHttpResult goals = JsonHttpClient
                            .getInstance().executeForJson(new GoalsByCategoryApi.GoalsByCategoryRequest(c.getExternalId()));

                goalsJson += goals.getTokenValue();
            }

            f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), "goal.json");
            ImageUtils.writeStringToFile(f, goalsJson);

            /* Get lessons */
            JsonHttpResult lessons = JsonHttpClient.getInstance().executeForJson(new LessonsApi.LessonsRequest());

            // The lessons response is saved whole as lesson.json.
            f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), "lesson.json");
            ImageUtils.writeStringToFile(f, lessons.getTokenValue());

            /* Get practices */
            JsonHttpResult practices = JsonHttpClient.getInstance().executeForJson(new PracticesApi.PracticesRequest());

            // The practices response is saved last, as practice.json.
            f = new File(YogaDirectory.BUNDLE_IMAGES.ensureDirectory(), "practice.json");
            ImageUtils.writeStringToFile(f, practices.getTokenValue());

        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "Download JSON error: " + e.getMessage());
            }
        }
    }


}
