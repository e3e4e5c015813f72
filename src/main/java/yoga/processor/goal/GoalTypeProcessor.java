/*
 * Adapts the shared relation builder to links between a goal and a type. Type ids arrive as
 * external ids. A type missing locally is built from transport data by TypeSyncProcessor.fillType
 * and then handed to the base builder. setPosition has no effect because assignPosition is empty.
 * Removal only queues deletes, which the caller must execute.
 */
package yoga.processor.goal;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.MutableEntity;
import com.renvanix.entity.TypesTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.TypeDao;
import yoga.data.database.goal.GoalTypeDao;
import yoga.data.model.goal.mapping.GoalTypeEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.processor.sync.TypeSyncProcessor;

public class GoalTypeProcessor extends RelatedOperationBuilder {

    private static final String logTag = GoalTypeProcessor.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final GoalTypeDao goalTypeDao = new GoalTypeDao();
    /**
     * Unlike the static link DAO, these two fields belong to each instance, so every
     * GoalTypeProcessor creates its own TypeSyncProcessor and TypeDao.
     */
    private final TypeSyncProcessor typeSyncProcessor = new TypeSyncProcessor();
    private final TypeDao typeDao = new TypeDao();

    @Override
    public void setPosition(MutableEntity entity, int position) {
        assignPosition((GoalTypeEntity) entity, position);
    }

    @Override
    public void setRelatedId(MutableEntity entity, long typeId) {
        assignTypeId((GoalTypeEntity) entity, typeId);
    }

    @Override
    public void setMainId(MutableEntity entity, long goalId) {
        assignGoalId((GoalTypeEntity) entity, goalId);
    }

    @Override
    public MutableEntity createMain() {
        return createGoalType();
    }

    /**
     * A null array queues nothing. A type missing locally is built from
     * TransportEntityLoader.getType and filled with fillType. Each entry is passed to
     * addRelatedOperation with the same startPosition.
     */
    public void addGoalTypes(ArrayList<BatchOperation> operations, long[] typeExternalIds, long goalId, int startPosition) {
        if (typeExternalIds != null) {
            for (int i = 0; typeExternalIds.length > i; i++) {
                TypeEntity typeEntity = typeDao.getByExternalId(typeExternalIds[i]);
                if (typeEntity == null) {
                    typeEntity = new TypeEntity();
                    TypesTransportEntity typesTransport = TransportEntityLoader.getType(typeExternalIds[i]);
                    typeSyncProcessor.fillType(typeEntity, typesTransport);
                }
                addRelatedOperation(operations, typeEntity, goalId, startPosition);
            }
        }
    }

    /**
     * Only queues one delete per existing goal-type link; the caller runs the list.
     */
    public void removeTypesFromGoal(ArrayList<BatchOperation> operations, long goalId) {
        List<GoalTypeEntity> relations = goalTypeDao.findAllByGoalId(goalId);
        for (GoalTypeEntity entity : relations) {
            operations.add(goalTypeDao.prepareDelete(entity));
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public BaseDao<GoalTypeEntity> getMainDao() {
        return goalTypeDao;
    }

    @Override
    public BaseDao<TypeEntity> getRelatedDao() {
        return typeDao;
    }

    public GoalTypeEntity createGoalType() {
        return new GoalTypeEntity();
    }

    public void assignPosition(GoalTypeEntity relation, int position) {
    }

    public void assignTypeId(GoalTypeEntity relation, long typeId) {
        relation.setTypeId(typeId);
    }

    public void assignGoalId(GoalTypeEntity relation, long goalId) {
        relation.setGoalId(goalId);
    }

    /**
     * The column names are fixed strings, "type_id" for the main column and "goal_id" for the
     * related one.
     */
    @Override
    public String getMainColumn() {
        return "type_id";
    }

    @Override
    public String getRelatedColumn() {
        return "goal_id";
    }
}
