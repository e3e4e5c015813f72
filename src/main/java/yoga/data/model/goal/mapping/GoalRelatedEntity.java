/*
 * Holds one row that pairs a goal with a related id and converts it to and from the goals-related
 * table through the nested creator exposed as ENTITY_CREATOR. getContentValues writes goal_id and
 * related_id, adding _id only for a positive id, and create reads the three columns back by
 * position in PROJECTIONS order.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsRelatedTable;
import yoga.data.model.pose.mapping.DataEntity;

public class GoalRelatedEntity extends DataEntity {

    private long goalId;
    private long relatedId;

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(long relatedId) {
        this.relatedId = relatedId;
    }

    /**
     * A single shared creator with no per-call state, used for every goal-related row.
     */
    public static final EntityTable<GoalRelatedEntity> ENTITY_CREATOR = new GoalRelatedEntityCreator();

    private static class GoalRelatedEntityCreator implements EntityTable<GoalRelatedEntity> {

        /**
         * Order must match the INDX constants below, because create reads columns by position.
         */
        public static final String[] PROJECTIONS = new String[] {
                "_id", // 0
                "goal_id", // 1
                "related_id", // 2
        };

        private static final int INDX_ID = 0;
        private static final int INDX_GOAL_ID = 1;
        private static final int INDX_RELATED_ID = 2;

        @Override
        public List<GoalRelatedEntity> createList() {
            return new ArrayList<GoalRelatedEntity>();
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
            return GoalsRelatedTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(GoalRelatedEntity entity) {
            ContentValues cv = new ContentValues();
            // An id of zero or below leaves _id out of the values, so the write does not set that
            // column.
            if (entity.id > 0){
                cv.put("_id", entity.id);
            }
            cv.put("goal_id", entity.goalId);
            cv.put("related_id", entity.relatedId);
            return cv;
        }

        @Override
        public GoalRelatedEntity create(Cursor cursor) {
            // Expects the cursor to have its columns in PROJECTIONS order; each field is read by
            // index, e.g. relatedId from position 2.
            GoalRelatedEntity entity = new GoalRelatedEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.goalId = cursor.getLong(INDX_GOAL_ID);
            entity.relatedId = cursor.getLong(INDX_RELATED_ID);
            return entity;
        }
    }
}
