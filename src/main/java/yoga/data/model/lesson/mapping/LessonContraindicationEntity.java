/*
 * Maps one link row between a lesson id and a contraindication id in both directions. create
 * builds an entity from a cursor, and getContentValues turns an entity into column values for a
 * write. The contraindication side lives in a column named contr_id, so that short name must match
 * in the projection and in the write.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonsContraindicationsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LessonContraindicationEntity extends DataEntity {

    public static final EntityTable<LessonContraindicationEntity> ENTITY_CREATOR =
            new LessonContraindicationEntityCreator();

    private long lessonId;
    /**
     * Stored in the contr_id column, not in a column named after the field.
     */
    private long contraindicationId;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getContraindicationId() {
        return contraindicationId;
    }

    public void setContraindicationId(long contraindicationId) {
        this.contraindicationId = contraindicationId;
    }

    /**
     * Implements EntityTable directly and supplies content values, so this link type can be
     * written as well as read.
     */
    private static class LessonContraindicationEntityCreator implements EntityTable<LessonContraindicationEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_LESSON_ID = 1;
        private static final int INDX_CONTRAINDICATION = 2;

        public static final String[] PROJECTIONS = new String[]{
                "_id", //0
                "lesson_id", //1
                "contr_id", //2
        };

        @Override
        public Uri getContentUri() {
            return LessonsContraindicationsTable.contentUri;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(LessonContraindicationEntity entity) {
            ContentValues values = new ContentValues();
            // _id is written only when id is positive. A new entity with id 0 leaves the column
            // out, while a loaded one with id 7 writes _id = 7.
            if(entity.id > 0){
                values.put("_id", entity.id);
            }
            values.put("lesson_id", entity.lessonId);
            values.put("contr_id",
                    entity.contraindicationId);
            return values;
        }

        @Override
        public List<LessonContraindicationEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public LessonContraindicationEntity create(Cursor cursor) {
            LessonContraindicationEntity entity = new LessonContraindicationEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.lessonId = cursor.getLong(INDX_LESSON_ID);
            // Position 2 is contr_id, and its value goes into contraindicationId.
            entity.contraindicationId = cursor.getLong(INDX_CONTRAINDICATION);
            return entity;
        }
    }
}
