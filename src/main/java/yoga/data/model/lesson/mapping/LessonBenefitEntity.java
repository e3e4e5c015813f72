/*
 * Maps one link row between a lesson id and a benefit id in both directions. create builds an
 * entity from a cursor, and getContentValues turns an entity into column values for a write. The
 * column names in PROJECTIONS and in getContentValues must agree, and the index constants must
 * match the array positions.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonsBenefitsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LessonBenefitEntity extends DataEntity {

    public static final EntityTable<LessonBenefitEntity> ENTITY_CREATOR =
            new LessonBenefitEntityCreator();

    private long lessonId;
    private long benefitId;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(long benefitId) {
        this.benefitId = benefitId;
    }

    /**
     * Unlike the read-only goal creators, this one implements EntityTable directly and supplies
     * content values, so entities of this type can be written as well as read.
     */
    private static class LessonBenefitEntityCreator implements EntityTable<LessonBenefitEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_LESSON_ID = 1;
        private static final int INDX_BENEIT_ID = 2;

        public static final String[] PROJECTIONS = new String[]{
                "_id", //0
                "lesson_id", //1
                "benefit_id", //2
        };

        @Override
        public Uri getContentUri() {
            return LessonsBenefitsTable.contentUri;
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
        public ContentValues getContentValues(LessonBenefitEntity entity) {
            ContentValues values = new ContentValues();
            // _id goes in only for a row that already has one. An entity with id 0 writes no _id
            // at all, while one loaded with id 5 writes _id = 5 next to the two link ids.
            if(entity.id > 0){
                values.put("_id", entity.id);
            }
            values.put("lesson_id", entity.lessonId);
            values.put("benefit_id", entity.benefitId);
            return values;
        }

        @Override
        public List<LessonBenefitEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public LessonBenefitEntity create(Cursor cursor) {
            LessonBenefitEntity entity = new LessonBenefitEntity();
            // Reads by position, so it relies on the projection order _id, lesson_id, benefit_id.
            entity.id = cursor.getLong(INDX_ID);
            entity.lessonId = cursor.getLong(INDX_LESSON_ID);
            entity.benefitId = cursor.getLong(INDX_BENEIT_ID);
            return entity;
        }
    }
}
