/*
 * Turns goal data into batched writes to the local goal tables, from two sources: transport
 * objects (copyTransportFields, saveGoal, addSaveGoalOperations) and rows read from another
 * SQLiteDatabase (syncGoalsFromDatabase and its type, related and lesson helpers). Each path
 * collects BatchOperation objects in a list and hands the whole list to BaseDao.executeBatch, so a
 * goal and its link rows go to the database in one call. An existing goal is addressed by its row
 * id with an order index of -1. A new goal is passed as id -1L plus the list index of its insert
 * operation, so link operations can point at a row that does not exist yet.
 */
package yoga.processor.goal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.renvanix.entity.GoalTransportEntity;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.TypeDao;
import yoga.data.database.goal.CategoryDao;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.goal.mapping.GoalLessonEntity;
import yoga.data.model.goal.mapping.GoalRelatedEntity;
import yoga.data.model.goal.mapping.GoalTypeEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.util.Logger;

public class GoalProcessor extends LocalStringConverter {

    /**
     * Every Logger.log call in this class is guarded by debug, so release builds never build the
     * log strings.
     */
    private static final String tag = GoalProcessor.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    /**
     * Static DAOs shared by every instance; changeFavorite and addRelatedOperations create their
     * own GoalDao instead of using goalDao.
     */
    private static final GoalDao goalDao = new GoalDao();
    private static final LevelDao levelDao = new LevelDao();
    private static final CategoryDao categoryDao = new CategoryDao();

    /**
     * Per-relation operation builders, static and shared, used by the save and sync paths.
     */
    private static final GoalLessonProcessor goalLessonOperations = new GoalLessonProcessor();
    private static final GoalRelatedProcessor goalRelatedOperations = new GoalRelatedProcessor();
    private static final GoalContraindicationProcessor contraindicationOperations = new GoalContraindicationProcessor();
    private static final GoalBenefitProcessor benefitOperations = new GoalBenefitProcessor();
    private static final GoalTypeProcessor typeOperations = new GoalTypeProcessor();
    private static final MediaOperationBuilder mediaOperations = new MediaOperationBuilder();
    private static final ImageSyncProcessor imageOperations = new ImageSyncProcessor();

    /**
     * Copies a transport goal onto an entity, either freshly created or loaded. The entity's id
     * picks the new-versus-existing branch below, so a new goal's id must not be above zero. Level
     * and category are only overwritten when usable: an unknown levelId, or a categoryId of 0 or
     * less, keeps the current value.
     */
    public void copyTransportFields(final GoalEntity updatedGoalEntity, final GoalTransportEntity goalTransportEntity,
                                    final long categoryId) {
        updatedGoalEntity.setExternalId(goalTransportEntity.id);
        updatedGoalEntity.setName(toLocalString(goalTransportEntity.name));
        // The transport carries the level's external id; it is mapped to the local level row id,
        // and a miss leaves levelId unchanged.
        final LevelEntity level = levelDao.getByExternalId(goalTransportEntity.levelId);
        if (level != null) {
            updatedGoalEntity.setLevelId(level.getId());
        }
        updatedGoalEntity.setDescription(toLocalString(goalTransportEntity.description));
        updatedGoalEntity.setCaveats(goalTransportEntity.caveats);
        updatedGoalEntity.setCleaning(goalTransportEntity.cleaning);
        updatedGoalEntity.setFood(goalTransportEntity.food);
        updatedGoalEntity.setGoalOrder(goalTransportEntity.order);
        updatedGoalEntity.setInAppId(goalTransportEntity.iapId);
        updatedGoalEntity.setSchedule(toLocalString(goalTransportEntity.schedule));
        updatedGoalEntity.setVersion(goalTransportEntity.version);
        updatedGoalEntity.setVideoF(goalTransportEntity.videosFemale);
        updatedGoalEntity.setVideoM(goalTransportEntity.videosMale);
        updatedGoalEntity.setVoiceF(goalTransportEntity.voiceFemale);
        updatedGoalEntity.setVoiceM(goalTransportEntity.voiceMale);
        if (categoryId > 0) {
            updatedGoalEntity.setCategoryId(categoryId);
        }
        // The count comes from the transport's lesson id array, not from stored links; a null
        // array counts as 0.
        updatedGoalEntity.setCountOfLessons(goalTransportEntity.lessonIds != null ? goalTransportEntity.lessonIds.length : 0);
        // For an existing row, a goal going from inactive to active has countOfOpening reset to 0
        // (stored active=false, transport active=true gives active=true, countOfOpening=0). Any
        // other combination copies the flag and keeps the count. A new row starts with
        // countOfOpening 3.
        if (updatedGoalEntity.getId() > 0) {
            if (!updatedGoalEntity.isActive() && goalTransportEntity.active) {
                updatedGoalEntity.setActive(true);
                updatedGoalEntity.setCountOfOpening(0);
            } else {
                updatedGoalEntity.setActive(goalTransportEntity.active);
            }
        } else {
            updatedGoalEntity.setActive(goalTransportEntity.active);
            updatedGoalEntity.setCountOfOpening(3);
        }
        updatedGoalEntity.setFeatured(goalTransportEntity.featured);
    }

