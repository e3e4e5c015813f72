/*
 * Stores lessons in the local database from two sources: a transport object through saveLesson,
 * and a bundled resource SQLite database through importLessons. Both paths collect BatchOperation
 * items in a list and pass it to BaseDao.executeBatch, so a lesson row and its type, image,
 * related-lesson and pose-point links are written together. For a lesson already stored, deletes
 * for its current links are queued before the new links. For a new lesson, the links carry the
 * list index of the lesson's insert instead of an id.
 */
package yoga.processor.lesson;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.renvanix.entity.LessonTransportEntity;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.database.query.FreezeDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.TypeDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.lesson.mapping.LessonPointEntity;
import yoga.data.model.lesson.mapping.LessonRelatedEntity;
import yoga.data.model.lesson.mapping.LessonTypeEntity;
import yoga.data.model.pose.mapping.FreezeEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.util.Logger;

public class LessonProcessor extends LocalStringConverter {

    private final static String TAG = LessonProcessor.class.getSimpleName();

    private static final boolean DEBUG = AppSettings.isDebugBuild;
    /**
     * The DAOs and link processors are static, so every LessonProcessor instance shares one set;
     * RelatedProcessor in turn holds its own LessonProcessor.
     */
    private static final FreezeDao freezeDao = new FreezeDao();
    private static final LessonDao lessonDao = new LessonDao();
    private static final GoalLessonDao goalLessonDao = new GoalLessonDao();
    private final static LessonBenefitProcessor benefitProcessor = new LessonBenefitProcessor();
    private final static LessonContraindicationProcessor contraindicationProcessor = new LessonContraindicationProcessor();
    private final static RelatedProcessor relatedProcessor = new RelatedProcessor();
    private final static PointProcessor pointProcessor = new PointProcessor();
    private final static TypeProcessor typeProcessor = new TypeProcessor();
    private final static MediaOperationBuilder mediaOperations = new MediaOperationBuilder();
    private final static ImageSyncProcessor imageProcessor = new ImageSyncProcessor();

    /**
     * Copies transport fields onto an entity without saving it, and the caller decides whether it
     * becomes an insert or an update. Name, description and schedule pass through toLocalString;
     * the other fields are copied as they are. RelatedProcessor also uses this for lessons that
     * are only referenced.
     */
    public void fillLesson(LessonEntity existing, LessonTransportEntity entity) {
        existing.setExternalId(entity.id);
        existing.setName(toLocalString(entity.name));
        existing.setLevelId(entity.levelId);
        existing.setDescription(toLocalString(entity.description));
        existing.setCaveats(entity.caveats);
        existing.setCleaning(entity.cleaning);
        existing.setFood(entity.food);
        existing.setSchedule(toLocalString(entity.schedule));
        existing.setVersion(entity.version);
        existing.setVideoF(entity.videosFemale);
        existing.setVideoM(entity.videosMale);
        existing.setVoiceF(entity.voiceFemale);
        existing.setVoiceM(entity.voiceMale);
        existing.setDuration(entity.duration);
        existing.setSize(entity.size);
        existing.setComplexity(entity.complexity);
        // The pose count is the length of the points array, or 0 when the transport has none;
        // stored point rows are not recounted.
        existing.setCountOfPoses(entity.points != null ? entity.points.length : 0);
        existing.setTimeType(entity.timeType);
        existing.setStream(entity.stream);
        existing.setMeta(entity.meta);
    }

