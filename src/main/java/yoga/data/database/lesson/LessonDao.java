/*
 * Reads lesson rows by external id or by row id, and can zero the version column on every lesson
 * row.
 */
package yoga.data.database.lesson;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.mapping.LessonEntity;

public class LessonDao extends BaseDao<LessonEntity> {
    public LessonDao() {
        super(LessonEntity.ENTITY_CREATOR);
    }

    public LessonEntity findByExternalId(long externalId) {
        return queryFirst("external_id=?",
                new String[] { String.valueOf(externalId) });
    }

    public LessonEntity findById(long id) { return queryById(id); }

    /**
     * The null selection applies to every lesson row, so all versions become 0; the updated-row
     * count is returned.
     */
    public int reset() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        return updateWhere(values, null, new String[0]);
    }
}
