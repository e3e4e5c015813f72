/*
 * Maps rows that link a lesson to a point, each with a sort position, between the database and
 * LessonPointEntity objects. The entity holds the lesson id, point id and sort order on top of the
 * inherited id. The nested creator behind ENTITY_CREATOR gives the lesson-points content URI and
 * the four-column projection. It builds one entity per cursor row in create and flattens an entity
 * back into ContentValues in getContentValues.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonPointsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LessonPointEntity extends DataEntity {

    private long lessonId;
    private long pointId;
    /**
     * Position of the point within its lesson, stored in the sort_order column and read back with
     * getInt.
     */
    private int sortOrder;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getPointId() {
        return pointId;
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * One shared, stateless creator instance that callers use both to read and to write lesson
     * point rows.
     */
    public static final EntityTable<LessonPointEntity> ENTITY_CREATOR = new LessonPointEntityCreator();

    private static class LessonPointEntityCreator implements EntityTable<LessonPointEntity>{
        /**
         * Each index is the position of its column in PROJECTIONS, so the two must stay in step.
         * create reads by position, so moving a column name without its index would fill the wrong
         * field.
         */
        private final static int INDX_ID = 0;
        private final static int INDX_LESSON_ID = 1;
        private final static int INDX_POINT_ID = 2;
        private final static int INDX_SORT_ORDER_ID = 3;

        public final static String[] PROJECTIONS = new String[]{
                "_id",
                "lesson_id",
                "point_id",
                "sort_order",
        };
        @Override
        public Uri getContentUri() {
            return LessonPointsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(LessonPointEntity lessonPointEntity) {
            ContentValues contentValues = new ContentValues();
            // An id of zero or less is left out, so a new entity is written without an explicit
            // _id, while a stored entity keeps its key.
            if (lessonPointEntity.id > 0) {
                contentValues.put("_id", lessonPointEntity.id);
            }
            contentValues.put("lesson_id"  ,lessonPointEntity.lessonId);
            contentValues.put("point_id"  ,lessonPointEntity.pointId);
            contentValues.put("sort_order"  ,lessonPointEntity.sortOrder);
            return contentValues;
        }

        @Override
        public LessonPointEntity create(Cursor cursor) {
            LessonPointEntity lessonEntity = new LessonPointEntity();

            lessonEntity.id = cursor.getLong(INDX_ID);
            lessonEntity.lessonId = cursor.getLong(INDX_LESSON_ID);
            lessonEntity.pointId = cursor.getLong(INDX_POINT_ID);
            lessonEntity.sortOrder = cursor.getInt(INDX_SORT_ORDER_ID);

            return lessonEntity;
        }

        @Override
        public List<LessonPointEntity> createList() {
            return new ArrayList<LessonPointEntity>();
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
