/*
 * Lists lesson item entities for one goal.
 */
package yoga.data.database.lesson;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.readonly.LessonItemEntity;

public class LessonItemDao extends BaseDao<LessonItemEntity> {
    public LessonItemDao() {
        super(LessonItemEntity.ENTITY_CREATOR);
    }

    /**
     * Both the filter and the sort name the goals_lessons table, so they resolve only if the query
     * behind this entity reads that table; the results follow the goal's lesson_order.
     */
    public List<LessonItemEntity> findAllByGoalId(long goalId) {
        return queryList(
                "goals_lessons.goal_id=?",
                new String[] { String.valueOf(goalId) },
                "goals_lessons.lesson_order ASC");
    }
}
