/*
 * Handles forum post work delivered as bus events: storing and sending text and image posts,
 * pulling pose timelines and filling gaps in them, loading like and comment data, and applying
 * likes and dislikes. Each public method subscribes to one event type, reads its inputs from the
 * event bundle, and works through the shared static DAOs and the sync message manager. It reports
 * back with Bus.sendResult or MessageBus notifications. Sending has two stages: sendMessage and
 * sendImageRequest only store a message, and sendMessagePending later posts every pending message,
 * asking TaskScheduler for another run while the network is down or a send throws. Pose ids are
 * translated throughout between local ids and the external ids stored on messages, and a first
 * timeline load in getPosesPost goes on to request the gap and social-data loads through
 * MessageBus.
 */
package yoga.processor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvanix.entity.forum.MessageSocialTransportEntity;
import com.renvanix.entity.forum.MessageTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.post.RecentChildren.RecentChildrenRequest;
import com.renvanix.http.post.RecentChildren.RecentChildrenResult;
import com.renvanix.http.post.CreatePost.CreatePostRequest;
import com.renvanix.http.post.CreatePost.CreatePostResult;
import com.renvanix.http.post.LikePost.LikePostRequest;
import com.renvanix.http.post.LikePost.LikePostResult;
import com.renvanix.http.post.GetPosts.GetPostsRequest;
import com.renvanix.http.post.GetPosts.GetPostsResult;
import com.renvanix.http.post.RecentPosts.RecentPostsRequest;
import com.renvanix.http.post.RecentPosts.RecentPostsResult;
import com.renvanix.http.post.UnlikePost.UnlikePostRequest;
import com.renvanix.http.post.UnlikePost.UnlikePostResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.data.database.query.MessageDao;
import yoga.data.database.query.MessageItemDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.UploadFileDao;
import yoga.data.model.common.UploadFileEntity;
import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.mapping.message.ImageMessageEntity;
import yoga.data.model.forum.mapping.message.TextMessageEntity;
import yoga.data.model.forum.mapping.message.VideoMessageEntity;
import yoga.data.model.forum.readonly.MessageItemEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import app.prefs.SystemPrefs;
import yoga.processor.sync.MessageSaveResult;
import yoga.processor.sync.UserSyncProcessor;
import yoga.runtime.SessionState;
import yoga.runtime.Reaction;
import yoga.runtime.ReactionType;
import yoga.util.ChooseMediaHelper;
import yoga.util.ImageUtils;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.StringUtils;
import yoga.util.TaskScheduler;
import yoga.util.TimeFormatter;
import yoga.util.bus.MessageBus;

/**
 * The handlers keep no instance state of their own. Every DAO and manager is a static field shared
 * by all instances, and each handler is bound to its event type by its SubscribeOn annotation.
 */
public class MessageProcessor extends HandleProcessor {

    /**
     * Instance of message manager which handle all business logic before saving entity to local/remote
     * storage
     */
    private static final yoga.processor.sync.MessageProcessor mMessageManager = new yoga.processor.sync.MessageProcessor();

    /**
     * Instance of Message query helper that provide all dao operations with message entity
     */
    private static final MessageDao mMessageQueryHelper = new MessageDao();

    /**
     * Instance used to store information about each uploading files
     */
    private final static UploadFileDao mUploadFileQueryHelper = new UploadFileDao();

    /**
     * Orders posts by counter, lowest first
     */
    private static final Comparator<MessageItemEntity> BY_COUNTER = new Comparator<MessageItemEntity>() {
        @Override
        public int compare(MessageItemEntity lhs, MessageItemEntity rhs) {
            // The result is negative when lhs has the smaller counter, so sorting puts counters in
            // ascending order. For counters 7 and 3 the result is 4, and the item with 3 comes
            // first.
            return lhs.getCounter() - rhs.getCounter();
        }
    };

    /**
     * Instance used to access pose data from local storage
     * Because message entity store pose id as external id retrieved from server
     */
    private final static PoseDao mPoseQueryHelper = new PoseDao();

    /**
     * Instance of class which work with user
     */
    private static UserSyncProcessor mUserManager = new UserSyncProcessor();

    /**
     * Enable or disable verbose log
     */
    private final static boolean LOG = AppSettings.isDebugBuild;

    /**
     * Simple TAG for debug purposes
     */
    private final static String TAG = MessageProcessor.class.getSimpleName();

