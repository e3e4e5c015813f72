/*
 * Handles notification-driven bus events as a COMMON handler. For a course notification it finds
 * the goal by external id, fetches it from the server and saves it through `GoalProcessor` when
 * missing, then resets its opening count, activates and saves it, and posts UPDATE_GOALS. For a
 * pose/post notification it looks up the pose and the post by entity id and counter, fetching
 * posts from the server in up to two requests when the post is missing locally. It then replies
 * with `pose_id` and `post_id`.
 */
package yoga.processor;

import android.os.Bundle;

import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.goal.GoalApi;
import com.renvanix.http.post.GetPosts;
import com.renvanix.entity.forum.MessageTransportEntity;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.query.MessageItemDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.goal.GoalDao;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.gcm.notification.NotificationEntity;
import yoga.processor.sync.MessageProcessor;
import yoga.processor.goal.GoalProcessor;
import yoga.util.Logger;

/**
 * Bus subscriber for notification events; both handlers run their server requests synchronously in
 * the calling thread.
 */
public class NotificationProcessor extends HandleProcessor implements HandlerTyped {

    private static final boolean LOG = AppSettings.isDebugBuild;
    private static final String TAG = NotificationProcessor.class.getSimpleName();

    @Override
    public int getHandlerType() {
        return HandleProcessor.COMMON;
    }

    @BusEvent.SubscribeOn(type = "HANDLE_COURSE_NOTIFICATION")
    public void handleCourseNotification(BusEvent event) {
        try {
            NotificationEntity notificationEntity = event.bundleInput.getParcelable("notification_entity");
            if (LOG) Logger.debug(TAG, "handleCourseNotification notificationEntity=" + notificationEntity);

            //найти курс с таким внешним идентификатором, и если нужно его создать, или обновить данные
            GoalDao goalDao = new GoalDao();
            // The notification's id is used as the goal's external id.
            GoalEntity goalEntity = goalDao.findByExternalId(notificationEntity.getId());
            if (goalEntity == null) {
                GoalProcessor processor = new GoalProcessor();
                // The fetched goal is saved and then re-read by external id, so the activation
                // below works on the stored row. If it is still not found, no UPDATE_GOALS is
                // posted.
                GoalApi.GoalResult myResult = JsonHttpClient.getInstance().checkHttpStatus(new GoalApi.GoalRequest(notificationEntity.getId()));
                processor.saveGoal(myResult.goal, true, myResult.goal.categoryId);
                goalEntity = goalDao.findByExternalId(notificationEntity.getId());
            }

            if (goalEntity != null) {
                //выставляем ему статус в активное положение
                goalEntity.setCountOfOpening(0);
                if (!goalEntity.isActive())goalEntity.setActive(true);
                //сохраняем курс в базу данных
                goalDao.save(goalEntity);
                if (LOG) Logger.debug(TAG, "handleCourseNotification done");
                Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }

        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "handleCourseNotification error: " + e.getMessage());
        }
    }


    @BusEvent.SubscribeOn(type = "FIND_NOTIFICATION_POSE_POST")
    public void findNotificationPosePost(BusEvent event) {
        try {
            if (LOG) Logger.debug(TAG, "findNotificationPosePost start");
            NotificationEntity notificationEntity = event.bundleInput.getParcelable("notification_entity");
            // получить сначала позу из базы данных
            PoseDao poseDao = new PoseDao();
            PoseEntity poseEntity = poseDao.getByExternalId(notificationEntity.getId());
            // затем ищем пост по идентификатору сущности и счетчику
            MessageItemDao messageDao = new MessageItemDao();
            // The notification's product count is used as the post counter for the local lookup.
            MessageItemEntity messageItemEntity = messageDao.getByEntityAndCounter(notificationEntity.getId(), notificationEntity.getProductCount());

            if (LOG)
                Logger.debug(TAG, "findNotificationPosePost poseQueryHelper=" + poseDao + "  messageItemEntity=" + messageItemEntity);

            if (messageItemEntity == null) {
                //если в базе данных нету такой позы или поста, тогда получаем это с сервера, если оно там есть
                if (LOG)
                    Logger.debug(TAG, "findNotificationPosePost start load from server, counter=" + notificationEntity.getProductCount());
                //узнаем какие посты есть на сервере
                GetPosts.GetPostsResult myResult = JsonHttpClient.getInstance().checkHttpStatus(new GetPosts.GetPostsRequest(1,
                        notificationEntity.getId(),
                        (notificationEntity.getProductCount()+1), 1,
                        false, true));
                if (LOG)
                    Logger.debug(TAG, "findNotificationPosePost myResult size=" + ((myResult.entities != null) ? myResult.entities.length : 0));
                //закидываем в базу данных
                MessageProcessor processor = new MessageProcessor();
                // Fetched posts are stored via `MessageProcessor` before the local lookup is
                // repeated, so the answer always comes from the database.
                processor.saveIncomingMessages((MessageTransportEntity[]) myResult.entities, true);
                if (LOG)
                    Logger.debug(TAG, "findNotificationPosePost entityId==" + notificationEntity.getId() + "  counter=" + notificationEntity.getProductCount());
                messageItemEntity = messageDao.getByEntityAndCounter(notificationEntity.getId(),
                        notificationEntity.getProductCount());
                if (LOG)
                    Logger.debug(TAG, "findNotificationPosePost poseQueryHelper=" + poseDao + "  messageItemEntity=" + messageItemEntity);
                if (messageItemEntity == null) {
                    //сделать запрос на сервер чтобы получить новые данные по посту
                    GetPosts.GetPostsResult allResult = JsonHttpClient.getInstance().checkHttpStatus(new GetPosts.GetPostsRequest(1,
                            notificationEntity.getId(), (notificationEntity.getProductCount()+1), 1, false, false));
                    if (LOG)
                        Logger.debug(TAG, "findNotificationPosePost allResult size=" + ((allResult.entities != null) ? allResult.entities.length : 0));

                    processor.saveIncomingMessages((MessageTransportEntity[]) allResult.entities, true);

                    if (LOG)
                        Logger.debug(TAG, "findNotificationPosePost entityId==" + notificationEntity.getId() + "  counter=" + notificationEntity.getProductCount());
                    messageItemEntity = messageDao.getByEntityAndCounter(notificationEntity.getId(), notificationEntity.getProductCount());

                    if (LOG)
                        Logger.debug(TAG, "findNotificationPosePost poseQueryHelper=" + poseDao + "  messageItemEntity=" + messageItemEntity);

                }
            }
            // A null pose or post makes these `getId()` calls throw into the empty catch, so the
            // requester gets no FIND_NOTIFICATION_POSE_POST reply at all.
            Bundle response = new Bundle();
            response.putLong("pose_id", poseEntity.getId());
            response.putLong("post_id", messageItemEntity.getId());
            Bus.sendResult(new BusEvent("FIND_NOTIFICATION_POSE_POST", response, BusEvent.RESPONSE_SUCCESS));
            if (LOG) Logger.debug(TAG, "findNotificationPosePost done");
        } catch (Exception e) {

        }
    }



}
