/*
 * Represents one link row that pairs a goal id with a benefit id, and maps it to and from database
 * values through a nested table object. Reading uses three fixed cursor positions that must match
 * the projection order. Writing includes _id only when the entity already has a positive id.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsBenefitsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class GoalBenefitEntity extends DataEntity {

    public static final EntityTable<GoalBenefitEntity> ENTITY_CREATOR = new GoalBenefitEntityCreator();

    private static class GoalBenefitEntityCreator implements EntityTable<GoalBenefitEntity> {

        /**
         * Positions match PROJECTIONS: 0 is _id, 1 is goal_id and 2 is benefit_id. Reordering that
         * array means changing these constants too.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_GOAL_ID = 1;
        private static final int INDX_BENEIT_ID = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return GoalsBenefitsTable.contentUri;
        }

        public static final String[] PROJECTIONS = {
                "_id",
                "goal_id",
                "benefit_id"};

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(GoalBenefitEntity entity) {
            ContentValues cv = new ContentValues();

            // An unsaved link with id 0 writes only goal_id and benefit_id. A positive id, such as
            // 12, is also written to _id.
            if (entity.id > 0)
                cv.put("_id", entity.id);

            cv.put("goal_id", entity.goalId);
            cv.put("benefit_id", entity.benefitId);
            return cv;
        }

        @Override
        public GoalBenefitEntity create(Cursor c) {
            // Builds a fresh entity for each row. Nothing here checks that the referenced goal or
            // benefit ids exist.
            GoalBenefitEntity entity = new GoalBenefitEntity();
            entity.id = c.getLong(INDX_ID);
            entity.goalId = c.getLong(INDX_GOAL_ID);
            entity.benefitId = c.getLong(INDX_BENEIT_ID);
            return entity;
        }

        @Override
        public List<GoalBenefitEntity> createList() {
            return new ArrayList<GoalBenefitEntity>();
        }
    }

    private long goalId;
    private long benefitId;

    public GoalBenefitEntity() {
    }

    public long getGoalId() {
        return goalId;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(long benefitId) {
        this.benefitId = benefitId;
    }
}
