/*
 * Manages links between goals and lessons: it builds link rows through the shared relation
 * builder, removes them, and tracks each link's complete and active flags. Unlike the other goal
 * link processors, it stores the position on the link. It also overrides setId, so the base
 * builder's id step copies progress state from an existing link onto the entity. Incoming lesson
 * ids are external ids; lessons missing locally are built from transport data. Methods either
 * queue into the caller's list or run their own batch and return its result.
 */
package yoga.processor.goal;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.MutableEntity;
import com.renvanix.entity.LessonTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.model.goal.mapping.GoalLessonEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.processor.lesson.LessonProcessor;
import yoga.util.Logger;

public class GoalLessonProcessor extends RelatedOperationBuilder {

    private static final String logTag = GoalLessonProcessor.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final GoalLessonDao goalLessonDao = new GoalLessonDao();
    private static final LessonDao lessonDao = new LessonDao();
    private static final GoalDao goalDao = new GoalDao();
    private static final LessonProcessor lessonMapper = new LessonProcessor();

    @Override
    public void setPosition(MutableEntity entity, int position) {
        assignPosition((GoalLessonEntity) entity, position);
    }

    @Override
    public void setRelatedId(MutableEntity entity, long lessonId) {
        assignLessonId((GoalLessonEntity) entity, lessonId);
    }

    @Override
    public void setMainId(MutableEntity entity, long goalId) {
        assignGoalId((GoalLessonEntity) entity, goalId);
    }

    /**
     * Sends the base class's id hook to fillLessonState, which treats the id as a local lesson id.
     */
    @Override
    protected void setId(MutableEntity entity, long lessonId) {
        fillLessonState((GoalLessonEntity) entity, lessonId);
    }

    @Override
    public MutableEntity createMain() {
        return createGoalLesson();
    }

    /**
     * Only queues one delete per existing link of the goal. Nothing runs until the caller executes
     * the list.
     */
    public void removeLessonsFromGoal(ArrayList<BatchOperation> operations, long goalId) {
        if (debugEnabled) {
            Logger.debug(logTag, "removeLessonsFromGoal goalId=" + goalId);
        }
        List<GoalLessonEntity> relations = goalLessonDao.findAllByGoalId(goalId);
        for (GoalLessonEntity entity : relations) {
            operations.add(goalLessonDao.prepareDelete(entity));
        }
    }

    /**
     * A null array queues nothing. A lesson not found locally is built from
     * TransportEntityLoader.getLesson and filled by LessonProcessor.fillLesson. Each lesson goes
     * to addRelatedOperationAt with its index i as well as startPosition. For ids {10, 20}, the
     * two calls get indexes 0 and 1 and the same startPosition.
     */
    public void addGoalLessons(ArrayList<BatchOperation> operations, long[] lessonExternalIds, long goalId, int startPosition) {
        if (debugEnabled) {
            Logger.debug(logTag, "addGoalLessonsOperations goalId=" + goalId + " goalPos=" + startPosition);
        }
        if (lessonExternalIds != null) {
            for (int i = 0; lessonExternalIds.length > i; i++) {
                LessonEntity lessonEntity = lessonDao.findByExternalId(lessonExternalIds[i]);
                if (lessonEntity == null) {
                    lessonEntity = new LessonEntity();
                    LessonTransportEntity lessonTransportEntity = TransportEntityLoader.getLesson(lessonExternalIds[i]);
                    lessonMapper.fillLesson(lessonEntity, lessonTransportEntity);
                }
                addRelatedOperationAt(operations, lessonEntity, i, goalId, startPosition);
            }
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public BaseDao<GoalLessonEntity> getMainDao() {
        return goalLessonDao;
    }

    @Override
    public BaseDao<LessonEntity> getRelatedDao() {
        return lessonDao;
    }

    public GoalLessonEntity createGoalLesson() {
        return new GoalLessonEntity();
    }

    public void assignPosition(GoalLessonEntity relation, int position) {
        relation.setPosition(position);
    }

    public void assignLessonId(GoalLessonEntity relation, long lessonId) {
        relation.setLessonId(lessonId);
    }

    public void assignGoalId(GoalLessonEntity relation, long goalId) {
        relation.setGoalId(goalId);
    }

    @Override
    public String getMainColumn() {
        return "lesson_id";
    }

    @Override
    public String getRelatedColumn() {
        return "goal_id";
    }

    /**
     * Returns false when the link is missing or already complete, so a second call for the same
     * link reports false. Otherwise it sets complete to 1 and returns the batch result.
     */
    public boolean markLessonComplete(long internalId) {
        GoalLessonEntity goalLesson = goalLessonDao.queryById(internalId);
        if (goalLesson == null || goalLesson.isComplete()) {
            return false;
        }
        ArrayList<BatchOperation> operations = new ArrayList();
        goalLesson.setComplete(1);
        operations.add(goalLessonDao.prepareUpdate(goalLesson));
        return BaseDao.executeBatch(operations);
    }

    /**
     * A missing or completed link returns false. Otherwise every link of the same goal is updated:
     * the chosen link gets active 1 and all others get 0. For links 5, 6 and 7 with internalId 6,
     * three updates are queued and only link 6 ends up active.
     */
    public boolean setActiveLesson(long internalId) {
        GoalLessonEntity lesson = goalLessonDao.queryById(internalId);
        if (lesson == null || lesson.isComplete()) {
            return false;
        }
        ArrayList<BatchOperation> operations = new ArrayList();
        for (GoalLessonEntity goalLesson : goalLessonDao.findAllByGoalId(lesson.getGoalId())) {
            if (goalLesson.getId() == internalId) {
                if (debugEnabled) {
                    Logger.debug(logTag, "Set active goal lesson " + goalLesson.getId());
                }
                goalLesson.setActive(1);
            } else {
                goalLesson.setActive(0);
            }
            operations.add(goalLessonDao.prepareUpdate(goalLesson));
        }
        return BaseDao.executeBatch(operations);
    }

    /**
     * The lesson must exist locally and a link must be found by lesson id. Only then are the
     * link's active flag, complete flag and activation time copied onto the given entity. If any
     * piece is missing, the entity is left unchanged.
     */
    protected void fillLessonState(GoalLessonEntity lessonEntity, long internalId) {
        Logger.debug(logTag, "fillEntity LessonPointEntity start entity Id=" + internalId);
        LessonEntity lesson = (LessonEntity) lessonDao.queryById(internalId);
        if (lesson == null) {
            if (debugEnabled) {
                Logger.debug(logTag, "fillEntity LessonPointEntity skip, lessonEntity == null");
            }
        } else {
            if (debugEnabled) {
                Logger.debug(logTag, "fillEntity LessonPointEntity start lessonEntity.getId()=" + internalId);
            }
            GoalLessonEntity goalLesson = goalLessonDao.findByLessonId(internalId);
            // The null check on the target entity comes after both lookups, so the queries run
            // even when there is nothing to fill.
            if (lessonEntity == null) {
                if (debugEnabled) {
                    Logger.debug(logTag, "fillEntity LessonPointEntity skip, because entity == null");
                }
            } else if (goalLesson == null) {
                if (debugEnabled) {
                    Logger.debug(logTag, "fillEntity LessonPointEntity skip, because goalLessonEntity == null, entity Id=" + internalId);
                }
            } else {
                if (debugEnabled) {
                    Logger.debug(logTag, "fillEntity LessonPointEntity pass info");
                }
                lessonEntity.setActive(goalLesson.getActive());
                lessonEntity.setComplete(goalLesson.getComplete());
                lessonEntity.setActivationTime(goalLesson.getActivationTime());
            }
        }
    }
}
