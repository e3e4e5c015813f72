/*
 * Typed data access for goal benefit rows, built only from the entity's creator.
 */
package yoga.data.database.goal;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.GoalBenefitEntity;

public class GoalBenefitDao extends BaseDao<GoalBenefitEntity> {
    public GoalBenefitDao() {
        super(GoalBenefitEntity.ENTITY_CREATOR);
    }

}
