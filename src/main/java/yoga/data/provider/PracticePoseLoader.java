/*
 * Loads the ordered pose rows for a player screen together with the item being played.
 * loadPracticePoses reads practice_id, goal_id and type from the extras. The type selects either
 * the practice pose table, keyed by the practice id, or the lesson table, keyed by a lesson id
 * resolved through GoalLessonDao. After the ContentResolver query it fetches the practice or the
 * goal entity and returns it with the cursor in a PracticePoseItemsResult.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.database.goal.GoalItemDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.query.PracticeItemDao;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.ui.fragment.player.BasePracticePlayerFragment;
import yoga.util.LogTimer;
import yoga.util.Logger;

public class PracticePoseLoader implements Loader {

    private static final String TAG = PracticePoseLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    /**
     * All three DAOs are created once in the constructor and reused on every load of this
     * instance.
     */
    private final PracticeItemDao practiceDao;
    private final GoalItemDao goalDao;
    private final GoalLessonDao lessonDao;

    public PracticePoseLoader() {
        practiceDao = new PracticeItemDao();
        goalDao = new GoalItemDao();
        lessonDao = new GoalLessonDao();
    }

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return loadPracticePoses(loaderParams);
    }

    public PracticePoseItemsResult loadPracticePoses(LoaderParams params) {

        // All three extras default to -1 when missing, and a type of -1 takes the lesson path.
        long mainItemId = params.getExtras().getLong("practice_id", -1L);
        long goalId = params.getExtras().getLong("goal_id", -1L);
        int playType = params.getExtras().getInt("type", -1);

        // Type 1 plays a practice; any other type plays a goal lesson
        EntityTable<PracticePoseItemEntity> table;
        if (playType == 1) {
            table = PracticePoseItemEntity.ENTITY_CREATOR;
        } else {
            table = PracticePoseItemEntity.LESSON_ENTITY_CREATOR;
            // On the lesson path, the incoming practice_id is translated to a lesson id before
            // querying. This call sits outside the try, so an exception here propagates out of the
            // method instead of becoming an error result.
            mainItemId = lessonDao.getLessonId(mainItemId);
        }

        LogTimer logTimer = new LogTimer(TAG);
        Cursor cursor = null;
        PracticeItemEntity practiceItemEntity = null;
        GoalItemEntity goalItemEntity = null;
        BasePracticePlayerFragment.IPlayEntity playEntity = null;
        try {
            String selection;
            String sortOrder;

            if (playType == 1) {
                selection = "practice_poses_table.practice_id=?";
                sortOrder = "practice_poses_table.sort_order ASC";

            } else {
                selection = "lesson_points.lesson_id=?";
                sortOrder = "lesson_points.sort_order ASC";
            }

            // One argument serves both selections, because each one tests a single id column.
            String[] mSelectionArgs = new String[]{String.valueOf(mainItemId)};

            if (DEBUG) {
                logTimer.loop("doInBackground:", "query practice for practice with id " + mainItemId + "items started");
            }

            cursor = YogaApplication.getInstance().getContentResolver().query(
                    table.getContentUri(),
                    table.getProjections(),
                    selection,
                    mSelectionArgs,
                    sortOrder
            );

            // The entity lookup runs after the query, so a failure here reaches the catch with the
            // cursor already open.
            if (playType == 1) {
                practiceItemEntity = practiceDao.getById(mainItemId);
                playEntity = practiceItemEntity;
            } else {
                // The goal is looked up by goal_id, not by the lesson id used in the query.
                goalItemEntity = goalDao.getById(goalId);
                playEntity = goalItemEntity;
            }

            if (DEBUG) {
                logTimer.loop("doInBackground:", "query practice items finished");
            }

            if (DEBUG) {
                int count = cursor != null ? cursor.getCount() : 0;
                Logger.debug(TAG, "load " + count + " poses for practice " + mainItemId);
            }

        } catch (Exception e) {
            if (DEBUG) {
                Logger.error(TAG, "error load practice items " + e.getMessage());
            }

            // The error result carries no cursor, so a cursor opened before the failure is closed
            // here.
            if (cursor != null) {
                cursor.close();
            }

            return new PracticePoseItemsResult(e);
        }

        // Both branches pass the same object twice, once typed as its entity class and once as the
        // player's IPlayEntity. The error slot is null on success.
        return (playType == 1) ?
                new PracticePoseItemsResult(cursor, practiceItemEntity, playEntity, null)
                :
                new PracticePoseItemsResult(cursor, goalItemEntity, playEntity, null);
    }

}
