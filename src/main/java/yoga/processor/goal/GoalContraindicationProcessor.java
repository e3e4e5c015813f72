/*
 * Adapts the shared relation builder to links between a goal and a contraindication. Each override
 * casts the generic MutableEntity to GoalContraindicationEntity and calls a typed helper. The DAO
 * getters give the base class the link table and the contraindication table. setPosition has no
 * effect because assignPosition is empty. The static DAOs are shared by every instance.
 */
package yoga.processor.goal;

import com.data.database.batch.BaseDao;
import com.data.entity.MutableEntity;

import yoga.data.database.query.ContraindicationDao;
import yoga.data.database.goal.GoalContraindicationDao;
import yoga.data.model.goal.mapping.GoalContraindicationEntity;
import yoga.data.model.pose.mapping.data.ContraindicationEntity;
import yoga.processor.sync.RelatedOperationBuilder;

public class GoalContraindicationProcessor extends RelatedOperationBuilder {

    private static final GoalContraindicationDao goalContraindicationDao = new GoalContraindicationDao();
    private static final ContraindicationDao contraindicationDao = new ContraindicationDao();

    /**
     * Passing any entity other than a GoalContraindicationEntity fails the cast with
     * ClassCastException; the id setters below cast the same way.
     */
    @Override
    public void setPosition(MutableEntity entity, int position) {
        assignPosition((GoalContraindicationEntity) entity, position);
    }

    @Override
    public void setRelatedId(MutableEntity entity, long contraindicationId) {
        assignContraindicationId((GoalContraindicationEntity) entity, contraindicationId);
    }

    @Override
    public void setMainId(MutableEntity entity, long goalId) {
        assignGoalId((GoalContraindicationEntity) entity, goalId);
    }

    @Override
    public MutableEntity createMain() {
        return createGoalContraindication();
    }

    @Override
    public String getLogTag() {
        return GoalContraindicationProcessor.class.getSimpleName();
    }

    @Override
    public BaseDao<GoalContraindicationEntity> getMainDao() {
        return goalContraindicationDao;
    }

    @Override
    public BaseDao<ContraindicationEntity> getRelatedDao() {
        return contraindicationDao;
    }

    public GoalContraindicationEntity createGoalContraindication() {
        return new GoalContraindicationEntity();
    }

    public void assignPosition(GoalContraindicationEntity relation, int position) {
    }

    public void assignContraindicationId(GoalContraindicationEntity relation, long contraindicationId) {
        relation.setContraindicationId(contraindicationId);
    }

    public void assignGoalId(GoalContraindicationEntity relation, long goalId) {
        relation.setGoalId(goalId);
    }

    /**
     * The column names are fixed strings, "contr_id" for the main column and "goal_id" for the
     * related one. They are not taken from the DAOs.
     */
    @Override
    public String getMainColumn() {
        return "contr_id";
    }

    @Override
    public String getRelatedColumn() {
        return "goal_id";
    }
}
