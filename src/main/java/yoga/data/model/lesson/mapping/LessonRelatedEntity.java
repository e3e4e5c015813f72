/*
 * Maps rows that link one lesson to a related id between the database and LessonRelatedEntity
 * objects. The nested creator behind ENTITY_CREATOR supplies the lessons-related content URI and
 * the three-column projection. It builds an entity per cursor row in create and turns one back
 * into ContentValues in getContentValues.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonsRelatedTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LessonRelatedEntity extends DataEntity {

    private long lessonId;
    /**
     * Id paired with lessonId in one link row, kept in the related_id column.
     */
    private long relatedId;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(long relatedId) {
        this.relatedId = relatedId;
    }

    public static final EntityTable<LessonRelatedEntity> ENTITY_CREATOR = new LessonRelatedEntityCreator();

    private static class LessonRelatedEntityCreator implements EntityTable<LessonRelatedEntity>{
        /**
         * These positions match the order of PROJECTIONS, and create depends on that. A new column
         * has to be added to both in the same place.
         */
        private final static int INDX_ID = 0;
        private final static int INDX_LESSON_ID = 1;
        private final static int INDX_RELATED_ID = 2;

        public final static String[] PROJECTIONS = new String[]{
                "_id",
                "lesson_id",
                "related_id",
        };
        @Override
        public Uri getContentUri() {
            return LessonsRelatedTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(LessonRelatedEntity trainingRelatedEntity) {
            ContentValues contentValues = new ContentValues();
            // Only a positive id is put. For example, an entity with id 0 yields values holding
            // only lesson_id and related_id, while id 7 adds _id=7.
            if (trainingRelatedEntity.id > 0) {
                contentValues.put("_id", trainingRelatedEntity.id);
            }
            contentValues.put("lesson_id"  ,trainingRelatedEntity.lessonId);
            contentValues.put("related_id" ,trainingRelatedEntity.relatedId);
            return contentValues;
        }

        @Override
        public LessonRelatedEntity create(Cursor cursor) {
            LessonRelatedEntity trainingRelatedEntity = new LessonRelatedEntity();

            trainingRelatedEntity.id = cursor.getLong(INDX_ID);
            trainingRelatedEntity.lessonId = cursor.getLong(INDX_LESSON_ID);
            trainingRelatedEntity.relatedId = cursor.getLong(INDX_RELATED_ID);

            return trainingRelatedEntity;
        }

        @Override
        public List<LessonRelatedEntity> createList() {
            return new ArrayList<LessonRelatedEntity>();
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
