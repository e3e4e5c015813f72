/*
 * Loads the comment messages for one pose as a loader result. It reads the pose id, an optional
 * post id and an "all" flag from the loader arguments, maps the pose to its external id, and
 * queries visible messages through MessageItemDao. With the flag set it returns one full list;
 * otherwise it also splits the messages into the current user's and everyone else's, using the
 * Facebook id stored in general preferences. Any failure yields a result with empty lists that
 * carries the exception.
 */
package yoga.data.provider;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.MessageItemDao;
import yoga.data.database.query.PoseDao;
import yoga.data.item.MessageListResult;
import yoga.data.model.forum.readonly.MessageItemEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.util.Logger;

public class MessageLoader implements Loader {

    private static final String TAG = MessageLoader.class.getSimpleName();

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return loadMessages(loaderParams);
    }

    public MessageListResult loadMessages(LoaderParams loaderParams) {

        // A post_id of 0, the default when the argument is missing, skips the single-post lookup
        // below.
        long poseId = loaderParams.getArgs().getLong("pose_id", 0);
        long postId = loaderParams.getArgs().getLong("post_id", 0);
        boolean allComments = loaderParams.getArgs().getBoolean("only_all", false);

        // Declared outside the try so that a post already loaded before a later failure is still
        // passed to the error result.
        MessageItemEntity messageItemEntity = null;

        MessageListResult messageListResult;

        MessageItemDao messageItemDao = new MessageItemDao();

        try {

            // Message queries are keyed by the pose's external id, not by the local pose_id from
            // the arguments.
            long poseExtId = new PoseDao().getExternalIdById(poseId);
            // The stored Facebook id is what separates the user's own messages from others' in the
            // split branch.
            String facebookId = PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, "");

            if (AppSettings.DEBUG) {
                Logger.debug(TAG, "doInBackground " +
                        "poseId=" + poseExtId +
                        " facebookId=" + facebookId);
            }

            if (postId > 0) {
                messageItemEntity = messageItemDao.queryById(postId);
            }

            // With only_all set, a single query runs and the two-argument result is used.
            // Otherwise three queries run against the same pose.
            if (allComments) {

                List<MessageItemEntity> allEntities = messageItemDao.listVisibleByEntity(poseExtId);

                if (AppSettings.DEBUG) {
                    Logger.debug(TAG, "doInBackground " +
                            "allEntities size=" + allEntities.size());
                }

                messageListResult =
                        new MessageListResult(allEntities, messageItemEntity);

            } else {

                List<MessageItemEntity> allEntities = messageItemDao.listVisibleByEntity(poseExtId);
                List<MessageItemEntity> myEntities = messageItemDao.listByEntityAndFbIdIn(poseExtId, facebookId);
                List<MessageItemEntity> otherEntities = messageItemDao.listByEntityAndFbIdNotIn(poseExtId, facebookId);

                if (AppSettings.DEBUG) {
                    Logger.debug(TAG, "doInBackground " +
                            "allEntities size=" + allEntities.size());
                }

                if (AppSettings.DEBUG) {
                    Logger.debug(TAG, "doInBackground " +
                            "myEntities size=" + myEntities.size());
                }

                if (AppSettings.DEBUG) {
                    Logger.debug(TAG, "doInBackground " +
                            "otherEntities size=" + otherEntities.size());
                }

                messageListResult =
                        new MessageListResult(allEntities, myEntities, otherEntities, messageItemEntity);

            }
        } catch (Exception e) {
            if (AppSettings.DEBUG) Logger.error(TAG, "doInBackground error: " + e.getMessage());
            // On any exception the three lists are new and empty, so callers can iterate them
            // without null checks and read the exception from the result.
            messageListResult =
                    new MessageListResult(
                            new ArrayList<MessageItemEntity>(),
                            new ArrayList<MessageItemEntity>(),
                            new ArrayList<MessageItemEntity>(),
                            messageItemEntity, e);
        }

        return messageListResult;
    }

}
