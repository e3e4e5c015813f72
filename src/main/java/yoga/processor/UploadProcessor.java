/*
 * Runs two background jobs driven by bus events: sending the media attached to queued outgoing
 * forum messages, and publishing a locally built practice. On UPLOAD_FILE each stored
 * UploadFileEntity is dispatched by type. For image and video messages the file is compressed and
 * sent with MultipartUploader, and the returned token is written onto the MessageEntity. The
 * upload entry is then deleted and MessageBus.sendPendingMessage is fired. Progress and failure
 * are recorded as numeric status values on the message. On UPLOAD_PRACTICE the practice's pose ids
 * are posted to the server, and the returned id is stored as its external id and reported back in
 * an UPLOAD_PRACTICE result event.
 */
package yoga.processor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvanix.entity.forum.MediaObjectTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.MultipartUploader;
import com.renvanix.http.practice.PracticeUpdateApi;
import com.renvanix.http.error.JsonParseException;
import com.renvanix.http.error.TransportException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.database.query.MessageDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.UploadFileDao;
import yoga.data.model.common.UploadFileEntity;
import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.mapping.message.ImageMessageEntity;
import yoga.data.model.forum.mapping.message.VideoMessageEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.util.ImageUtils;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.TaskScheduler;
import yoga.util.bus.MessageBus;
import yoga.video.VideoCompressor;
import yoga.video.VideoEditedInfo;
import yoga.video.VideoTranscoder;

public class UploadProcessor extends HandleProcessor {

    private static final String TAG = UploadProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * These strings are passed to MultipartUploader both as the upload kind and as the name of the
     * file part.
     */
    public static final String IMAGE = "image";
    public static final String SMALL_IMAGE = "small_image";
    public static final String VIDEO = "video";

    private final UploadFileDao mUploadFileQueryHelper = new UploadFileDao();
    private final MessageDao mMessageQueryHelper = new MessageDao();
    private final PracticePoseDao mPracticePosesQueryHelper = new PracticePoseDao();
    private final PracticeDao mPracticeQueryHelper = new PracticeDao();
    private final PoseDao mPoseQueryHelper = new PoseDao();

    /**
     * Source paths checked in onUploadFilePending; an entry whose sourcePath is listed here is not
     * dispatched.
     */
    private List<String> uploadingMessages = new ArrayList<String>();

    @SuppressWarnings("unused")
    @BusEvent.SubscribeOn(type = "UPLOAD_FILE")
    public void onUploadFilePending(BusEvent busEvent) {
        List<UploadFileEntity> entities = mUploadFileQueryHelper.getAll();
        for (UploadFileEntity entry : entities) {
            if (!uploadingMessages.contains(entry.sourcePath)) {
                if (LOG) {
                    Logger.debug(TAG, "uploadingMessages not contains entry.sourcePath:" + entry.sourcePath);
                }
                onUploadRequest(entry);
                if (LOG) {
                    Logger.debug(TAG, "size:" + uploadingMessages.size());
                }
            }
        }
    }

