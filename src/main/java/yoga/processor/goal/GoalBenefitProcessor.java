/*
 * Adapts the shared relation builder to links between a goal and a benefit. Each override casts
 * the generic MutableEntity to GoalBenefitEntity and delegates to a typed helper. The two DAO
 * getters give the base class the link table and the benefit table. Positions passed to
 * setPosition are dropped, since assignPosition has an empty body. Both DAOs are static, so every
 * instance shares them.
 */
package yoga.processor.goal;

import com.data.database.batch.BaseDao;
import com.data.entity.MutableEntity;

import yoga.data.database.query.BenefitDao;
import yoga.data.database.goal.GoalBenefitDao;
import yoga.data.model.goal.mapping.GoalBenefitEntity;
import yoga.data.model.pose.mapping.data.BenefitEntity;
import yoga.processor.sync.RelatedOperationBuilder;

public class GoalBenefitProcessor extends RelatedOperationBuilder {

    private static final GoalBenefitDao goalBenefitDao = new GoalBenefitDao();
    private static final BenefitDao benefitDao = new BenefitDao();

    /**
     * The caller must pass a GoalBenefitEntity, such as one from createMain; any other
     * MutableEntity fails this cast with ClassCastException, and the same holds for the id setters
     * below.
     */
    @Override
    public void setPosition(MutableEntity entity, int position) {
        assignPosition((GoalBenefitEntity) entity, position);
    }

    @Override
    public void setRelatedId(MutableEntity entity, long benefitId) {
        assignBenefitId((GoalBenefitEntity) entity, benefitId);
    }

    @Override
    public void setMainId(MutableEntity entity, long goalId) {
        assignGoalId((GoalBenefitEntity) entity, goalId);
    }

    @Override
    public MutableEntity createMain() {
        return createGoalBenefit();
    }

    @Override
    public String getLogTag() {
        return GoalBenefitProcessor.class.getSimpleName();
    }

    @Override
    public BaseDao<GoalBenefitEntity> getMainDao() {
        return goalBenefitDao;
    }

    @Override
    public BaseDao<BenefitEntity> getRelatedDao() {
        return benefitDao;
    }

    public GoalBenefitEntity createGoalBenefit() {
        return new GoalBenefitEntity();
    }

    public void assignPosition(GoalBenefitEntity relation, int position) {
    }

    public void assignBenefitId(GoalBenefitEntity relation, long benefitId) {
        relation.setBenefitId(benefitId);
    }

    public void assignGoalId(GoalBenefitEntity relation, long goalId) {
        relation.setGoalId(goalId);
    }

    /**
     * Both column names are fixed strings: the main column is "benefit_id" and the related column
     * is "goal_id". Neither is derived from the DAOs.
     */
    @Override
    public String getMainColumn() {
        return "benefit_id";
    }

    @Override
    public String getRelatedColumn() {
        return "goal_id";
    }
}
