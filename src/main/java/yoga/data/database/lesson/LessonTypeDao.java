/*
 * Reads the type mapping rows attached to one lesson.
 */
package yoga.data.database.lesson;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.mapping.LessonTypeEntity;

public class LessonTypeDao extends BaseDao<LessonTypeEntity> {
    public LessonTypeDao() {
        super(LessonTypeEntity.ENTITY_CREATOR);
    }

    /**
     * The filter column here is lessons_id, and no sort order is passed.
     */
    public List<LessonTypeEntity> findByLessonId(long lessonId) {
        return queryList(
                "lessons_id=?",
                new String[] { String.valueOf(lessonId) },
                null);
    }
}