    /**
     * Returns false for a null lesson, and also for a stored lesson when cached is false, because
     * nothing is written then; otherwise returns executeBatch's result. The stored lesson is
     * matched by the transport's external id, not by the local row id.
     */
    public boolean saveLesson(LessonTransportEntity lesson, boolean cached) {
        boolean result = false;
        if (lesson != null) {
            if (DEBUG) {
                Logger.debug(TAG, "Try save Lesson with external id=" + lesson.id);
            }
            LessonEntity existLessonEntity = lessonDao.findByExternalId(lesson.id);
            if (DEBUG) {
                Logger.debug(TAG, "saveLesson existLessonEntity=" + existLessonEntity);
            }
            ArrayList<BatchOperation> operations = new ArrayList<>();
            if (existLessonEntity != null) {
                if (cached) {
                    fillLesson(existLessonEntity, lesson);
                    operations.add(lessonDao.newUpdateOperation(existLessonEntity));
                    // Each link kind is handled as a pair: first deletes for the rows now linked
                    // to the local lesson id, then new rows from the transport's id lists, so
                    // after the batch the links match the transport. Index -1 means the links
                    // point at the existing lesson id rather than at an insert in this batch.
                    typeProcessor.addTypesForLesson(operations, existLessonEntity.getId());
                    typeProcessor.addTypes(operations, lesson.typeIds, existLessonEntity.getId(), -1);
                    imageProcessor.addLessonImagesByParent(operations, existLessonEntity.getId());
                    imageProcessor.addLessonImages(operations, lesson, existLessonEntity.getId(), -1);
                    relatedProcessor.addRelatedForLesson(operations, existLessonEntity.getId());
                    relatedProcessor.addRelatedLessons(operations, lesson.relatedIds, existLessonEntity.getId(), -1);
                    pointProcessor.addPointsForLesson(operations, existLessonEntity.getId());
                    pointProcessor.addPoints(operations, lesson.points, existLessonEntity.getId(), -1);
                    if (AppSettings.isDebugBuild) {
                        Logger.debug(TAG, "saveLesson operations = " + operations.size());
                    }
                    result = BaseDao.executeBatch(operations);
                }
            } else {
                // index of the lesson insert, referenced by the dependent rows
                int size = operations.size();
                LessonEntity lessonEntity = new LessonEntity();
                fillLesson(lessonEntity, lesson);
                // The list is empty when size is read, so this insert sits at index 0. The
                // builders below get lesson id -1 with that index because the new lesson has no
                // local id yet, and no deletes are queued since it has no links.
                operations.add(lessonDao.newInsertOperation(lessonEntity));
                typeProcessor.addTypes(operations, lesson.typeIds, -1, size);
                imageProcessor.addLessonImages(operations, lesson, -1, size);
                relatedProcessor.addRelatedLessons(operations, lesson.relatedIds, -1, size);
                pointProcessor.addPoints(operations, lesson.points, -1, size);
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "saveLesson operations = " + operations.size());
                }
                result = BaseDao.executeBatch(operations);
            }
        }
        return result;
    }

    /**
     * Finds a lesson id through goalLessonDao from poseId and uses that lesson's complexity to
     * pick a freeze row for id. Example: complexity 2 gives getFreeze(id, 2), and an unknown
     * lesson gives getFreeze(id, 4). When no freeze row matches, 5000 is returned.
     */
    public int getPoseDuration(long id, long poseId) {
        int complexity;
        long lessonId = goalLessonDao.getLessonId(poseId);
        final LessonEntity lessonEntity = lessonDao.findById(lessonId);
        if (lessonEntity == null) {
            // default complexity when the lesson is unknown
            complexity = 4;
        } else {
            complexity = lessonEntity.getComplexity();
        }
        FreezeEntity freezeEntity = freezeDao.getFreeze(id, complexity);
        if (freezeEntity != null) {
            return freezeEntity.getDuration();
        }
        return 5000;
    }

    /**
     * Returns true without writing when the lesson is missing or already flagged, so a caller
     * cannot tell those cases from a successful write. Otherwise it sets the flag to 1 and returns
     * the result of a one-operation batch.
     */
    public boolean markDownloaded(long id) {
        LessonEntity lessonEntity = lessonDao.findById(id);
        if (lessonEntity != null && !lessonEntity.isDownload()) {
            lessonEntity.setDownload(1);
            ArrayList<BatchOperation> operations = new ArrayList<>();
            operations.add(lessonDao.newUpdateOperation(lessonEntity));
            return BaseDao.executeBatch(operations);
        } else {
            return true;
        }

    }

    /**
     * Writes each row of the resource lessons table in a batch of its own. Returns true when the
     * cursor is null or empty. Returns false at the first failed batch, by which time the batches
     * for earlier rows have already been executed.
     */
    public boolean importLessons(SQLiteDatabase resourceDatabase) {
        lessonDao.reset();
        EntityTable<LessonEntity> entityCreator = LessonEntity.ENTITY_CREATOR;
        Cursor cursor = resourceDatabase.query("lessons", entityCreator.getProjections(), null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (DEBUG) {
                Logger.debug(TAG, "Get " + cursor.getCount() + " lessons elements from db");
            }
            do {
                // A fresh list per row keeps each lesson's operations and insert index separate,
                // so size below is always 0.
                ArrayList<BatchOperation> operations = new ArrayList<>();
                LessonEntity entity = entityCreator.create(cursor);
                if (entity != null) {
                    LessonEntity existingLessonEntity = lessonDao.findByExternalId(entity.getExternalId());
                    if (existingLessonEntity != null) {
                        // A stored lesson is replaced only when the resource version is strictly
                        // greater; otherwise no operations are added and the empty list still goes
                        // to executeBatch.
                        if (entity.getVersion() > existingLessonEntity.getVersion()) {
                            existingLessonEntity.updateLesson(entity);
                            operations.add(lessonDao.newUpdateOperation(existingLessonEntity));
                            // entity.getId() is the row id inside the resource database and finds
                            // the child rows there; existingLessonEntity.getId() is the local id
                            // the links are written for.
                            imageProcessor.addImagesFromDatabase(resourceDatabase, operations, 4, entity.getId(), existingLessonEntity.getId(), -1);
                            saveTypes(resourceDatabase, operations, entity.getId(), existingLessonEntity.getId(), -1);
                            saveRelated(resourceDatabase, operations, entity.getId(), existingLessonEntity.getId(), -1);
                            savePoints(resourceDatabase, operations, entity.getId(), existingLessonEntity.getId(), -1);
                        }
                    } else {
                        // The resource row id is kept for the child queries before the entity's id
                        // is set to -1, so the insert does not carry the resource database's id.
                        long entityId = entity.getId();
                        entity.setId(-1);
                        int size = operations.size();
                        operations.add(lessonDao.newInsertOperation(entity));
                        imageProcessor.addImagesFromDatabase(resourceDatabase, operations, 4, entityId, -1, size);
                        saveTypes(resourceDatabase, operations, entityId, -1, size);
                        saveRelated(resourceDatabase, operations, entityId, -1, size);
                        savePoints(resourceDatabase, operations, entityId, -1, size);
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
     * localId is the lesson's id in the resource database, remoteId the local lesson id (-1 for an
     * insert) and size the insert index (-1 for an update). Each linked type is read from the
     * resource types table and matched to the local TypeEntity with the same external id.
     */
    public void saveTypes(SQLiteDatabase resourceDatabase, ArrayList<BatchOperation> operations, long localId, long remoteId, int size) {
        TypeDao typeDao = new TypeDao();
        EntityTable<TypeEntity> entityCreator = TypeEntity.ENTITY_CREATOR;
        EntityTable<LessonTypeEntity> entityCreators = LessonTypeEntity.ENTITY_CREATOR;
        Cursor cursor = resourceDatabase.query("lessons_types", entityCreators.getProjections(), "lessons_id=?", new String[]{String.valueOf(localId)}, null, null, null);
        if (DEBUG) {
            Logger.debug(TAG, "Get " + cursor.getCount() + " types elements for lesson from assets db");
        }
        // A positive remoteId marks a stored lesson, so its current type links are queued for
        // deletion before the replacements; an insert passes -1 and skips this.
        if (remoteId > 0) {
            typeProcessor.addTypesForLesson(operations, remoteId);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LessonTypeEntity entity = entityCreators.create(cursor);
                Cursor lessonCursor = resourceDatabase.query("types", entityCreator.getProjections(), "_id=?", new String[]{String.valueOf(entity.getTypeId())}, null, null, null);
                lessonCursor.moveToFirst();
                TypeEntity typeEntity = typeDao.findByExternalId(entityCreator.create(lessonCursor).getExternalId());
                lessonCursor.close();
                typeProcessor.addOptionalRelatedOperation(operations, typeEntity, remoteId, size);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void saveRelated(SQLiteDatabase resourceDatabase, ArrayList<BatchOperation> operations, long localId, long remoteId, int size) {
        LessonDao lessonDao = new LessonDao();
        EntityTable<LessonEntity> entityCreator = LessonEntity.ENTITY_CREATOR;
        EntityTable<LessonRelatedEntity> entityCreators = LessonRelatedEntity.ENTITY_CREATOR;
        Cursor cursor = resourceDatabase.query("lessons_related", entityCreators.getProjections(), "lesson_id=?", new String[]{String.valueOf(localId)}, null, null, null);
        if (DEBUG) {
            Logger.debug(TAG, "Get " + cursor.getCount() + " lessons elements for lesson from assets db");
        }
        if (remoteId > 0) {
            relatedProcessor.addRelatedForLesson(operations, remoteId);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LessonRelatedEntity entity = entityCreators.create(cursor);
                Cursor lessonCursor = resourceDatabase.query("lessons", entityCreator.getProjections(), "_id=?", new String[]{String.valueOf(entity.getRelatedId())}, null, null, null);
                lessonCursor.moveToFirst();
                LessonEntity lessonEntity = entityCreator.create(lessonCursor);
                // A related lesson not yet stored locally becomes a new entity copied from the
                // resource row by updateLesson; it is not inserted here, only passed to
                // addOptionalRelatedOperation.
                LessonEntity existEntity = lessonDao.findByExternalId(lessonEntity.getExternalId());
                if (existEntity == null) {
                    existEntity = new LessonEntity();
                    existEntity.updateLesson(lessonEntity);
                }
                lessonCursor.close();
                relatedProcessor.addOptionalRelatedOperation(operations, existEntity, remoteId, size);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void savePoints(SQLiteDatabase resourceDatabase, ArrayList<BatchOperation> operations, long localId, long remoteId, int size) {
        PoseDao poseDao = new PoseDao();
        EntityTable<PoseEntity> entityCreator = PoseEntity.ENTITY_CREATOR;
        EntityTable<LessonPointEntity> entityCreators = LessonPointEntity.ENTITY_CREATOR;
        Cursor cursor = resourceDatabase.query("lesson_points", entityCreators.getProjections(), "lesson_id=?", new String[]{String.valueOf(localId)}, null, null, null);
        if (DEBUG) {
            Logger.debug(TAG, "Get " + cursor.getCount() + " poses elements for lesson from assets db");
        }
        if (remoteId > 0) {
            pointProcessor.addPointsForLesson(operations, remoteId);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                LessonPointEntity entity = entityCreators.create(cursor);
                Cursor poseCursor = resourceDatabase.query("poses", entityCreator.getProjections(), "_id=?", new String[]{String.valueOf(entity.getPointId())}, null, null, null);
                poseCursor.moveToFirst();
                PoseEntity poseEntity = poseDao.findByExternalId(entityCreator.create(poseCursor).getExternalId());
                poseCursor.close();
                // The sort order comes from the resource row's own value, not from an array index
                // as in PointProcessor.addPoints.
                pointProcessor.addRelatedOperationAt(operations, poseEntity, entity.getSortOrder(), remoteId, size);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

}