    /**
     * Send pending messages
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "SEND_MESSAGE_PENDING")
    public void sendMessagePending(BusEvent localEvent) {

        // This preference object is used only for the send-pending flag, which is set when a send
        // fails and cleared at the end when no message needed a retry.
        final SystemPrefs sharedPreferences = new SystemPrefs(getApplicationContext());

        // This becomes true when any message must be tried again, either because there is no
        // network or because its send threw. It decides between scheduling another run and
        // clearing the flag.
        boolean reScheduleTask = false;

        // Each message the DAO lists as pending ends in one of these outcomes: marked expired,
        // left for a later run, skipped, or sent.
        List<MessageEntity> pendingMessages = mMessageQueryHelper.listPending();
        if (LOG) {
            Logger.debug(TAG, "sendMessagePending count=" + pendingMessages.size());
        }
        for (MessageEntity message : pendingMessages) {

            if (LOG) {
                Logger.debug(TAG, "sendPendingMessages: start2 send with id=" + message.getId());
            }

            // A message more than 600 seconds past its post date is not sent. With a post date 700
            // 000 ms ago the difference exceeds 600 000 ms and the error branch runs, while a
            // message 30 seconds old is tried.
            if (System.currentTimeMillis() - message.getPostDate() > TimeUnit.SECONDS
                    .toMillis(600L)) {

                // Only the first expiry writes status -1 and notifies, so later runs over the same
                // expired message make no further writes or bus posts.
                if (message.getStatus() != -1) {

                    if (LOG) {
                        Logger.debug(TAG, "update message status to error with id=" + message.getId());
                    }

                    mMessageQueryHelper.updateStatus(message.getId(), -1);

                    // The message stores the pose's external id, so it is mapped back to the local
                    // pose id before the pose timeline is told to refresh.
                    MessageBus
                            .postPosePostsResult(
                                    mPoseQueryHelper.getIdByExternalId(message.getEntityId()));

                }
            } else {

                // Only the stored row is set to status 1. The message object keeps its old status,
                // and the error check below still reads that old value.
                if (message.getStatus() != 1) {
                    mMessageQueryHelper.updateStatus(message.getId(), 1);
                }

                // Without a connection nothing is sent for this message. It stays pending, and the
                // run ends by scheduling another send.
                if (!NetworkUtils.isNetworkConnected(YogaApplication.getAppContext())) {
                    reScheduleTask = true;
                } else {
                    try {

                        // Image and video messages in error state go back to the upload task
                        if ((message.getMediaType() == 101
                                || message.getMediaType() == 2)
                                && message.getStatus() == -1) {

                            // The file upload is requested again and the message is skipped for
                            // this run, so no create-post request goes out for it here.
                            MessageBus.uploadFile();

                            continue;

                        }

                        // These defaults describe a plain post with no media and no parent. Each
                        // supported media type below overwrites every one of them.
                        int type = 0;
                        String text = "";
                        String mediaToken = "";
                        String mediaSmallToken = "";
                        int isPrivate = 0;
                        long entityId = 0;
                        String parentToken = "";

                        // Media type 101 is cast to an image message and sent as request type 1
                        // with its image tokens. It is the only branch that sets isPrivate to 1.
                        if (message.getMediaType() == 101) {

                            ImageMessageEntity imageMessageEntity = (ImageMessageEntity) message;

                            type = 1;

                            text = imageMessageEntity.getText();
                            mediaToken = imageMessageEntity.getMediaToken();
                            mediaSmallToken = imageMessageEntity.getMediaSmallToken();
                            isPrivate = 1;
                            entityId = imageMessageEntity.getEntityId();
                            parentToken = "";

                        } else if (message.getMediaType() == 2) {

                            // Media type 2 is cast to a video message and sent as request type 2
                            // with isPrivate 0 and its video tokens.
                            VideoMessageEntity videoMessageEntity = (VideoMessageEntity) message;

                            type = 2;

                            text = videoMessageEntity.getText();
                            mediaToken = videoMessageEntity.getMediaToken();
                            mediaSmallToken = videoMessageEntity.getMediaSmallToken();
                            isPrivate = 0;
                            entityId = videoMessageEntity.getEntityId();
                            parentToken = "";

                        } else if (message.getMediaType() == 0) {

                            // Media type 0 is cast to a text message. It is the only kind whose
                            // parent token is sent, so a reply is attached to its thread.
                            TextMessageEntity textMessageEntity = (TextMessageEntity) message;

                            type = 0;

                            text = textMessageEntity.getText();
                            mediaToken = "";
                            mediaSmallToken = "";
                            isPrivate = 0;
                            entityId = textMessageEntity.getEntityId();
                            parentToken = textMessageEntity.getParentToken();
                        } else {

                            // TODO: Special to support new types of media content
                            if (LOG) {
                                Logger.error(TAG, "Unsupported content type for message!!!");
                            }

                            // Any other media type gets no request in this run and keeps the
                            // status written above.
                            continue;
                        }

                        if (LOG) {
                            Logger.debug(TAG, "Send message with media token " + mediaToken + ",\n " +
                                    "small media token " + mediaSmallToken);
                        }

                        // The request carries the local message's UUID and entity type alongside
                        // the content fields gathered above.
                        CreatePostRequest request = new CreatePostRequest
                                (entityId, type, message.getEntityType(),
                                        message.getUUID(),
                                        text, mediaToken, mediaSmallToken, parentToken, 0, isPrivate);

                        // The HTTP call runs synchronously on this handler's thread. Anything it
                        // throws goes to the catch block, which schedules a retry.
                        CreatePostResult result =
                                JsonHttpClient.getInstance().execute(request);

                        // This is the server's copy of the new post. Its token, counter and post
                        // date replace the local values below.
                        MessageTransportEntity messageTransportEntity = result.entity;

                        if (messageTransportEntity != null) {
                            if (LOG) {
                                Logger
                                        .debug(TAG, "sendPendingMessages: " + TimeFormatter
                                                .formatTimeOfDay
                                                        (getApplicationContext(),
                                                                messageTransportEntity.postDate) +
                                                ", "
                                                + result.toString());
                            }
                        }

                        // Status 2 is set on the object and written below, together with the
                        // server token, counter and post date, once the server has returned the
                        // created post.
                        message.setStatus(2);

                        mMessageQueryHelper
                                .updateMessage(message.getId(), messageTransportEntity.token,
                                        messageTransportEntity.counter, 2,
                                        messageTransportEntity.postDate);

                        // The local pose id is needed only for the media-post notification further
                        // down.
                        long poseId =
                                mPoseQueryHelper.getIdByExternalId(message.getEntityId());

                        if (message.getMediaType() == 0) {

                            // For a reply, the parent is looked up by token so that its stored
                            // child count can rise by one. A missing parent, or a parent that is
                            // not a text message, is left unchanged.
                            MessageEntity parentMessage = mMessageQueryHelper
                                    .getByToken(parentToken);

                            if (parentMessage != null && parentMessage
                                    .getMediaType() == 0) {
                                mMessageQueryHelper.updateChildCount(parentMessage.getId(), parentMessage.getChildrenCount() + 1);
                            }

                            // The thread keyed by the parent token is refreshed first. Then the
                            // sent message's new token and counter are published against its local
                            // id.
                            MessageBus.sendMessagesUpdated(parentToken);

                            MessageBus
                                    .sendMessageResult(message.getId(),
                                            messageTransportEntity.token,
                                            messageTransportEntity.counter);

                        } else {
                            // Image and video posts refresh the pose timeline instead of a thread.
                            MessageBus.postPosePostsResult(poseId);
                        }

                    } catch (Exception ex) {

                        // The pending flag stays set after the loop, because reScheduleTask is now
                        // true and the flag is cleared only when it is false.
                        sharedPreferences.setSendPending(true);

                        if (LOG) {
                            Logger.error(TAG, "sendMessagePending: " + ex.getMessage());
                        }

                        reScheduleTask = true;

                        // Each failed message posts its own SEND_MESSAGE failure, so one run can
                        // emit several.
                        Bus.sendResult(
                                new BusEvent("SEND_MESSAGE", new Bundle(), BusEvent.RESPONSE_FAILURE));

                    }
                }
            }
        }

        // One scheduling call covers every message that needs a retry. The flag is cleared only
        // when each message was expired, skipped or sent.
        if (reScheduleTask) {
            TaskScheduler.scheduleSend();
        } else {
            sharedPreferences.setSendPending(false);
        }

    }

    /**
     * Send message
     *
     * @param localEvent the local event that should contain parameters
     */
    @BusEvent.SubscribeOn(type = "SEND_MESSAGE")
    public void sendMessage(BusEvent localEvent) {
        try {

            if (LOG) {
                Logger.debug(TAG, "sendMessage");
            }

            // parent_token may be absent for a top-level post. The value is passed to the manager
            // as read and returned in the success bundle.
            String parentToken = localEvent.bundleInput.getString("parent_token");
            long poseId = localEvent.bundleInput.getLong("pose_id");
            String text = localEvent.bundleInput.getString("text");

            // The manager only stores the text message locally. Nothing reaches the server from
            // this handler.
            MessageSaveResult saveResult =
                    mMessageManager.createTextMessage(parentToken, poseId, text);

            // A null result and a result with saved set to false are both treated as failure.
            if (saveResult != null && saveResult.saved) {

                if (LOG) {
                    Logger.debug(TAG, "sendMessageRequest: message inserted " + saveResult.message);
                }

                // The thread refresh and the pending-send request come before the success result.
                // SEND_MESSAGE success therefore means the message was stored, and a later failure
                // in sendMessagePending posts a separate SEND_MESSAGE failure.
                MessageBus.sendMessagesUpdated(parentToken);

                MessageBus.sendPendingMessage();

                Bundle outputBundle = new Bundle();

                outputBundle.putString("parent_token", parentToken);

                Bus.sendResult(new BusEvent("SEND_MESSAGE", outputBundle, BusEvent.RESPONSE_SUCCESS));
            } else {
                if (LOG) {
                    Logger.debug(TAG, "sendMessageRequest: message wasn't inserted");
                }

                // The failure bundle is empty, unlike the success bundle, which carries
                // parent_token.
                Bundle outputBundle = new Bundle();

                Bus.sendResult(new BusEvent("SEND_MESSAGE", outputBundle, BusEvent.RESPONSE_FAILURE));
            }

        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "sendMessage: " + ex.getMessage());
            }

