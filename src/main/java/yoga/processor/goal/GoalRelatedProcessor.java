/*
 * Adapts the shared relation builder to links from one goal to other goals. Both ends of the link
 * use the goal table, so the related DAO is the GoalDao. Incoming related ids are external ids. A
 * goal missing locally is built from transport data through GoalProcessor.copyTransportFields,
 * tagged with the given user id. setPosition has no effect because assignPosition is empty.
 * Removal only queues deletes into the caller's list.
 */
package yoga.processor.goal;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.MutableEntity;
import com.renvanix.entity.GoalTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.goal.GoalRelatedDao;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.goal.mapping.GoalRelatedEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;

public class GoalRelatedProcessor extends RelatedOperationBuilder {

    private static final String logTag = GoalRelatedProcessor.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final GoalRelatedDao goalRelatedDao = new GoalRelatedDao();
    private static final GoalDao goalDao = new GoalDao();
    private static final GoalProcessor goalMapper = new GoalProcessor();

    /**
     * Callers must pass a GoalRelatedEntity; any other MutableEntity fails the cast with
     * ClassCastException.
     */
    @Override
    public void setPosition(MutableEntity entity, int position) {
        assignPosition((GoalRelatedEntity) entity, position);
    }

    @Override
    public void setRelatedId(MutableEntity entity, long relatedId) {
        assignRelatedId((GoalRelatedEntity) entity, relatedId);
    }

    @Override
    public void setMainId(MutableEntity entity, long goalId) {
        assignGoalId((GoalRelatedEntity) entity, goalId);
    }

    @Override
    public MutableEntity createMain() {
        return createGoalRelated();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public BaseDao<GoalRelatedEntity> getMainDao() {
        return goalRelatedDao;
    }

    @Override
    public BaseDao<GoalEntity> getRelatedDao() {
        return goalDao;
    }

    public GoalRelatedEntity createGoalRelated() {
        return new GoalRelatedEntity();
    }

    public void assignPosition(GoalRelatedEntity relation, int position) {
    }

    public void assignRelatedId(GoalRelatedEntity relation, long relatedId) {
        relation.setRelatedId(relatedId);
    }

    public void assignGoalId(GoalRelatedEntity relation, long goalId) {
        relation.setGoalId(goalId);
    }

    /**
     * The column names are fixed strings, "related_id" for the main column and "goal_id" for the
     * related one.
     */
    @Override
    public String getMainColumn() {
        return "related_id";
    }

    @Override
    public String getRelatedColumn() {
        return "goal_id";
    }

    /**
     * A null array queues nothing. A goal missing locally is built from
     * TransportEntityLoader.getGoal before being passed to addRelatedOperation. Every entry gets
     * the same startPosition and no per-entry index, unlike GoalLessonProcessor.addGoalLessons,
     * which passes i.
     */
    public void addGoalRelations(ArrayList<BatchOperation> operations, long[] relatedGoalIds, long mainGoalId, int startPosition, long userId) {
        if (relatedGoalIds != null) {
            for (int i = 0; i < relatedGoalIds.length; i++) {
                GoalEntity relatedGoalEntity = goalDao.findByExternalId(relatedGoalIds[i]);
                if (relatedGoalEntity == null) {
                    relatedGoalEntity = new GoalEntity();
                    GoalTransportEntity relatedGoalTransport = TransportEntityLoader.getGoal(relatedGoalIds[i]);
                    goalMapper.copyTransportFields(relatedGoalEntity, relatedGoalTransport, userId);
                }
                addRelatedOperation(operations, relatedGoalEntity, mainGoalId, startPosition);
            }
        }
    }

    /**
     * Queues a delete for each link whose goal id matches. Only link rows are queued here, not the
     * related goals themselves.
     */
    public void removeRelationsFromGoal(ArrayList<BatchOperation> operations, long goalId) {
        List<GoalRelatedEntity> relations = goalRelatedDao.findAllByGoalId(goalId);
        for (GoalRelatedEntity entity : relations) {
            operations.add(goalRelatedDao.prepareDelete(entity));
        }
    }
}
