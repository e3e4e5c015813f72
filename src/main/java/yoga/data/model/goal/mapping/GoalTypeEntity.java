/*
 * Holds one row that pairs a goal with a type id and converts it to and from the goals-types table
 * through the nested creator exposed as ENTITY_CREATOR. getContentValues writes goal_id and
 * type_id, adding _id only for a positive id, and create reads the three columns back by position
 * in PROJECTIONS order.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsTypesTable;
import yoga.data.model.pose.mapping.DataEntity;

public class GoalTypeEntity extends DataEntity{

    private long goalId;
    private long typeId;

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    /**
     * A single shared creator with no per-call state, used for every goal-type row.
     */
    public static final EntityTable<GoalTypeEntity> ENTITY_CREATOR = new GoalTypeEntityCreator();

    private static class GoalTypeEntityCreator implements EntityTable<GoalTypeEntity> {

        /**
         * Order must match the INDX constants below, because create reads columns by position.
         */
        public static final String[] PROJECTIONS = new String[] {
                "_id", // 0
                "goal_id", // 1
                "type_id", // 2
        };

        private static final int INDX_ID = 0;
        private static final int INDX_GOAL_ID = 1;
        private static final int INDX_TYPE_ID = 2;

        @Override
        public List<GoalTypeEntity> createList() {
            return new ArrayList<GoalTypeEntity>();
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
            return GoalsTypesTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(GoalTypeEntity entity) {
            ContentValues cv = new ContentValues();
            // An id of zero or below leaves _id out of the values, so the write does not set that
            // column.
            if (entity.id > 0){
                cv.put("_id", entity.id);
            }
            cv.put("goal_id", entity.goalId);
            cv.put("type_id", entity.typeId);
            return cv;
        }

        @Override
        public GoalTypeEntity create(Cursor cursor) {
            // Expects the cursor to have its columns in PROJECTIONS order; each field is read by
            // index, e.g. typeId from position 2.
            GoalTypeEntity entity = new GoalTypeEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.goalId = cursor.getLong(INDX_GOAL_ID);
            entity.typeId = cursor.getLong(INDX_TYPE_ID);
            return entity;
        }
    }
}