            // An exception from the bundle reads or the manager also ends as a failure result with
            // an empty bundle.
            Bus.sendResult(
                    new BusEvent("SEND_MESSAGE", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Send image message
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "MESSAGE_IMAGE_SEND_REQUEST", handlerType = BusEvent.HANDLER_RANDOM_THREAD)
    public void sendImageRequest(BusEvent localEvent) {

        // Both inputs are read before the try block. A null uri becomes an
        // IllegalArgumentException below, which is only logged.
        Uri selectedUri = localEvent.bundleInput.getParcelable("uri");
        long poseId = localEvent.bundleInput.getLong("pose_id");

        try {

            if (selectedUri == null) {
                throw new IllegalArgumentException("No image available");
            }

            // The file path is resolved before the rotation step, and this path is the one passed
            // to the new image message.
            String realPath = ImageUtils.getRealPathFromUri(YogaApplication.getAppContext(), selectedUri);

            if (LOG) {
                Logger.debug(TAG, "Try rotate if needed");
            }

            // Rotate the image if needed
            ImageUtils.rotateImageIfNeeded(getApplicationContext(), selectedUri);

            if (LOG) {
                Logger.debug(TAG, "Finish rotate if needed");
            }

            if (LOG) {
                Logger.debug(TAG, "sendImageMessageRequest: real path " + realPath);
            }

            // Width and height are both passed as 0.
            ChooseMediaHelper.ImageObject imageObject = new ChooseMediaHelper.ImageObject(realPath, 0, 0);

            MessageSaveResult saveResult = mMessageManager
                    .createImageMessage(poseId, imageObject);

            if (saveResult != null && saveResult.saved) {

                // The pose timeline is refreshed as soon as the message row exists, before its
                // file is queued for upload.
                MessageBus.postPosePostsResult(poseId);

                // The upload record keeps the original content uri, not the resolved path. It
                // links to the new message by its local id and takes an empty string as its last
                // argument.
                UploadFileEntity uploadFileEntity = new UploadFileEntity(selectedUri.toString(),
                        UploadFileEntity.Type.OUTGOING_MESSAGE_IMAGE, saveResult.message.getId(),
                        "");

                // The insert runs under the shared upload lock, the same UploadLocks object other
                // upload-table writers can hold.
                synchronized (UploadLocks.uploadFileLock) {
                    mUploadFileQueryHelper.insert(uploadFileEntity);
                }

                if (LOG) {
                    Logger
                            .debug(TAG, "sendImageMessageRequest: uploadFile inserted " + uploadFileEntity.pendingId);
                }

                // Start the upload if the upload file was stored
                if (uploadFileEntity.getId() > 0) {
                    MessageBus.uploadFile();
                } else {
                    // Save status as error
                    saveResult.message.setStatus(-1);

                    // The message is rewritten with status -1 under the message lock. Its row then
                    // shows a failed entry instead of one waiting for an upload that was never
                    // queued.
                    synchronized (UploadLocks.messageLock) {
                        mMessageQueryHelper.update(saveResult.message);
                    }
                }
            }

        } catch (final Exception ex) {
            // No bus result is sent on failure. The caller sees only the timeline refresh, and
            // only when the save succeeded.
            if (LOG) {
                Logger.error(TAG, "sendImageMessageRequest: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Send video message
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "MESSAGE_VIDEO_SEND_REQUEST", handlerType = BusEvent.HANDLER_RANDOM_THREAD)
    public void sendVideoRequest(BusEvent localEvent) {
        // TODO: Need implement send video functionality
    }

    /**
     * Update path of media where it is expected to be
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "UPDATE_FILE_PATH")
    public void updatePath(BusEvent localEvent) {

        // An absent message_id reads as 0 from the bundle. The path is stored through updateData2
        // without further checks.
        long messageId = localEvent.bundleInput.getLong("message_id");
        String realPath = localEvent.bundleInput.getString("path");

        mMessageQueryHelper.updateData2(messageId, realPath);
    }

    /**
     * Clear forum table
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "CLEAR_FORUM")
    public void clearForum(BusEvent localEvent) {
    }

    /**
     * Get posts from server and save them to local database
     *
     * @param localEvent the local event that should contain parameters
     */
    @BusEvent.SubscribeOn(type = "GET_POSES_POSTS")
    public void getPosesPost(BusEvent localEvent) {

        // pose_id is the local id. The server requests below use the external id looked up next.
        long poseId = localEvent.bundleInput.getLong("pose_id");
        boolean loadMore = localEvent.bundleInput.getBoolean("load_more");

        PoseDao poseQueryHelper = new PoseDao();
        // This lookup runs outside the try block, so an exception from it leaves the handler
        // without any GET_POSES_POSTS result.
        long poseExternalId = poseQueryHelper.getExternalIdById(poseId);

        try {

            // Despite its name, this holds the lowest stored counter during a load-more and stays
            // 0 for a first load. It is sent as the request position.
            int maxCounter = 0;

            if (loadMore) {

                MessageItemDao messagesByPose = new MessageItemDao();

                List<MessageItemEntity> messages = messagesByPose
                        .listVisibleByEntity(poseExternalId);

                // With nothing stored there is no position to page back from, so a load-more
                // reports failure straight away.
                if (messages.size() == 0) {
                    Bundle outputBundle = new Bundle();

                    outputBundle.putLong("pose_external_id", poseExternalId);
                    outputBundle.putLong("pose_id", poseId);
                    outputBundle.putBoolean("load_more", loadMore);

                    Bus.sendResult(
                            new BusEvent("GET_POSES_POSTS", outputBundle, BusEvent.RESPONSE_FAILURE));
                    return;
                }

                // This messages need to be sorted
                Collections.sort(messages, BY_COUNTER);

                // After the ascending sort the first item has the smallest counter. For stored
                // counters 12, 9 and 15 the request position becomes 9.
                MessageItemEntity minCounterEntity = messages.get(0);

                maxCounter = minCounterEntity.getCounter();

                // Nothing to load before counter 0
                if (maxCounter == 0) {
                    Bundle outputBundle = new Bundle();

                    outputBundle.putLong("pose_external_id", poseExternalId);
                    outputBundle.putLong("pose_id", poseId);
                    outputBundle.putBoolean("load_more", loadMore);

                    Bus.sendResult(
                            new BusEvent("GET_POSES_POSTS", outputBundle, BusEvent.RESPONSE_FAILURE));
                    return;
                }
            }

            if (LOG) {
                Logger.debug(TAG, "getPosesPost poseId=" + poseExternalId + "  entityType=1 before=" +
                        maxCounter);
            }

            // The first request has its last argument false and an amount of 0, and its entities
            // are saved before the second request is made.
            GetPostsResult getPostsResult = JsonHttpClient.getInstance().execute(new GetPostsRequest
                    (1, poseExternalId, maxCounter, 0, false, false));

            if (LOG) {
                Logger.debug(TAG, "getPosesPost got messages = " + getPostsResult.entities.length);
            }

            MessageTransportEntity[] messageTransportEntities =
                    (MessageTransportEntity[]) getPostsResult.entities;

            mMessageManager.saveIncomingMessages(messageTransportEntities, true);

            // The same position is requested again with the last argument true, and those entities
            // are saved the same way.
            GetPostsResult getPostsResultPrivate = JsonHttpClient.getInstance().execute(new GetPostsRequest
                    (1, poseExternalId, maxCounter, 0, false, true));

            MessageTransportEntity[] messageTransportEntitiesPrivate =
                    (MessageTransportEntity[]) getPostsResultPrivate.entities;

            mMessageManager.saveIncomingMessages(messageTransportEntitiesPrivate, true);

            MessageDao messageQH = new MessageDao();

            // Every stored message is loaded here only to log the count.
            List<MessageEntity> messages = messageQH.listAll();

            if (LOG) {
                Logger.debug(TAG, "getPosesPost have into db = " + messages.size());
            }

            // Only a first load goes on to request gap filling and like and comment data. A
            // load-more skips both.
            if (!loadMore) {
                MessageBus.getNotExistPosePosts(poseId);
                MessageBus.getSocialPostsData(poseId);
            }

            // All three result bundles carry the same keys, so listeners can match a reply to its
            // pose and to the kind of load.
            Bundle outputBundle = new Bundle();

            outputBundle.putLong("pose_external_id", poseExternalId);
            outputBundle.putLong("pose_id", poseId);
            outputBundle.putBoolean("load_more", loadMore);

            Bus.sendResult(
                    new BusEvent("GET_POSES_POSTS", outputBundle, BusEvent.RESPONSE_SUCCESS));

        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "getPosesPost error: " + ex.getMessage());
            }

            Bundle outputBundle = new Bundle();

            outputBundle.putLong("pose_external_id", poseExternalId);
            outputBundle.putLong("pose_id", poseId);
            outputBundle.putBoolean("load_more", loadMore);

            Bus.sendResult(
                    new BusEvent("GET_POSES_POSTS", outputBundle, BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Synchronize most recent posts for current user and given pose for the server
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "GET_POSES_RESENT_POSTS")
    public void getPosesRecentPost(BusEvent localEvent) {

        // pose_id is the local id. This handler reports only through POST_UPDATED, and only when
        // posts arrive.
        long poseId = localEvent.bundleInput.getLong("pose_id");

        PoseDao poseQueryHelper = new PoseDao();
        long poseExternalId = poseQueryHelper.getExternalIdById(poseId);

        try {

            MessageItemDao messageQH = new MessageItemDao();

            List<MessageItemEntity> messages = messageQH.listVisibleByEntity(poseExternalId);

            // An empty timeline ends the handler without any bus result.
            if (messages.size() == 0) {
                if (LOG) {
                    Logger.debug(TAG, "getPosesRecentPost No posts items for poseId " + poseId);
                }
                return;
            }

            // The position comes from the first item in the order the DAO returns it. The list is
            // not sorted in this handler.
            int maxCounter = messages.get(0).getCounter();

            if (LOG) {
                Logger.debug(TAG, "getPosesRecentPost poseExternalId=" + poseExternalId +
                        " maxCounter=" + maxCounter + "  countOfPosts=" + messages.size());
            }

            // A counter of 0 also ends the handler without a result.
            if (maxCounter == 0) {

                if (LOG) {
                    Logger.debug(TAG, "getPosesRecentPost maxCounter " + maxCounter);
                }

                return;
            }

            // The counter is the request position and 5 is the last argument.
            RecentPostsRequest request = new RecentPostsRequest(1, poseExternalId, maxCounter, 5);

            RecentPostsResult result = JsonHttpClient.getInstance().execute(request);

            // POST_UPDATED is sent only when at least one post came back. An empty reply or an
            // exception sends nothing.
            if (result.entities.length > 0) {

                mMessageManager.saveIncomingMessages(result.entities, true);

                Bundle outputBundle = new Bundle();

                outputBundle.putLong("pose_external_id", poseExternalId);
                outputBundle.putLong("pose_id", poseId);

                // Send update post for current pose
                Bus.sendResult(
                        new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_SUCCESS));
            }

            if (LOG) {
                Logger
                        .debug(TAG, "getPosesRecentPost result count=" + result.entities.length + "  poseExternalId=" + poseExternalId);
            }
        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "getPosesRecentPost error: " + ex.getMessage());
            }
        }
    }

    /**
     * Load posts missing between the stored counters and save them to local database
     *
     * @param localEvent the local event that should contain parameters
     */
    @BusEvent.SubscribeOn(type = "GET_NOT_EXIST_POSES_POSTS")
    public void getExistPosesPost(BusEvent localEvent) {

        long poseId = localEvent.bundleInput.getLong("pose_id");

        // This is set once any gap has been loaded. It decides whether success is announced and
        // whether an error is reported at all.
        boolean needNotify = false;

        try {

            if (LOG) {
                Logger.debug(TAG, "getExistPosesPost poseId = " + poseId);
            }

            PoseDao poseQueryHelper = new PoseDao();
            // Unlike the other loaders, this lookup is inside the try block, so a failure here is
            // silent while needNotify is still false.
            long poseExternalId = poseQueryHelper.getExternalIdById(poseId);

            MessageItemDao messageQH = new MessageItemDao();

            List<MessageItemEntity> messages = messageQH.listVisibleByEntity(poseExternalId);

            // An empty timeline has nothing to compare, so the handler ends without a result.
            if (messages.size() == 0) {
                return;
            }

            // listVisibleByEntity returns the newest first, so it is sorted by counter
            Collections.sort(messages, BY_COUNTER);

            // After the sort, the first and last items bound the stored range. For counters 3, 4
            // and 9 that gives count 3, min 3 and max 9, and since 9 - 3 is not 2 the walk below
            // runs.
            int totalEntityCount = messages.size();
            int minCounter = messages.get(0).getCounter();
            int maxCounter = messages.get(totalEntityCount - 1).getCounter();

            if (LOG) {
                Logger.debug(TAG, "getExistPosesPost count=" + totalEntityCount + "  minCounter=" +
                        minCounter + "  maxCounter=" + maxCounter);
            }

            // No gaps when last - first == totalCount - 1
            if (maxCounter - minCounter == totalEntityCount - 1) {
                return;
            }

            // The walk starts at the smallest counter, so the first item is skipped as equal to
            // itself. With duplicates such as 3, 3, 4 the range check fails but no gap is found,
            // and no request or result follows.
            int previousCounter = minCounter;

            for (MessageItemEntity message : messages) {

                // Skip items with the same counter
                if (message.getCounter() == previousCounter) {
                    continue;
                }

                // No gap here
                if (message.getCounter() - previousCounter <= 1) {
                    // Consecutive counters move the walk forward without a request.
                    previousCounter = message.getCounter();
                    continue;
                }

                // Need to load the gap here
                int diff = message.getCounter() - previousCounter;

                if (LOG) {
                    Logger.debug(TAG, "getExistPosesPost diff=" + diff);
                }

                // A gap of at most 5 fits one request, with the counter above the gap as position
                // and the gap size as amount. For counters 4 then 9 that is position 9 with amount
                // 5.
                if (diff <= 5) {

                    if (LOG) {
                        Logger.debug(TAG, "getExistPosesPost start loading less pagination size...");
                    }

                    int startPosition = message.getCounter();

                    GetPostsResult result = JsonHttpClient.getInstance().execute(new GetPostsRequest(1,
                            poseExternalId,
                            startPosition, diff, false, false));

                    if (LOG) {
                        Logger
                                .debug(TAG, "getExistPosesPost loaded count=" + result.entities.length);
                    }

                    mMessageManager.saveIncomingMessages(
                            (MessageTransportEntity[]) result.entities,
                            true);

                    needNotify = true;
                } else {

                    // A larger gap is fetched in diff / 5 whole pages, moving the start position
                    // down by 5 after each page, then one request for the remainder. For example,
                    // diff 12 gives 2 requests of 5, starting at the current counter and then at
                    // counter - 5, and a last request of 2 at counter - 10.
                    int totalPage = diff / 5;

                    int startPosition = message.getCounter();

                    if (LOG) {
                        Logger.debug(TAG, "getExistPosesPost start loading more pagination size...");
                    }

                    for (int i = 0; i < totalPage; i++) {

                        GetPostsResult result = JsonHttpClient.getInstance()
                                .execute(new GetPostsRequest(1, poseExternalId, startPosition, 5,
                                        false, false));

                        mMessageManager.saveIncomingMessages(
                                (MessageTransportEntity[]) result.entities, true);

                        if (LOG) {
                            Logger.debug(TAG, "getExistPosesPost loaded count=" + result.entities
                                    .length);
                        }

                        // Each page moves the position 5 lower, so the next request covers the
                        // older part of the gap.
                        startPosition -= 5;
                    }

                    // Load the remainder that does not fill a whole page
                    if (diff > totalPage * 5) {
                        GetPostsResult result = JsonHttpClient.getInstance()
                                .execute(new GetPostsRequest(1, poseExternalId, startPosition,
                                        diff - totalPage * 5, false, false));

                        mMessageManager.saveIncomingMessages(
                                (MessageTransportEntity[]) result.entities, true);
                    }

                    needNotify = true;
                }

                // The walk continues from the upper end of the gap just handled.
                previousCounter = message.getCounter();
            }

            // Success is sent once, after all gaps are loaded, and only if at least one gap was
            // found.
            if (needNotify) {
                Bundle outputBundle = new Bundle();

                outputBundle.putLong("pose_id", poseId);
                outputBundle.putLong("pose_external_id", poseExternalId);

                // Update timeline
                Bus.sendResult(
                        new BusEvent("GET_NOT_EXIST_POSES_POSTS", outputBundle, BusEvent.RESPONSE_SUCCESS));
            }

        } catch (final Exception ex) {
            // The error is reported only when some posts were already loaded
            if (needNotify) {
                if (LOG) {
                    Logger.error(TAG, "getExistPosesPost error: " + ex.getMessage());
                }

                Bundle outputBundle = new Bundle();

                // Only pose_id goes into the failure bundle; pose_external_id is not added here.
                outputBundle.putLong("pose_id", poseId);

                // Update timeline
                Bus.sendResult(
                        new BusEvent("GET_NOT_EXIST_POSES_POSTS", outputBundle, BusEvent.RESPONSE_FAILURE));
            }
        }
    }

    /**
     * Load social info (likes, comments) and make save it
     * local database
     *
     * @param poseId target pose (external id)
     * @param before position of last loaded posts
     * @param amount post count that should be load from server
     */
    private void loadPoseSocialPosts(long poseId, int before, int amount) {

        Logger
                .debug(TAG, "loadPoseSocialPosts poseId = " + poseId + "  before=" + before + " " +
                        "amount=" + amount);

        // More than 5 posts are split into pages of 5 that step down from before, followed by one
        // request for the rest. Amount 12 with before 40 gives requests at 40 for 5, 35 for 5, and
        // 30 for 2.
        if (amount > 5) {

            int totalPagesCount = amount / 5;

            for (int i = 0; i < totalPagesCount; i++) {

                // Page i starts 5 * i below the given position, so the pages do not overlap.
                int currentBefore = before - i * 5;

                if (LOG) {
                    Logger
                            .debug(TAG, "loadPoseSocialPosts start loading: poseId = " + poseId +
                                    "  before=" + currentBefore + " amount=5");
                }

                // With the fifth argument true, the result entities are cast to social entities
                // and used only to update like and comment data.
                GetPostsResult result = JsonHttpClient.getInstance().execute(new GetPostsRequest(1,
                        poseId, currentBefore, 5, true, false));

                mMessageManager
                        .updateSocialInfo(
                                (MessageSocialTransportEntity[]) result.entities);
            }

            // Load the remainder that does not fill a whole page
            if (amount > totalPagesCount * 5) {

                int currentBefore = before - totalPagesCount * 5;
                int currentAmount = amount - totalPagesCount * 5;

                if (LOG) {
                    Logger
                            .debug(TAG, "loadPoseSocialPosts start loading last: poseId = " + poseId +
                                    "  before=" + currentBefore + " amount=" + currentAmount);
                }

                GetPostsResult result = JsonHttpClient.getInstance().execute(new GetPostsRequest(1,
                        poseId, currentBefore, currentAmount, true, false));

                mMessageManager
                        .updateSocialInfo(
                                (MessageSocialTransportEntity[]) result.entities);
            }
        } else {
            // An amount of 5 or less, including exactly 5, goes in a single request.
            if (LOG) {
                Logger
                        .debug(TAG, "loadPoseSocialPosts start loading: poseId = " + poseId +
                                "  before=" + before + " amount=" + amount);
            }

            GetPostsResult result = JsonHttpClient.getInstance().execute(new GetPostsRequest(1, poseId,
                    before, amount, true, false));

            mMessageManager
                    .updateSocialInfo((MessageSocialTransportEntity[]) result.entities);
        }
    }

    /**
     * Load social info (likes, comments) and make save it
     * local database
     * @param localEvent the local event that should contain the pose id
     */
    @BusEvent.SubscribeOn(type = "GET_SOCIAL_POSTS_DATA")
    public void getSocialPostsData(BusEvent localEvent) {

        long poseId = localEvent.bundleInput.getLong("pose_id");

        // Only the catch block sets this, so the failure result is sent after the try block has
        // ended.
        boolean haveError = false;

        PoseDao poseQueryHelper = new PoseDao();

        long poseExternalId = poseQueryHelper.getExternalIdById(poseId);

        try {

            MessageItemDao messageQH = new MessageItemDao();

            if (LOG) {
                Logger
                        .debug(TAG, "getSocialPostsData poseExtId = " + poseExternalId);
            }

            List<MessageItemEntity> messages = messageQH.listVisibleByEntity(poseExternalId);

            // An empty timeline sends no result at all, neither success nor failure.
            if (messages.size() != 0) {

                int totalEntityCount = messages.size();
                int minCounter = messages.get(0).getCounter();
                int maxCounter = messages.get(totalEntityCount - 1).getCounter();

                if (LOG) {
                    Logger
                            .debug(TAG, "getSocialPostsData count=" + totalEntityCount + "  " +
                                    "minCounter=" + minCounter + "  " +
                                    "maxCounter=" + maxCounter);
                }

                // The list is walked in DAO order without sorting. partitionCount starts at 1 to
                // count the first item, which the loop then skips because it equals
                // previousCounter.
                int previousCounter = messages.get(0).getCounter();
                int prevCounter = messages.get(0).getCounter();
                int partitionCount = 1;
                for (MessageItemEntity message : messages) {

                    // Skip items with the same counter
                    if (message.getCounter() == previousCounter) {
                        continue;
                    }

                    // Check diff between items
                    int diff = message.getCounter() - previousCounter;

                    // A jump of more than 1 closes the current run: the posts counted so far are
                    // requested with the counter after the jump as position, and counting restarts
                    // at 0. For counters 10, 11, 12, 20 the run of 3 is requested at position 20.
                    if (diff > 1) {

                        // Make partition request
                        if (LOG) {
                            Logger
                                    .debug(TAG, "getSocialPostsData make partition social request: " +
                                            "before=" + message.getCounter() + "  " +
                                            "cnt=" + partitionCount + "  " +
                                            "poseId=" + poseExternalId);
                        }

                        loadPoseSocialPosts(poseExternalId, message.getCounter(), partitionCount
                        );

                        if (LOG) {
                            Logger
                                    .debug(TAG, "getSocialPostsData   poseId=" + poseExternalId + "  " +
                                            "prevCounter=" + message.getCounter());
                        }

                        // prevCounter keeps the start of the newest run for the final request
                        // after the loop.
                        prevCounter = message.getCounter();

                        partitionCount = 0;

                    } else {
                        // Consecutive counters extend the current run.
                        partitionCount++;
                    }

                    previousCounter = message.getCounter();
                }

                // Continuing the example, if 21 follows 20 the final request uses position 20 and
                // amount 1.
                if (partitionCount > 0) {
                    // Last load request is full
                    if (LOG) {
                        Logger
                                .debug(TAG, "getSocialPostsData make full social request: before=" + prevCounter +
                                        "  cnt=" + partitionCount + "  " +
                                        "poseId=" + poseExternalId);
                    }

                    loadPoseSocialPosts(poseExternalId, prevCounter, partitionCount
                    );
                }

                // Success is sent after every partition request has returned without throwing.
                Bundle outputBundle = new Bundle();

                outputBundle.putLong("pose_external_id", poseExternalId);
                outputBundle.putLong("pose_id", poseId);

                // Update timeline
                Bus.sendResult(
                        new BusEvent("GET_SOCIAL_POSTS_DATA", outputBundle, BusEvent.RESPONSE_SUCCESS));
            }
        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "getSocialPostsData error: " + ex.getMessage());
            }

            haveError = true;
        }

        if (haveError) {

            Bundle outputBundle = new Bundle();

            outputBundle.putLong("pose_external_id", poseExternalId);
            outputBundle.putLong("pose_id", poseId);

            // Update timeline
            Bus.sendResult(
                    new BusEvent("GET_SOCIAL_POSTS_DATA", outputBundle, BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Load previous children based on their counter
     * If parentToken was passed and no error we need to send result for output token
     *
     * @param localEvent the local event that should contain parameters for current task
     */
    @BusEvent.SubscribeOn(type = "GET_FORUM_RECENT_MESSAGES")
    public void getForumRecentMessages(BusEvent localEvent) {

        // The parent token is read from the event's output bundle, not its input bundle.
        String parentToken = localEvent.bundleOutput.getString("parent_token");

        try {

            // A blank or missing token does nothing and sends no result.
            if (!StringUtils.isBlankOrNull(parentToken)) {

                if (LOG) {
                    Logger.debug(TAG, "getForumRecentMessages parentToken = " + parentToken);
                }

                // The number of locally stored children is sent as the position, with 10 as the
                // amount. For 23 stored replies the request starts at position 23.
                int maxCount = mMessageQueryHelper.countByParentToken(parentToken);

                if (LOG) {
                    Logger.debug(TAG, "getForumRecentMessages maxCount = " + maxCount);
                }

                RecentChildrenRequest request = new RecentChildrenRequest(parentToken, maxCount,
                        10, false);

                RecentChildrenResult result = JsonHttpClient.getInstance().execute(request);

                if (LOG) {
                    Logger.debug(TAG, "getForumRecentMessages received = " + result.entities
                            .length + " entities");
                }

                // Received children are saved under the parent token and the thread is refreshed.
                // An empty reply or an error leaves everything as it was.
                if (result.entities.length > 0) {
                    mMessageManager.saveIncomingMessagesWithToken(result.entities,
                            parentToken, true);

                    MessageBus.sendMessagesUpdated(parentToken);

                }
            }
        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "getForumRecentMessages error: " + ex.getMessage());
            }
        }
    }

    /**
     * Update user info
     *
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "UPDATE_INNER_USER_INFO")
    public void updateInnerUserInfo(BusEvent localEvent) {
        try {

            String userFacebookId = localEvent.bundleInput.getString("facebook_id");
            String userName = localEvent.bundleInput.getString("facebook_name");

            if (LOG) {
                Logger.debug(TAG, "updateInnerUserInfo");
            }

            // The id and name are passed exactly as read, so a missing key arrives as null. Errors
            // are only logged.
            mUserManager.saveUser(userFacebookId, userName);

        } catch (final Exception ex) {
            if (LOG) {
                Logger.error(TAG, "updateInnerUserInfo " + ex.getMessage());
            }
        }
    }

    /**
     * Make like for current post
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "LIKE_MESSAGE", handlerType = HandleProcessor.RANDOM)
    public void likeMessage(final BusEvent localEvent) {

        if (LOG) {
            Logger.debug(TAG, "likeMessage start");
        }

        final long postId = localEvent.bundleInput.getLong("post_id");

        try {
            // If the lookup yields null, the dereference below throws, and the catch path queues a
            // pending like.
            MessageEntity message = mMessageQueryHelper.getById(postId);

            Bundle outputBundle = new Bundle();

            outputBundle.putLong("post_id", postId);
            outputBundle.putLong("pose_external_id", message.getEntityId());

            long poseId =
                    mPoseQueryHelper.getIdByExternalId(message.getEntityId());

            outputBundle.putLong("pose_id", poseId);

            // The like is applied locally and announced before any server call. A message that is
            // already liked skips this step but is still sent to the server below.
            if (!message.isILiked()) {
                message.setILiked(true);
                message.setLikesCount(message.getLikesCount() + 1);

                mMessageQueryHelper.update(message);

                if (LOG) {
                    Logger.debug(TAG, "likeMessage update locally with id=" + poseId);
                }

                // Update timeline
                Bus.sendResult(
                        new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_SUCCESS));
            }

            // The user id and name come from the event first. If either is blank, both are
            // replaced from general preferences, which default to empty strings.
            String userFacebookId = localEvent.bundleInput.getString("facebook_id");
            String userName = localEvent.bundleInput.getString("facebook_name");

            // The id is tested with isBlankOrNull and the name with TextUtils.isEmpty, so a name
            // made only of spaces passes this check.
            if (StringUtils.isBlankOrNull(userFacebookId) || TextUtils.isEmpty(userName)) {
                userFacebookId =
                        PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, "");
                userName =
                        PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_NAME, "");
            }

            // Without an id and a name, no server call is made. The local like stays in place and
            // is queued as pending for a later reload.
            if (StringUtils.isBlankOrNull(userFacebookId) || TextUtils.isEmpty(userName)) {
                SessionState.getInstance().getStore().getReactions().addPendingLike(postId);

                return;
            }

            // The server is sent the message token, not the local id.
            LikePostResult result =
                    JsonHttpClient
                            .getInstance()
                            .execute(new LikePostRequest(message.getToken()));

            MessageTransportEntity entity = result.entity;

            // The server's like count replaces the local increment, so the stored count matches
            // the server after this write.
            message.setLikesCount(entity.likesCnt);

            mMessageQueryHelper.update(message);

            // The pending like is removed only after the server call and the local write have both
            // succeeded.
            SessionState.getInstance().getStore().getReactions().removePendingLike(postId);

            // Update timeline
            Bus.sendResult(
                    new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_SUCCESS));

            if (LOG) {
                Logger.debug(TAG, "likeMessage done");
            }
        } catch (Exception ex) {

            if (LOG) {
                Logger.error(TAG, "likeMessage error: " + ex.getMessage());
            }

            // Any failure queues the like for a retry and keeps the local change made above.
            SessionState.getInstance().getStore().getReactions().addPendingLike(postId);

            Bundle outputBundle = new Bundle();

            // The failure result carries post_id 0 instead of the real id.
            outputBundle.putLong("post_id", 0);

            // Update timeline
            Bus.sendResult(
                    new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Make dislike for current post
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "DISLIKE_MESSAGE", handlerType = HandleProcessor.RANDOM)
    public void dislikeMessage(final BusEvent localEvent) {

        if (LOG) {
            Logger.debug(TAG, "dislikeMessage start");
        }

        final long postId = localEvent.bundleInput.getLong("post_id");

        try {

            // A null lookup result throws on the next dereference, which queues a pending dislike
            // in the catch block.
            MessageEntity message = mMessageQueryHelper.getById(postId);

            Bundle outputBundle = new Bundle();

            outputBundle.putLong("post_id", postId);
            outputBundle.putLong("pose_external_id", message.getEntityId());

            long poseId =
                    mPoseQueryHelper.getIdByExternalId(message.getEntityId());

            outputBundle.putLong("pose_id", poseId);

            // The local unlike is applied only when the message is currently liked, lowering the
            // count by one. A message that is not liked still goes to the server below.
            if (message.isILiked()) {
                message.setILiked(false);
                message.setLikesCount(message.getLikesCount() - 1);

                mMessageQueryHelper.update(message);

                if (LOG) {
                    Logger.debug(TAG, "dislikeMessage update locally with id=" + poseId);
                }

                // Update timeline
                Bus.sendResult(
                        new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_SUCCESS));
            }

            String userFacebookId = localEvent.bundleInput.getString("facebook_id");
            String userName = localEvent.bundleInput.getString("facebook_name");

            // The same fallback as in likeMessage: both values come from general preferences when
            // either event value is blank.
            if (StringUtils.isBlankOrNull(userFacebookId) || TextUtils.isEmpty(userName)) {
                userFacebookId =
                        PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, "");
                userName =
                        PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_NAME, "");
            }

            // Missing credentials queue a pending dislike and keep the local change, without a
            // server call.
            if (StringUtils.isBlankOrNull(userFacebookId) || TextUtils.isEmpty(userName)) {
                SessionState.getInstance().getStore().getReactions().addPendingDislike(postId);

                return;
            }

            UnlikePostResult result =
                    JsonHttpClient
                            .getInstance()
                            .execute(new UnlikePostRequest(message.getToken()));

            MessageTransportEntity entity = result.entity;

            // The server's count overwrites the local decrement.
            message.setLikesCount(entity.likesCnt);

            mMessageQueryHelper.update(message);

            SessionState.getInstance().getStore().getReactions().removePendingDislike(postId);

            // Update timeline
            Bus.sendResult(
                    new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_SUCCESS));

            if (LOG) {
                Logger.debug(TAG, "dislikeMessage done");
            }
        } catch (Exception ex) {

            if (LOG) {
                Logger.error(TAG, "dislikeMessage error: " + ex.getMessage());
            }

            // A failure queues the dislike for a retry and answers with post_id 0.
            SessionState.getInstance().getStore().getReactions().addPendingDislike(postId);

            Bundle outputBundle = new Bundle();

            outputBundle.putLong("post_id", 0);

            // Update timeline
            Bus.sendResult(
                    new BusEvent("POST_UPDATED", outputBundle, BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Reload many like/dislike requests
     * @param localEvent the local event that should contain parameters if required
     */
    @BusEvent.SubscribeOn(type = "RELOAD_LIKE_DISLIKE_POSTS", handlerType = HandleProcessor.RANDOM)
    public void reloadLikesPosts(final BusEvent localEvent) {
        if (LOG) {
            Logger.debug(TAG, "reloadLikesPosts start");
        }
        try {

            // Each pending reaction is handed back through MessageBus by its trackId. The like and
            // dislike handlers remove it on success or queue it again on failure.
            for (Reaction reaction : SessionState.getInstance().getStore().getReactions().getPending()) {

                // A reaction of any other type is left in place untouched.
                if (reaction.type == ReactionType.LIKE) {
                    MessageBus.likeMessage(reaction.trackId);
                }

                if (reaction.type == ReactionType.DISLIKE) {
                    MessageBus.dislikeMessage(reaction.trackId);
                }
            }

        } catch (Exception ex) {
            if (LOG) {
                Logger.error(TAG, "reloadLikesPosts error: " + ex.getMessage());
            }
        }
    }
}
