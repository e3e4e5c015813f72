/*
 * Queries the goal-to-lesson mapping rows by goal or by lesson. It reads mapped lesson ids and the
 * row for a goal's active or first lesson. Callers choose between whole entities and single
 * columns read straight from the goals_lessons content URI.
 */
package yoga.data.database.goal;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.database.table.GoalsLessonsTable;
import yoga.data.model.goal.mapping.GoalLessonEntity;

public class GoalLessonDao extends BaseDao<GoalLessonEntity> {
    public GoalLessonDao() {
        super(GoalLessonEntity.ENTITY_CREATOR);
    }

    /**
     * Sorting by lesson_order ascending returns the goal's lessons in their course sequence.
     */
    public List<GoalLessonEntity> findAllByGoalId(long goalId) {
        return queryList(
                "goal_id=?", new String[] { String.valueOf(goalId) },
                "lesson_order ASC");
    }

    /**
     * A lesson can map to several goals; the ascending lesson_order sort picks the mapping row
     * with the lowest order.
     */
    public GoalLessonEntity findByLessonId(long lessonId) {
        return queryFirstOrdered(
                "lesson_id=?", new String[] { String.valueOf(lessonId) },
                "lesson_order ASC");
    }

    /**
     * Reads the lesson_id column of the mapping row whose _id is entityId, with no sort order.
     */
    public long getLessonId(long entityId) {
        return queryLong(GoalsLessonsTable.contentUri, "lesson_id", "_id=?",
                new String[] { String.valueOf(entityId) }, null);
    }

    /**
     * The value returned is the mapping row's _id column, not its lesson_id.
     */
    public long getActiveLessonId(long goalId) {
        long lesson_id = queryLong(GoalsLessonsTable.contentUri, "_id", "goal_id=?  AND is_active=?",
                new String[] { String.valueOf(goalId), String.valueOf(1) }, null);
        // A result of zero or less counts as no active row, so the mapping row with lesson_order 0
        // for this goal is read instead.
        if (lesson_id <= 0) {
            // fall back to the first lesson of the goal
            lesson_id = queryLong(GoalsLessonsTable.contentUri, "_id",
                    "lesson_order=? AND goal_id=?",
                    new String[] { String.valueOf(0), String.valueOf(goalId) }, null);
        }
        return lesson_id;
    }

    /**
     * Order 0 is taken as the first lesson of a goal; no sort is passed, so if several rows match,
     * which one is returned depends on the query.
     */
    public GoalLessonEntity findFirstLessonOfGoal(long goalId) {
        return queryFirstOrdered(
                "lesson_order=? AND goal_id=?",
                new String[] { String.valueOf(0), String.valueOf(goalId) }, null);
    }
}
