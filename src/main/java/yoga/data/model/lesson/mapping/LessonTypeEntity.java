/*
 * Maps rows that link a lesson to a type id between the database and LessonTypeEntity objects. Its
 * creator, reached through ENTITY_CREATOR, names the lessons-types content URI and columns and
 * reads the id, lesson and type values from a cursor by position. It also writes those values back
 * as ContentValues.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonsTypesTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LessonTypeEntity extends DataEntity {

    private long lessonId;
    private long typeId;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public static final EntityTable<LessonTypeEntity> ENTITY_CREATOR = new LessonTypeEntityCreator();

    private static class LessonTypeEntityCreator implements EntityTable<LessonTypeEntity>{
        private final static int INDX_ID = 0;
        /**
         * Index 1 is the lessons_id column, the second entry of PROJECTIONS; reads in create rely
         * on this order.
         */
        private final static int INDX_Lesson_ID = 1;
        private final static int INDX_TYPE_ID = 2;

        /**
         * The lesson column here is named lessons_id, and getContentValues writes under the same
         * key, so reads and writes use one name.
         */
        public final static String[] PROJECTIONS = new String[]{
                "_id",
                "lessons_id",
                "type_id",
        };
        @Override
        public Uri getContentUri() {
            return LessonsTypesTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(LessonTypeEntity trainingTypeEntity) {
            ContentValues contentValues = new ContentValues();
            // With id 5 the values carry _id=5 plus both link columns; with id 0 only the two link
            // columns are put.
            if (trainingTypeEntity.id > 0) {
                contentValues.put("_id", trainingTypeEntity.id);
            }
            contentValues.put("lessons_id"  ,trainingTypeEntity.lessonId);
            contentValues.put("type_id"   ,trainingTypeEntity.typeId);
            return contentValues;
        }

        @Override
        public LessonTypeEntity create(Cursor cursor) {
            LessonTypeEntity trainingTypeEntity = new LessonTypeEntity();

            trainingTypeEntity.id = cursor.getLong(INDX_ID);
            trainingTypeEntity.lessonId = cursor.getLong(INDX_Lesson_ID);
            trainingTypeEntity.typeId = cursor.getLong(INDX_TYPE_ID);

            return trainingTypeEntity;
        }

        @Override
        public List<LessonTypeEntity> createList() {
            return new ArrayList<LessonTypeEntity>();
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