    /**
     * Builds the operations for one goal and runs them as a single batch, returning executeBatch's
     * result. With a null transport, or an existing goal and overwriteExist false, the list stays
     * empty and an empty batch is executed.
     */
    public boolean saveGoal(final GoalTransportEntity goalTransportEntity,
                            final boolean overwriteExist,
                            final long categoryId) {
        ArrayList<BatchOperation> operations = new ArrayList<>();
        addSaveGoalOperations(operations, goalTransportEntity, overwriteExist, categoryId);
        return BaseDao.executeBatch(operations);
    }

    /**
     * Appends to the caller's list without executing it, so several goals can share one batch. The
     * external id decides between updating the stored goal and inserting a new one.
     */
    public void addSaveGoalOperations(final ArrayList<BatchOperation> operations,
                                      final GoalTransportEntity goalTransportEntity,
                                      final boolean overwriteExist,
                                      final long categoryId) {
        if (goalTransportEntity != null) {
            if (debug) Logger.log(tag, "addSaveGoalOperation Try save goal with external id=" + goalTransportEntity.id);
            final GoalEntity existGoalEntity = goalDao.findByExternalId(goalTransportEntity.id);
            if (debug) Logger.log(tag, "addSaveGoalOperation Try save goal existGoalEntity=" + existGoalEntity);
            if (existGoalEntity != null) {
                if (overwriteExist) {
                    if (debug) Logger.log(tag, "addSaveGoalOperation start save exist");
                    copyTransportFields(existGoalEntity, goalTransportEntity, categoryId);
                    operations.add(goalDao.prepareUpdate(existGoalEntity));
                    // For lessons, types and relations, the remove is queued before the add, so
                    // the transport arrays replace the stored links instead of merging with them.
                    goalLessonOperations.removeLessonsFromGoal(operations, existGoalEntity.getId());
                    goalLessonOperations.addGoalLessons(operations, goalTransportEntity.lessonIds, existGoalEntity.getId(), -1);
                    typeOperations.removeTypesFromGoal(operations, existGoalEntity.getId());
                    typeOperations.addGoalTypes(operations, goalTransportEntity.typeIds, existGoalEntity.getId(), -1);
                    imageOperations.addGoalImagesByParent(operations, existGoalEntity.getId());
                    imageOperations.addGoalImages(operations, goalTransportEntity, existGoalEntity.getId(), -1);
                    goalRelatedOperations.removeRelationsFromGoal(operations, existGoalEntity.getId());
                    // categoryId is passed to the relation builder as well as stored on the goal.
                    goalRelatedOperations.addGoalRelations(operations, goalTransportEntity.related, existGoalEntity.getId(), -1, categoryId);
                    if (debug) Logger.log(tag, "addSaveGoalOperation start save exist executeBatch operations = " + operations.size());
                } else {
                    if (debug) Logger.log(tag, "addSaveGoalOperation skip save exist");
                }
            } else {
                if (debug) Logger.log(tag, "addSaveGoalOperation start save new");
                // This is the index the goal insert will take in a list that may already hold
                // other goals' operations. With 7 queued operations, the insert lands at 7, and
                // every link builder gets 7 together with goal id -1L.
                final int startIndex = operations.size();
                final GoalEntity newGoalEntity = new GoalEntity();
                copyTransportFields(newGoalEntity, goalTransportEntity, categoryId);
                operations.add(goalDao.prepareInsert(newGoalEntity));
                goalLessonOperations.addGoalLessons(operations, goalTransportEntity.lessonIds, -1L, startIndex);
                typeOperations.addGoalTypes(operations, goalTransportEntity.typeIds, -1L, startIndex);
                imageOperations.addGoalImages(operations, goalTransportEntity, -1L, startIndex);
                goalRelatedOperations.addGoalRelations(operations, goalTransportEntity.related, -1L, startIndex, categoryId);
                if (debug) Logger.log(tag, "addSaveGoalOperation start save new executeBatch operations = " + operations.size());
            }
        }
    }

