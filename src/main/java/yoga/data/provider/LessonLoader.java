/*
 * A Loader for one goal's screen. load forwards to loadGoal, which reads goal_id from the params
 * and makes three reads for it: a lesson cursor through the ContentResolver, the goal through
 * GoalItemDao and the active lesson id through GoalLessonDao. It then packs all three into one
 * LessonItemsResult. The DAOs are static and shared by every instance.
 */
package yoga.data.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.goal.GoalItemDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.item.LessonItemsResult;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.util.Logger;

/**
 * Loads one goal with its lessons and the goal's active lesson id. Any failure is only logged, so
 * the result may hold a null cursor, a null goal or -1.
 */
public class LessonLoader implements Loader {

    private static final String TAG = LessonLoader.class.getSimpleName();
    private static final GoalItemDao goalDao = new GoalItemDao();
    private static final GoalLessonDao goalLessonDao = new GoalLessonDao();

    @Override
    public DataSet load(LoaderParams loaderParams) {
        // Returns the concrete LessonItemsResult typed as DataSet, as the raw Loader interface
        // requires.
        return loadGoal(loaderParams);
    }

    public LessonItemsResult loadGoal(LoaderParams loaderParams) {

        // A missing "goal_id" becomes 0, which still runs all three queries.
        long goalId = loaderParams.getArgs().getLong("goal_id", 0);
        // All three start empty, so a result can still be built if the try block fails part way.
        // Example: if goalDao.queryById throws, the result keeps the open cursor, a null goal and
        // -1.
        Cursor cursor = null;
        GoalItemEntity goalItemEntity = null;
        long activeLessonId = -1;

        try {

            // Uses the Application's resolver, so no Activity is needed, but YogaApplication must
            // already be attached.
            ContentResolver contentResolver = YogaApplication.getInstance().getContentResolver();

            // The entity table supplies both the content URI and the projection, so the URI and
            // the columns come from one place.
            EntityTable<LessonItemEntity> lessonItemEntityCreator = LessonItemEntity.ENTITY_CREATOR;

            // The cursor is handed to the result open; its owner must close it. Lessons are
            // ordered by goal order, then time type.
            cursor = contentResolver.query(lessonItemEntityCreator.getContentUri(),
                    lessonItemEntityCreator.getProjections(),
                    "goals_lessons.goal_id=?",
                    new String[]{String.valueOf(goalId)},
                    "goals_lessons.lesson_order ASC, lessons.time_type ASC");

            // Runs after the cursor query, so a failure here still leaves that cursor in the
            // result.
            goalItemEntity = goalDao.queryById(goalId);
            // Stays -1 if anything before it throws.
            activeLessonId = goalLessonDao.getActiveLessonId(goalId);

            if (AppSettings.DEBUG) {
                // With debug on, a null cursor throws here and lands in the catch below, but the
                // values already read are kept.
                Logger.debug(TAG, "doInBackground " +
                        "goalItemEntity=" + goalItemEntity +
                        "  cursor count=" + cursor.getCount() +
                        " active goal lesson Id " + activeLessonId);
            }


        } catch (Exception e) {
            // Logs only when debug is on; in other builds a failure passes silently and the
            // partial result is returned.
            if (AppSettings.DEBUG) Logger.error(TAG, "doInBackground error: " + e.getMessage());
        }

        // A result is built on every path and is never null; it holds whatever was read before any
        // failure.
        return new LessonItemsResult(cursor, goalItemEntity, activeLessonId);

    }
}
