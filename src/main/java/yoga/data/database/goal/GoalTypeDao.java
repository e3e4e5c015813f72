/*
 * Reads the type mapping rows attached to one goal.
 */
package yoga.data.database.goal;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.GoalTypeEntity;

public class GoalTypeDao extends BaseDao<GoalTypeEntity> {
    public GoalTypeDao() {
        super(GoalTypeEntity.ENTITY_CREATOR);
    }

    /**
     * Every row whose goal_id matches is returned, with no sort order.
     */
    public List<GoalTypeEntity> findAllByGoalId(long goalId) {
        return queryList(
                "goal_id=?", new String[] { String.valueOf(goalId) }, null);
    }
}
