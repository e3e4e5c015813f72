/*
 * Holds one row that links a goal to a lesson, with its position and its active and completed
 * flags, and converts it to and from the goals-lessons table through the nested creator exposed as
 * ENTITY_CREATOR. getContentValues writes the fields by column name and create reads them back by
 * position in PROJECTIONS order. The flags stay ints in the entity, while isActive and isComplete
 * turn them into booleans.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.MutableEntity;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsLessonsTable;

public class GoalLessonEntity extends MutableEntity {

    /**
     * goalId and lessonId are the two ends of the link and are stored in goal_id and lesson_id.
     */
    private long goalId;
    private long lessonId;
    private int position;
    /**
     * active and complete are kept as ints exactly as stored; the boolean views treat only the
     * value 1 as true.
     */
    private int active;
    private int complete;
    private long activationTime;

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    /**
     * True only when complete is exactly 1, so 0, 2 or -1 all give false.
     */
    public boolean isComplete(){
        return complete == 1;
    }

    public boolean isActive(){
        return active == 1;
    }

    public long getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    /**
     * A single shared creator with no per-call state, used for every goal-lesson row.
     */
    public static final EntityTable<GoalLessonEntity> ENTITY_CREATOR = new GoalLessonEntityCreator();

    private static class GoalLessonEntityCreator implements EntityTable<GoalLessonEntity> {

        /**
         * Order must stay in step with the INDX constants, because create reads by position.
         */
        public static final String[] PROJECTIONS = new String[] {
                "_id", // 0
                "goal_id", // 1
                "lesson_id", // 2
                "is_active", // 3
                "is_completed", // 4
                "lesson_order", // 5
                "activation_type", // 6
        };

        private static final int INDX_ID = 0;
        private static final int INDX_GOAL_ID = 1;
        private static final int INDX_LESSON_ID = 2;
        private static final int INDX_ACTIVE = 3;
        private static final int INDX_COMPLETE = 4;
        private static final int INDX_LESSON_ORDER = 5;
        private static final int INDX_ACTIVATION_TIME = 6;

        @Override
        public List<GoalLessonEntity> createList() {
            return new ArrayList<GoalLessonEntity>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return GoalsLessonsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(GoalLessonEntity entity) {
            ContentValues cv = new ContentValues();
            // An id of zero or below leaves _id out of the values, so the write does not set that
            // column.
            if (entity.id > 0){
                cv.put("_id", entity.id);
            }
            cv.put("goal_id", entity.goalId);
            cv.put("lesson_id", entity.lessonId);
            // Field and column names differ here: position is stored in lesson_order, and
            // activationTime is stored in activation_type.
            cv.put("is_active", entity.active);
            cv.put("is_completed", entity.complete);
            cv.put("lesson_order", entity.position);
            cv.put("activation_type", entity.activationTime);
            return cv;
        }

        @Override
        public GoalLessonEntity create(Cursor cursor) {
            GoalLessonEntity entity = new GoalLessonEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.goalId = cursor.getLong(INDX_GOAL_ID);
            entity.lessonId = cursor.getLong(INDX_LESSON_ID);
            // Reading order does not matter, since each read uses its fixed index; complete comes
            // from position 4 and active from position 3.
            entity.complete = cursor.getInt(INDX_COMPLETE);
            entity.active = cursor.getInt(INDX_ACTIVE);
            entity.position = cursor.getInt(INDX_LESSON_ORDER);
            // activationTime is read back with getLong from the activation_type column written
            // above.
            entity.activationTime = cursor.getLong(INDX_ACTIVATION_TIME);
            return entity;
        }
    }
}
