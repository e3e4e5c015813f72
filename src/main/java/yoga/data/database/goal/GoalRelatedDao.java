/*
 * Reads the related-item mapping rows of one goal.
 */
package yoga.data.database.goal;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.GoalRelatedEntity;

public class GoalRelatedDao extends BaseDao<GoalRelatedEntity> {
    public GoalRelatedDao() {
        super(GoalRelatedEntity.ENTITY_CREATOR);
    }

    /**
     * No sort order is passed, so the rows come in whatever order the query yields.
     */
    public List<GoalRelatedEntity> findAllByGoalId(long goalId) {
        return queryList(
                "goal_id=?", new String[] { String.valueOf(goalId) },
                null);
    }
}
