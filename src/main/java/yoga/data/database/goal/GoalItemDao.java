/*
 * Typed data access for goal item entities, built only from the entity's creator.
 */
package yoga.data.database.goal;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.readonly.GoalItemEntity;

public class GoalItemDao extends BaseDao<GoalItemEntity> {
    public GoalItemDao() {
        super(GoalItemEntity.ENTITY_CREATOR);
    }

}
