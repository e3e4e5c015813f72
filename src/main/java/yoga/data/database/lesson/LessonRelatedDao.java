/*
 * Reads the related-item mapping rows of one lesson.
 */
package yoga.data.database.lesson;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.mapping.LessonRelatedEntity;

public class LessonRelatedDao extends BaseDao<LessonRelatedEntity> {
    public LessonRelatedDao() {
        super(LessonRelatedEntity.ENTITY_CREATOR);
    }

    /**
     * All rows with a matching lesson_id are returned, with no sort order.
     */
    public List<LessonRelatedEntity> findByLessonId(long lessonId) {
        return queryList(
                "lesson_id=?",
                new String[] { String.valueOf(lessonId) },
                null);
    }
}