    /**
     * Copies goals from another database's goals table, and their link tables, into the local
     * store, one batch per source row. A local goal with the same external id is updated only when
     * the source version is strictly higher. Source 5 over local 4 updates; 4 over 4 queues
     * nothing, though the empty batch still runs. Returns false at the first failing batch, after
     * earlier rows' batches have already run. A null or empty cursor returns true.
     */
    public boolean syncGoalsFromDatabase(final SQLiteDatabase sqLiteDatabase) {
        goalDao.resetVersions();
        final EntityTable<GoalEntity> creator = GoalEntity.ENTITY_CREATOR;
        Cursor cursor = sqLiteDatabase.query("goals", creator.getProjections(),
                null, null,null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (debug) Logger.log(tag, "Get " + cursor.getCount() + " goals elements from db");
            do {
                // A fresh list per source row means each goal is executed in its own batch.
                final ArrayList<BatchOperation> operations = new ArrayList<>();
                final GoalEntity assetEntity = creator.create(cursor);
                if (assetEntity != null) {
                    final GoalEntity existEntity = goalDao.findByExternalId(assetEntity.getExternalId());
                    if (existEntity != null) {
                        if (assetEntity.getVersion() > existEntity.getVersion()) {
                            existEntity.updateGoal(assetEntity);
                            operations.add(goalDao.prepareUpdate(existEntity));
                            // Link helpers read the source tables with the source row id and write
                            // against the local goal id.
                            imageOperations.addImagesFromDatabase(sqLiteDatabase, operations, 3, assetEntity.getId(),
                                    existEntity.getId(), -1);
                            addTypeOperations(sqLiteDatabase, operations, assetEntity.getId(), existEntity.getId(), -1);
                            addRelatedOperations(sqLiteDatabase, operations, assetEntity.getId(), existEntity.getId(), -1);
                            addLessonOperations(sqLiteDatabase, operations, assetEntity.getId(), existEntity.getId(), -1);
                        }
                    } else {
                        // The source row id is kept for reading its links from the source tables,
                        // then set to -1 so the insert is not prepared with the source database's
                        // id.
                        final long parentId = assetEntity.getId();
                        assetEntity.setId(-1L);
                        final int startIndex = operations.size();
                        operations.add(goalDao.prepareInsert(assetEntity));
                        imageOperations.addImagesFromDatabase(sqLiteDatabase, operations, 3,
                                parentId, -1L, startIndex);
                        addTypeOperations(sqLiteDatabase, operations, parentId, -1L, startIndex);
                        addRelatedOperations(sqLiteDatabase, operations, parentId, -1L, startIndex);
                        addLessonOperations(sqLiteDatabase, operations, parentId, -1L, startIndex);
                    }
                }
                if (!BaseDao.executeBatch(operations)) {
                    cursor.close();
                    return false;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return true;
    }

    /**
     * Queues type links for one goal from the source goals_types table. Each link holds a source
     * type row id, so that row is read from the source types table for its external id, which then
     * finds the local TypeEntity. That entity goes to addOptionalRelatedOperation with either the
     * local goal id or the insert index. A goal that exists locally (id above zero) has its
     * current type links removed first; a new goal (-1L) has nothing to remove.
     */
    public void addTypeOperations(final SQLiteDatabase sqLiteDatabase,
                                   final ArrayList<BatchOperation> operations,
                                   final long assetGoalEntityId,
                                   final long existGoalEntityId,
                                   final int insertOrderIndex) {
        final TypeDao typeDao = new TypeDao();
        final EntityTable<TypeEntity> typeEntityEntityTable = TypeEntity.ENTITY_CREATOR;
        final EntityTable<GoalTypeEntity> goalTypeCreator = GoalTypeEntity.ENTITY_CREATOR;
        Cursor cursorGoalTypes = sqLiteDatabase.query("goals_types",
                goalTypeCreator.getProjections(), "goal_id=?",
                new String[]{String.valueOf(assetGoalEntityId)}, null, null, null);
        if (debug) Logger.log(tag, "Get " + cursorGoalTypes.getCount() + " types elements for goal from assets db");
        if (existGoalEntityId > 0) {
            typeOperations.removeTypesFromGoal(operations, existGoalEntityId);
        }
        if (cursorGoalTypes != null && cursorGoalTypes.moveToFirst()) {
            do {
                final GoalTypeEntity assetType = goalTypeCreator.create(cursorGoalTypes) ;
                final Cursor cursorTypeEntry = sqLiteDatabase.query("types",
                        typeEntityEntityTable.getProjections(), "_id=?",
                        new String[]{String.valueOf(assetType.getTypeId())}, null, null, null);
                cursorTypeEntry.moveToFirst();
                final TypeEntity existTypeEntity = typeDao.getByExternalId(typeEntityEntityTable.create(cursorTypeEntry).getExternalId());
                cursorTypeEntry.close();
                typeOperations.addOptionalRelatedOperation(operations, existTypeEntity, existGoalEntityId, insertOrderIndex);
            } while (cursorGoalTypes.moveToNext());
        }
        cursorGoalTypes.close();
    }

    /**
     * Same pattern for goals_related, where each link points at another row of the source goals
     * table.
     */
    public void addRelatedOperations(final SQLiteDatabase sqLiteDatabase,
                               final ArrayList<BatchOperation> operations,
                               final long assetGoalEntityId,
                               final long existGoalEntityId,
                               final int insertOrderIndex) {
        final GoalDao parentDao = new GoalDao();
        final EntityTable<GoalEntity> parentCreator = GoalEntity.ENTITY_CREATOR;
        final EntityTable<GoalRelatedEntity> relatedCreator = GoalRelatedEntity.ENTITY_CREATOR;
        Cursor cursorGoalRelated = sqLiteDatabase.query("goals_related",
                relatedCreator.getProjections(), "goal_id=?",
                new String[]{String.valueOf(assetGoalEntityId)}, null, null, null);
        if (debug) Logger.log(tag, "Get " + cursorGoalRelated.getCount() + " goals elements for goal from assets db");
        if (existGoalEntityId > 0) {
            goalRelatedOperations.removeRelationsFromGoal(operations, existGoalEntityId);
        }
        if (cursorGoalRelated != null && cursorGoalRelated.moveToFirst()) {
            do {
                final GoalRelatedEntity assetRelated = relatedCreator.create(cursorGoalRelated) ;
                final Cursor cursorRelated = sqLiteDatabase.query("goals",
                        parentCreator.getProjections(), "_id=?",
                        new String[]{String.valueOf(assetRelated.getRelatedId())}, null, null, null);
                cursorRelated.moveToFirst();
                final GoalEntity assetEntry = parentCreator.create(cursorRelated);
                GoalEntity existRelatedGoal = parentDao.findByExternalId(assetEntry.getExternalId());
                // A related goal not yet stored locally is passed as a new, unsaved GoalEntity
                // filled from the source row through updateGoal.
                if (existRelatedGoal == null) {
                    existRelatedGoal = new GoalEntity();
                    existRelatedGoal.updateGoal(assetEntry);
                }
                cursorRelated.close();
                goalRelatedOperations.addOptionalRelatedOperation(operations, existRelatedGoal, existGoalEntityId, insertOrderIndex);
            } while (cursorGoalRelated.moveToNext());
        }
        cursorGoalRelated.close();
    }

    /**
     * Same pattern for goals_lessons, except that each link also carries a position from the
     * source row.
     */
    public void addLessonOperations(final SQLiteDatabase sqLiteDatabase,
                                   final ArrayList<BatchOperation> operations,
                                   final long assetGoalEntityId,
                                   final long existGoalEntityId,
                                   final int insertOrderIndex) {
        final LessonDao lessonDao = new LessonDao();
        final EntityTable<LessonEntity> lessonEntityEntityTable = LessonEntity.ENTITY_CREATOR;
        final EntityTable<GoalLessonEntity> goalLessonsCreator = GoalLessonEntity.ENTITY_CREATOR;
        Cursor cursorGoalLessons = sqLiteDatabase.query("goals_lessons",
                goalLessonsCreator.getProjections(), "goal_id=?",
                new String[]{String.valueOf(assetGoalEntityId)}, null, null, null);
        if (debug) Logger.log(tag, "Get " + cursorGoalLessons.getCount() + " levels elements for goal from assets db");
        if (existGoalEntityId > 0) {
            goalLessonOperations.removeLessonsFromGoal(operations, existGoalEntityId);
        }
        if (cursorGoalLessons != null && cursorGoalLessons.moveToFirst()) {
            do {
                final GoalLessonEntity assetGoalLesson = goalLessonsCreator.create(cursorGoalLessons) ;
                final Cursor cursorLessonEntry = sqLiteDatabase.query("lessons",
                        lessonEntityEntityTable.getProjections(), "_id=?",
                        new String[]{String.valueOf(assetGoalLesson.getLessonId())}, null, null, null);
                cursorLessonEntry.moveToFirst();
                final LessonEntity existLessonEntity = lessonDao.findByExternalId(lessonEntityEntityTable.create(cursorLessonEntry).getExternalId());
                cursorLessonEntry.close();
                // The source link's position is passed through addRelatedOperationAt so that
                // lesson order is carried over.
                goalLessonOperations.addRelatedOperationAt(operations, existLessonEntity, assetGoalLesson.getPosition(), existGoalEntityId, insertOrderIndex);
            } while (cursorGoalLessons.moveToNext());
        }
        cursorGoalLessons.close();
    }

    /**
     * Toggles favorite between 0 and 1 on the goal with this row id, writes it back and returns
     * update's result. Any other stored value is left as is but still written.
     */
    public boolean changeFavorite(final long goalId) {
        final GoalDao goalDao = new GoalDao();
        final GoalEntity goal = goalDao.queryById(goalId);
        if (goal.getFavorite() == 0) {
            goal.setFavorite(1);
            if (debug) Logger.log(tag, "changeFavorite goalId=" + goalId + " make favorite");
        } else if (goal.getFavorite() == 1) {
            goal.setFavorite(0);
            if (debug) Logger.log(tag, "changeFavorite goalId=" + goalId + " make not favorite");
        }
        return goalDao.update(goal);
    }
}
