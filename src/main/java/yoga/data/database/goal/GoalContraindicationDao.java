/*
 * Typed data access for goal contraindication rows, built only from the entity's creator, with no
 * queries of its own.
 */
package yoga.data.database.goal;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.GoalContraindicationEntity;

public class GoalContraindicationDao extends BaseDao<GoalContraindicationEntity> {
    public GoalContraindicationDao() {
        super(GoalContraindicationEntity.ENTITY_CREATOR);
    }

}
