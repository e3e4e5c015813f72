/*
 * Represents one link row that pairs a goal id with a contraindication id, and maps it to and from
 * database values through a nested table object. Reading uses three fixed cursor positions that
 * must match the projection order. Writing includes _id only when the entity already has a
 * positive id.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsContraindicationsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class GoalContraindicationEntity extends DataEntity {

    public static final EntityTable<GoalContraindicationEntity> ENTITY_CREATOR = new GoalContraindicationEntityCreator();

    private static class GoalContraindicationEntityCreator implements EntityTable<GoalContraindicationEntity> {

        /**
         * Positions match PROJECTIONS: 0 is _id, 1 is goal_id and 2 is contr_id. The
         * contraindication id is both read from and written to the contr_id column.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_GOAL_ID = 1;
        private static final int INDX_CONTRAINDICATION = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return GoalsContraindicationsTable.contentUri;
        }

        public static final String[] PROJECTIONS = {
                "_id",
                "goal_id",
                "contr_id"};

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(GoalContraindicationEntity entity) {
            ContentValues cv = new ContentValues();

            // An unsaved link with id 0 writes only goal_id and contr_id. A positive id, such as
            // 12, is also written to _id.
            if (entity.id > 0)
                cv.put("_id", entity.id);

            cv.put("goal_id", entity.goalId);
            cv.put("contr_id", entity.contraindicationId);
            return cv;
        }

        @Override
        public GoalContraindicationEntity create(Cursor c) {
            // Builds a fresh entity for each row. Nothing here checks that the referenced goal or
            // contraindication ids exist.
            GoalContraindicationEntity entity = new GoalContraindicationEntity();
            entity.id = c.getLong(INDX_ID);
            entity.goalId = c.getLong(INDX_GOAL_ID);
            entity.contraindicationId = c.getLong(INDX_CONTRAINDICATION);
            return entity;
        }

        @Override
        public List<GoalContraindicationEntity> createList() {
            return new ArrayList<GoalContraindicationEntity>();
        }
    }

    private long goalId;
    private long contraindicationId;

    public GoalContraindicationEntity() {
    }

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getContraindicationId() {
        return contraindicationId;
    }

    public void setContraindicationId(long contraindicationId) {
        this.contraindicationId = contraindicationId;
    }
}
