/*
 * Reads the point rows of one lesson, either as whole entities or as a bare array of point_id
 * values.
 */
package yoga.data.database.lesson;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.database.table.LessonPointsTable;
import yoga.data.model.lesson.mapping.LessonPointEntity;

public class LessonPointDao extends BaseDao<LessonPointEntity> {
    public LessonPointDao() {
        super(LessonPointEntity.ENTITY_CREATOR);
    }

    /**
     * Unordered; use getPoseIds when sort_order matters.
     */
    public List<LessonPointEntity> findByLessonId(long lessonId) {
        return queryList("lesson_id=?",
                new String[] { String.valueOf(lessonId) }, null);
    }

    /**
     * Sorting on sort_order gives the lesson's point ids in their set sequence, read straight from
     * the lesson_points content URI.
     */
    public long[] getPoseIds(long lessonId) {
        return queryLongs(LessonPointsTable.contentUri,
                "point_id", "lesson_id=?",
                new String[] { String.valueOf(lessonId) }, "sort_order");
    }
}