    /**
     * Routes one entry by its type. Any exception from the handlers, such as a failed cast of the
     * message row or a JSONException from the video path, is logged and swallowed, so one bad
     * entry does not stop the loop in onUploadFilePending. Types not listed in the switch leave
     * the entry untouched.
     */
    public void onUploadRequest(UploadFileEntity entry) {
        if (LOG) {
            Logger.debug(TAG, "onUploadRequest started");
        }
        try {
            if (LOG) {
                Logger.debug(TAG, "upload file entity id = " + entry.getId());
            }
            switch (entry.type) {
                case OUTGOING_MESSAGE_IMAGE:
                    if (LOG) {
                        Logger.debug(TAG, "onUploadRequest started image message pending");
                    }
                    pendingImageMessage(entry);
                    break;
                case OUTGOING_MESSAGE_VIDEO:
                    if (LOG) {
                        Logger.debug(TAG, "onUploadRequest started video message pending");
                    }
                    pendingVideoMessage(entry);
                    break;
                case UNKNOWN:
                    // An UNKNOWN entry cannot be handled, so it is dropped under the same lock the
                    // video path uses for its deletes.
                    synchronized (UploadLocks.uploadFileLock) {
                        mUploadFileQueryHelper.delete(entry);
                    }
                    break;
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "onUploadRequest: cannot upload", e);
            }
        }
    }

    /**
     * Looks up the message row by entry.pendingId, then either expires it, drops a non-matching
     * entry, or uploads a large and a small JPEG of its picture and stores both tokens on the
     * message.
     */
    private void pendingImageMessage(UploadFileEntity entry) {
        if (LOG) {
            Logger.debug(TAG, "pending upload. id = " + entry.getId() + ", pendingId = " + entry.pendingId);
        }
        final ImageMessageEntity messageEntity = (ImageMessageEntity) mMessageQueryHelper.getById(entry.pendingId);

        // Expiry check: a message posted more than 600 seconds (600000 ms) ago is marked -1, pose
        // listeners are notified and the entry is removed. For example, a postDate 700000 ms in
        // the past gives 700000 > 600000. A message already at -1 falls through to the upload
        // branch instead.
        if ((System.currentTimeMillis() - messageEntity.getPostDate()) > TimeUnit.SECONDS.toMillis(600L) && messageEntity.getStatus() != -1) {
            mMessageQueryHelper.updateStatus(messageEntity.getId(), -1);
            MessageBus.postPosePostsResult(mPoseQueryHelper.getIdByExternalId(messageEntity.getEntityId()));
            mUploadFileQueryHelper.delete(entry);
        } else {

            if (LOG) {
                Logger.debug(TAG, "pending image message. Message id = " + messageEntity.getId() + ", mediaId = " + messageEntity.getMediaToken());
            }
            final int mediaType = messageEntity.getMediaType();
            // Only media type 101 is handled here; for any other type the entry is removed and
            // nothing is uploaded.
            if (mediaType != 101) {
                mUploadFileQueryHelper.delete(entry);
            } else if (TextUtils.isEmpty(entry.getMediaToken())) {
                MediaObjectTransportEntity imageEntity = null;
                MediaObjectTransportEntity smallImageEntity = null;
                try {

                    // update message status to processing and fail
                    // eventually if errors occur
                    updateMessageStatus(messageEntity, 4);

                    // Both copies are written under PREDEFINED_ROOT with the current time in
                    // milliseconds as the file name. The large one is compressed with 1024 and 768
                    // as its size arguments, and the small one with 240 and 180.
                    final File sentTempLargeImageFile = new File(YogaDirectory.PREDEFINED_ROOT.ensureDirectory(), Calendar.getInstance().getTimeInMillis() + ".jpeg");
                    final String compressedWidePath = ImageUtils.compressAndSaveImage(messageEntity.getImagePath(), sentTempLargeImageFile.getAbsolutePath(), 1024, 768, Bitmap.CompressFormat.JPEG);

                    final File sentTempSmallImageFile = new File(YogaDirectory.PREDEFINED_ROOT.ensureDirectory(), Calendar.getInstance().getTimeInMillis() + ".jpeg");
                    final String compressedPath = ImageUtils.compressAndSaveImage(messageEntity.getImagePath(), sentTempSmallImageFile.getAbsolutePath(), 240, 180, Bitmap.CompressFormat.JPEG);
                    if (LOG) {
                        Logger.debug(TAG, "pending image message smallImagePath: " + compressedPath);
                    }
                    // The small image is optional: if its compression gives an empty path, only
                    // the large image is sent and smallImageEntity stays null, which the check
                    // after the try handles.
                    if (!TextUtils.isEmpty(compressedPath)) {
                        // The small image is sent under the message UUID plus one and the large
                        // image under the UUID itself, so the two uploads carry different ids.
                        smallImageEntity = uploadSmallImage(compressedPath, messageEntity.getUUID() + 1);
                    }

                    imageEntity = uploadImage(compressedWidePath, messageEntity.getUUID());
                } catch (FileNotFoundException e) {
                    if (LOG) {
                        Logger.error(TAG, "pendingImageMessage: " + e.getMessage(), e);
                    }
                    // cannot notify somehow
                    mUploadFileQueryHelper.delete(entry);

                    // notify we have failed
                    updateMessageStatus(messageEntity, -1);
                    return;
                } catch (IllegalArgumentException e) {
                    if (LOG) {
                        Logger.error(TAG, "pendingImageMessage: " + e.getMessage(), e);
                    }
                    // cannot notify somehow
                    mUploadFileQueryHelper.delete(entry);

                    // notify we have failed
                    updateMessageStatus(messageEntity, -1);
                    return;
                } catch (JsonParseException e) {
                    if (LOG) {
                        Logger.error(TAG, "pendingImageMessage: " + e.getMessage(), e);
                    }
                    // notify we are paused, check later
                    updateMessageStatus(messageEntity, 5);
                    TaskScheduler.scheduleUpload(600);

                    return;
                } catch (Exception e) {
                    if (LOG) {
                        Logger.error(TAG, "pendingImageMessage: " + e.getMessage(), e);
                    }
                    // cannot recover, mark the message as failed
                    updateMessageStatus(messageEntity, -1);
                    return;
                }

                if (LOG) {
                    Logger.debug(TAG, "image uploaded. MediaToken = " + imageEntity.token);
                }
                // Reached only when uploadImage returned normally, so imageEntity is set here,
                // whereas the small token is optional.
                messageEntity.setMediaToken(imageEntity.token);
                if (smallImageEntity != null) {
                    if (LOG) {
                        Logger.debug(TAG, "image uploaded. SmallMediaToken = " + smallImageEntity.token);
                    }
                    messageEntity.setMediaSmallToken(smallImageEntity.token);
                }
                // The message is saved with status 0 and its tokens before the entry is deleted,
                // so a failure between the two writes leaves the entry in place rather than losing
                // the token.
                messageEntity.setStatus(0);
                mMessageQueryHelper.update(messageEntity);

                mUploadFileQueryHelper.delete(entry);

                if (LOG) {
                    Logger.debug(TAG, "image message updated. Sending event to pending message");
                }
                // Fired only after both database writes, so listeners see the message with its
                // tokens already stored.
                MessageBus.sendPendingMessage();

            } else if (LOG) {
                Logger.debug(TAG, "sendImageRequest sendMessageRequest: message inserted " + messageEntity);
            }
        }
    }

    /**
     * JSONException comes from parsing the upload response in uploadFile and is caught by
     * onUploadRequest.
     */
    private void pendingVideoMessage(UploadFileEntity entry) throws JSONException {
        final VideoMessageEntity messageEntity = (VideoMessageEntity) mMessageQueryHelper.getById(entry.pendingId);

        // Status 4 is written before the media type is checked, so even a row that is then dropped
        // gets this status.
        updateMessageStatus(messageEntity, 4);

        if (LOG) {
            Logger.debug(TAG, "pending video message. Message id = " + messageEntity.getId());
        }
        final int mediaType = messageEntity.getMediaType();

        // Only media type 2 is uploaded; any other type loses its entry under uploadFileLock.
        if (mediaType != 2) {
            synchronized (UploadLocks.uploadFileLock) {
                mUploadFileQueryHelper.delete(entry);
            }
        } else if (TextUtils.isEmpty(entry.getMediaToken())) {
            final VideoCompressor videoCompressor = new VideoCompressor();
            // VideoCompressor derives the compressed file's path in VIDEO_MESSAGE_SENT from the
            // source path, so repeated calls for the same message resolve to the same file.
            final File destinationVideo = videoCompressor.getOutputFile(YogaDirectory.VIDEO_MESSAGE_SENT.ensureDirectory(), new File(messageEntity.getPath()));
            MediaObjectTransportEntity videoEntity = null;
            try {
                // An existing compressed file is reused and transcoding is skipped, so a retry
                // after a failed upload does not encode the video again.
                if (!destinationVideo.exists()) {
                    final VideoTranscoder videoTranscoder = VideoTranscoder.getInstance();
                    final VideoEditedInfo videoEditedInfo = videoCompressor.prepareEditedInfo(new File(messageEntity.getPath()), destinationVideo);
                    // A null edit description means the source could not be prepared for
                    // compression; the partial output is deleted and the message is marked -1.
                    if (videoEditedInfo == null) {
                        if (LOG) {
                            Logger.error(TAG, "Decline compressing video, error format video file");
                        }
                        ImageUtils.deleteFile(destinationVideo);
                        updateMessageStatus(messageEntity, -1);
                        return;
                    }
                    if (LOG) {
                        Logger.debug(TAG, "videoEditedInfo: " + videoEditedInfo.toString());
                    }
                    // A failed conversion is handled like an unreadable source: the output is
                    // deleted and the message is marked -1.
                    if (!videoTranscoder.convertVideo(videoEditedInfo)) {
                        if (LOG) {
                            Logger.debug(TAG, "Error sending video, file is not compressed");
                        }
                        ImageUtils.deleteFile(destinationVideo);
                        updateMessageStatus(messageEntity, -1);
                        return;
                    }
                }

                // uploadFile sends up to three times and returns null when every send fails, which
                // the check below turns into status -1.
                videoEntity = uploadVideo(destinationVideo.getAbsolutePath(), messageEntity.getUUID());

                // check if we have any result
                if (videoEntity == null) {
                    updateMessageStatus(messageEntity, -1);
                    return;
                }
            } catch (IOException e) {
                if (LOG) {
                    Logger.error(TAG, "Error upload", e);
                }
                updateMessageStatus(messageEntity, -1);
                return;
            } catch (JsonParseException e) {
                if (LOG) {
                    Logger.error(TAG, "Error upload", e);
                }
                updateMessageStatus(messageEntity, -1);
                return;
            }
            if (LOG) {
                Logger.debug(TAG, "Video file uploaded. MediaId = " + videoEntity.token);
            }
            // The compressed file is renamed to the returned token only when one came back; the
            // token is stored on the message either way.
            if (!TextUtils.isEmpty(videoEntity.token)) {
                File videoFileWithMediaId = new File(YogaDirectory.VIDEO_MESSAGE_SENT.ensureDirectory(), videoEntity.token);
                destinationVideo.renameTo(videoFileWithMediaId);
                if (LOG) {
                    Logger.debug(TAG, "Compressed cache video file size: " + String.valueOf(videoFileWithMediaId.length() / 1024 / 1024) + " MB");
                    Logger.debug(TAG, "Compressed cache video file path: " + videoFileWithMediaId.getAbsolutePath());
                }
            }

            messageEntity.setToken(videoEntity.token);
            messageEntity.setStatus(0);
            // Both writes take the shared locks from UploadLocks, so other writers of messages and
            // upload entries do not interleave with them.
            synchronized (UploadLocks.messageLock) {
                mMessageQueryHelper.update(messageEntity);
            }
            synchronized (UploadLocks.uploadFileLock) {
                mUploadFileQueryHelper.delete(entry);
            }
            if (LOG) {
                Logger.debug(TAG, "video message updated. Sending event to pending message");
            }
            MessageBus.sendPendingMessage();

        } else if (LOG) {
            Logger.debug(TAG, "sendVideoRequest sendMessageRequest: message inserted " + messageEntity);
        }

    }

    /**
     * Checks the network before building the uploader, after adding the file and after a failed
     * send. Failures map to exceptions: no network or a failed send with the file present gives
     * JsonParseException, a failed send with the file gone gives FileNotFoundException. On success
     * the response body is parsed, and a malformed body throws JSONException.
     */
    private static MediaObjectTransportEntity uploadImage(final String filePath, long uuid) throws JsonParseException, FileNotFoundException, JSONException {
        if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
            // network state changed!
            throw new JsonParseException();
        }

        final MultipartUploader uploader = new MultipartUploader(IMAGE, uuid,
                JsonHttpClient.getInstance().getServerConfig().getApiKey(), JsonHttpClient.getInstance().getServerConfig().getUserId());
        if (LOG) {
            Logger.debug(TAG, "uploadImage: imagePath=" + filePath);
        }
        uploader.addFile(IMAGE, filePath);

        if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
            throw new JsonParseException();
        }

        // A failed send with the network up and the file still present is also reported as
        // JsonParseException, so the caller pauses and checks later.
        if (!uploader.send()) {
            if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
                throw new JsonParseException();
            }
            final File file = new File(filePath);
            if (!file.exists()) {
                throw new FileNotFoundException("Cannot upload image");
            }
            throw new JsonParseException();
        }
        if (LOG) {
            Logger.debug(TAG, "uploadImage: success response=" + uploader.getResponse());
        }

        final JSONObject jsonObject = new JSONObject(uploader.getResponse());
        return new MediaObjectTransportEntity(jsonObject);

    }

    /**
     * Same checks and exception mapping as uploadImage, with SMALL_IMAGE as both the upload kind
     * and the file part name.
     */
    private static MediaObjectTransportEntity uploadSmallImage(final String filePath, long uuid) throws JsonParseException, FileNotFoundException, JSONException {
        if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
            // network state changed!
            throw new JsonParseException();
        }

        final MultipartUploader uploader = new MultipartUploader(SMALL_IMAGE, uuid,
                JsonHttpClient.getInstance().getServerConfig().getApiKey(), JsonHttpClient.getInstance().getServerConfig().getUserId());
        if (LOG) {
            Logger.debug(TAG, "uploadSmallImage: imagePath=" + filePath);
        }
        uploader.addFile(SMALL_IMAGE, filePath);

        if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
            throw new JsonParseException();
        }

        if (!uploader.send()) {
            if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
                throw new JsonParseException();
            }
            final File file = new File(filePath);
            if (!file.exists()) {
                throw new FileNotFoundException("Cannot upload image");
            }
            throw new JsonParseException();
        }
        if (LOG) {
            Logger.debug(TAG, "uploadSmallImage: success response=" + uploader.getResponse());
        }

        final JSONObject jsonObject = new JSONObject(uploader.getResponse());
        return new MediaObjectTransportEntity(jsonObject);

    }

    /**
     * Performs no network check of its own; uploadFile makes it once before the first send.
     */
    private static MediaObjectTransportEntity uploadVideo(final String videoFile, long uuid) throws JsonParseException, JSONException {
        final MultipartUploader uploader = new MultipartUploader(VIDEO, uuid, JsonHttpClient.getInstance().getServerConfig()
                .getApiKey(), JsonHttpClient.getInstance().getServerConfig()
                .getUserId());
        if (LOG) {
            Logger.debug(TAG, "uploadVideo: videoPath=");
        }
        uploader.addFile(VIDEO, videoFile);
        return uploadFile(uploader);
    }

    /**
     * Checks the network once, then sends up to three times on the same uploader and parses the
     * first successful response. For example, fail, fail, succeed returns the third response,
     * while three failures return null without an exception.
     */
    private static MediaObjectTransportEntity uploadFile(MultipartUploader uploader) throws JsonParseException, JSONException {
        if (!(NetworkUtils.isNetworkConnected(YogaApplication.getAppContext()))) {
            throw new JsonParseException();
        }

        // up to three attempts before giving up
        for (int i = 0; i < 3; i++) {
            if (!uploader.send()) {
                if (LOG) {
                    Logger.debug(TAG, "Cannot upload file, try_count:" + i + ", response:" + uploader.getResponse());
                }
            } else {
                if (LOG) {
                    Logger.debug(TAG, "upload file success response=" + uploader.getResponse());
                }

                final JSONObject jsonObject = new JSONObject(uploader.getResponse());
                return new MediaObjectTransportEntity(jsonObject);
            }
        }
        if (LOG) {
            Logger.debug(TAG, "Cannot upload video");
        }
        return null;
    }

    /**
     * Sets the status on the in-memory entity and writes the whole row, so any other fields
     * changed on messageEntity are saved too.
     */
    private void updateMessageStatus(MessageEntity messageEntity, int status) {
        messageEntity.setStatus(status);
        mMessageQueryHelper.update(messageEntity);
    }

    /**
     * Handling upload yoga practice results to server.
     *
     * @param busEvent Bus Event.
     */
    @BusEvent.SubscribeOn(type = "UPLOAD_PRACTICE")
    public void onUploadPractice(BusEvent busEvent) {
        // Both values come from the event's input bundle; view_id is only echoed back in the
        // result so the sender can match it.
        final long practiceId = busEvent.bundleInput.getLong("practice_id");
        final int viewId = busEvent.bundleInput.getInt("view_id");

        final long[] posesId = mPracticePosesQueryHelper.listPoseIdsByPracticeId(practiceId);
        final PracticeEntity practice = mPracticeQueryHelper.getById(practiceId);
        if (practice == null) {
            if (LOG) {
                Logger.error(TAG, "Can't find practice with id " + practiceId);
            }
            return;
        }
        // A positive external id means the practice was already published, so success is reported
        // with that id and no request is made.
        if (practice.getExternalId() > 0) {
            if (LOG) {
                Logger.debug(TAG, "External practice id already add " + practice.getExternalId());
            }
            Bundle result = new Bundle();
            result.putLong("practice_external_id", practice.getExternalId());
            result.putInt("view_id", viewId);
            Bus.sendResult(new BusEvent("UPLOAD_PRACTICE", result, BusEvent.RESPONSE_SUCCESS));
            return;
        }
        JSONObject jsonRequest = new JSONObject();
        JSONArray ids = new JSONArray();

        try {
            // Builds the ids array in the stored pose order from each pose's external id. For
            // example, pose rows 7 and 9 with external ids 31 and 42 give
            // {"ids":[{"id":31},{"id":42}]}.
            for (int i = 0; posesId.length > i; i++) {
                final PoseEntity poseEntity = mPoseQueryHelper.getById(posesId[i]);
                if (poseEntity == null) {
                    return;
                }
                JSONObject poseIdObject = new JSONObject();
                poseIdObject.put("id", poseEntity.getExternalId());
                ids.put(i, poseIdObject);
            }

            jsonRequest.put("ids", ids);

            // The request is built from the practice's current name string and the ids object,
            // with 4 as its first argument.
            final PracticeUpdateApi.PracticeUpdateRequest practiceRequest = new PracticeUpdateApi.PracticeUpdateRequest(4, practice.getName().getCurrentString(), jsonRequest);
            if (false) throw (TransportException) null;
            final PracticeUpdateApi.SharePracticeResponse result = JsonHttpClient.getInstance().checkHttpStatus(practiceRequest);

            if (LOG) {
                Logger.debug(TAG, "onUploadPractice result of upload");
            }
            // Storing the returned item id makes the next call for this practice take the early
            // success path above.
            mPracticeQueryHelper.updateExternalId(practiceId, result.sharePractice.itemId);
            Bundle bundle = new Bundle();
            bundle.putLong("practice_external_id", result.sharePractice.itemId);
            bundle.putInt("view_id", viewId);
            Bus.sendResult(new BusEvent("UPLOAD_PRACTICE", bundle, BusEvent.RESPONSE_SUCCESS));
        } catch (JSONException e) {
            if (LOG) {
                Logger.error(TAG, "onUploadPractice Error when create poseIds value for upload practice " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("UPLOAD_PRACTICE", new Bundle(), BusEvent.RESPONSE_FAILURE));
        } catch (TransportException e) {
            if (LOG) {
                Logger.error(TAG, "onUploadPractice Error when call request upload practice " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("UPLOAD_PRACTICE", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }

    }
}
