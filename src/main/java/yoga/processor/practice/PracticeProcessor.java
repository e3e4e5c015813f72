/*
 * Manages practice records and keeps related rows in step. It creates, renames, deletes,
 * favourites and marks practices for download, and adjusts their stored duration when poses are
 * added or removed. It also imports practices from server transport objects, shared practices, and
 * a second SQLite database. Each write builds a list of BatchOperation, runs it once through
 * BaseDao.executeBatch, and returns that result, or appends to a caller's list. For a practice
 * inserted in the same batch, its list position is passed as practiceRowId with -1 as the id, and
 * PracticePoseProcessor and ImageSyncProcessor write child rows against that position. sourceType
 * is set to 1 for user-made and server practices without iap, 2 with iap, and 3 for shared ones.
 */
package yoga.processor.practice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.marqode.yogaplus.R;
import com.renvanix.entity.PracticeTransportEntity;
import com.renvanix.entity.SharePracticeTransportEntity;
import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.error.TransportException;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.query.FreezeDao;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.model.pose.mapping.FreezeEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.data.model.practice.mapping.PracticePoseEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.runtime.SessionState;
import yoga.util.Logger;

public class PracticeProcessor extends LocalStringConverter {

    private static final String TAG = PracticeProcessor.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    /**
     * Static and shared with PracticePoseProcessor, which in turn holds a PracticeProcessor for
     * duration updates.
     */
    private static final PracticePoseProcessor practicePoseProcessor = new PracticePoseProcessor();

    private static final PracticeDao practiceDao = new PracticeDao();
    private static final PoseDao poseDao = new PoseDao();
    private static final LevelDao levelDao = new LevelDao();
    private static final PracticePoseDao practicePoseDao = new PracticePoseDao();

    private static final MediaOperationBuilder mediaOperations = new MediaOperationBuilder();
    private static final ImageSyncProcessor practiceSyncHelper = new ImageSyncProcessor();

    private static final FreezeDao freezeDao = new FreezeDao();

    /**
     * Inserts a new user practice with source type 1, complexity 4 and practiceFrom 0. Its name is
     * the default name string plus a running number. The executeBatch result is not returned; the
     * caller gets the entity object that was passed to prepareInsert.
     */
    public PracticeEntity createPractice(int sex) {

        int counter = practiceDao.listSourceTypeOne().size();

        if (DEBUG) {
            Logger.debug(TAG, "Creating new custom practice number " + (counter + 1));
        }

        ArrayList<BatchOperation> operations = new ArrayList<>();

        PracticeEntity practiceEntity = new PracticeEntity();
        String practiceDefaultName = YogaApplication.getInstance().getString(R.string.practice_default_name);
        // Pre-increment, so with 2 existing source-type-1 practices the name ends in " 3".
        String name = practiceDefaultName + " " + ++counter;
        practiceEntity.setName(new LocalString(name));
        practiceEntity.setUpdatedAt(System.currentTimeMillis());
        practiceEntity.setActive(1);
        practiceEntity.setComplexity(4);
        practiceEntity.setSourceType(1);
        practiceEntity.setPracticeFrom(0);
        practiceEntity.setSex(sex);
        BatchOperation practiceOperation = practiceDao.prepareInsert(practiceEntity);
        operations.add(practiceOperation);
        BaseDao.executeBatch(operations);
        return practiceEntity;
    }

    /**
     * Creates a practice with sex value 2.
     */
    public PracticeEntity createDefaultPractice() {
        return  createPractice(2);
    }


    /**
     * Queues deletion of the practice's pose rows and the image operations for the practice, then
     * the practice row itself, all as one batch. If the practice row is missing, the pose and
     * image operations still run.
     */
    public boolean deletePractice(long id) {

        List<PracticePoseEntity> practiceEntityList;
        ArrayList<BatchOperation> operations;
        operations = new ArrayList<>();

        practiceEntityList = practicePoseDao.listByPracticeId(id);
        for (PracticePoseEntity item : practiceEntityList) {
            operations.add(practicePoseDao.prepareDelete(item));
        }

        practiceSyncHelper.addPracticeImagesByParent(operations, id);

        PracticeEntity practiceEntity = practiceDao.queryById(id);
        if (practiceEntity != null) {
            operations.add(practiceDao.prepareDelete(practiceEntity));
        }

        return BaseDao.executeBatch(operations);
    }

    /**
     * The id must exist, because the queried entity is used without a null check.
     */
    public boolean renamePractice(long id, String newName) {
        ArrayList<BatchOperation> operations = new ArrayList<>();
        PracticeEntity practice = practiceDao.queryById(id);
        practice.setName( new LocalString(newName) );
        operations.add( practiceDao.prepareUpdate(practice) );
        return BaseDao.executeBatch(operations);
    }



    /**
     * Changes the stored duration by one pose's freeze duration, chosen by the practice's
     * complexity. Example: duration 60000 with no freeze row gives 60000 + 5000 = 65000 when
     * adding. index is not read. The update is queued, not run.
     */
    public void adjustPracticeDuration(ArrayList<BatchOperation> operations, long id,
                                       long poseId, int index, boolean isAdd) {

        PracticeEntity practice = practiceDao.queryById(id);
        int poseDuration = getFreezeDuration(poseId, id);
        if (isAdd) {
            practice.setDuration( practice.getDuration() + poseDuration );
        } else {
            practice.setDuration( practice.getDuration() - poseDuration );
        }
        operations.add( practiceDao.prepareUpdate(practice) );
    }

    /**
     * Lowers the duration for poses being removed. Removing as many poses as countOfPoses sets the
     * duration to 0 directly. Otherwise it subtracts each pose's complexity-4 freeze duration.
     * Example: count 5, removing two poses without freeze rows gives duration - 10000.
     * countOfPoses itself is not changed here.
     */
    public void adjustDurationForPoses(ArrayList<BatchOperation> operations, long id,
                                       List<PracticePoseEntity> practicePoseEntityList) {
        PracticeEntity practice = practiceDao.queryById(id);

        if (practice.getCountOfPoses() == practicePoseEntityList.size()) {
            practice.setDuration(0);
        } else {
            int poseDuration = 0;
            for (int i = 0; i < practicePoseEntityList.size(); i++) {
                long poseId = practicePoseEntityList.get(i).getPoseId();
                poseDuration += getPoseDuration(poseId);
            }
            practice.setDuration( practice.getDuration() - poseDuration );
        }
        operations.add( practiceDao.prepareUpdate(practice) );
    }

    /**
     * Always uses complexity 4, so it may differ from getFreezeDuration when the practice has
     * another complexity; 5000 is the default when no freeze row exists.
     */
    private int getPoseDuration(long poseId) {
        int DURATION = 5000;
        FreezeEntity entity = freezeDao.findByPoseAndComplexity(poseId, 4);
        if (entity != null) {
            DURATION = entity.getDuration();
        }
        return DURATION;
    }

    /**
     * Uses the practice's complexity, or 4 when the practice is missing; falls back to 5000 when
     * no freeze row matches.
     */
    public int getFreezeDuration(long poseId, long practiceId) {
        int DURATION = 5000;
        PracticeEntity practiceEntity = practiceDao.queryById(practiceId);
        int complexity = 4;
        if (practiceEntity != null) {
            complexity = practiceEntity.getComplexity();
        }
        FreezeEntity entity = freezeDao.findByPoseAndComplexity(poseId, complexity);
        if (entity != null) {
            DURATION = entity.getDuration();
        }
        return DURATION;
    }



    public boolean savePracticeFromShare(SharePracticeTransportEntity responseEntity) {
        if (responseEntity == null) {
            return false;
        }

        ArrayList<BatchOperation> operations = new ArrayList<>();
        // The list is empty here, so the practice insert sits at position 0. Pose and image rows
        // reference that position with practice id -1, which is why the insert must be added
        // first.
        int practiceRowId = operations.size();
        PracticeEntity practiceEntity = new PracticeEntity();
        copyShareFields(practiceEntity, responseEntity);
        operations.add( practiceDao.prepareInsert(practiceEntity) );

        practicePoseProcessor.addDefaultPoses(operations, responseEntity.points, -1, practiceRowId);

        practiceSyncHelper.addSharePracticeImages(operations, responseEntity, -1, practiceRowId);

        return BaseDao.executeBatch(operations);
    }




    /**
     * Stores a server practice. Ids 500 to 599 are skipped but reported as success. An existing
     * practice with the same external id is rewritten only when canOverwriteExisting is true,
     * otherwise the method returns false. A new one is inserted. A null entity returns false.
     */
    public boolean savePractice(PracticeTransportEntity responseEntity, boolean canOverwriteExisting) {
        if (responseEntity == null) {
            return false;
        }

        if (responseEntity.iap != null && !TextUtils.isEmpty(responseEntity.iap.iapId)) {
        }

        if (responseEntity.id >= 500 && responseEntity.id < 600) {
            if (DEBUG) {
                Logger.debug(TAG, "Practice with id: " + responseEntity.id + " could not be saved");
            }
            return true;
        }

        if (DEBUG) {
            Logger.debug(TAG, "Try save default practice with external id=" + responseEntity.id);
        }

        PracticeEntity practiceEntity = practiceDao.getByExternalId(responseEntity.id);

        if (practiceEntity != null) {
            if (canOverwriteExisting) {
                ArrayList<BatchOperation> operations = new ArrayList<>();

                // The existing local id is kept, so copyTransportFields takes its branch for rows
                // that already exist.
                copyTransportFields(practiceEntity, responseEntity);
                operations.add( practiceDao.prepareUpdate(practiceEntity) );

                // The same image call deletePractice makes for a practice is queued before the new
                // images, and every pose row is queued for deletion before the server's pose list
                // is re-added, all in one batch.
                practiceSyncHelper.addPracticeImagesByParent(operations, practiceEntity.getId());
                practiceSyncHelper.addPracticeImages(operations, responseEntity, practiceEntity.getId(), -1);

                practicePoseProcessor.deleteAllPoses(operations, practiceEntity.getId());
                practicePoseProcessor.addDefaultPoses(operations, responseEntity.points, practiceEntity.getId(), -1);
                return BaseDao.executeBatch(operations);

            }
            return false;
        } else {
            // No such practice. Persist it
            ArrayList<BatchOperation> operations = new ArrayList<>();
            // 0 for the same reason as in savePracticeFromShare: the practice insert is the first
            // operation, and images and poses point at it.
            int practiceRowId = operations.size();
            practiceEntity = new PracticeEntity();
            copyTransportFields(practiceEntity, responseEntity);
            operations.add( practiceDao.prepareInsert(practiceEntity) );
            practiceSyncHelper.addPracticeImages(operations, responseEntity, -1, practiceRowId);
            practicePoseProcessor.addDefaultPoses(operations, responseEntity.points, -1, practiceRowId);
            return BaseDao.executeBatch(operations);
        }
    }

    // Returns false if any practice failed to load
    public boolean syncPracticeVersions(VersionTransportEntity[] versions) {
        List<PracticeEntity> practiceEntityList = practiceDao.listSourceTypeTwo();
        boolean success = true;
        for (int k = 0; k < versions.length; k++) {

            VersionTransportEntity response = versions[k];
            // Try to find practice. If found, then need compare version.

            boolean isFound = false;
            for (PracticeEntity localPracticeEntity : practiceEntityList) {

                // A linear scan per entry, so the cost grows with versions times local practices.
                if (localPracticeEntity.getExternalId() == response.versionId) {
                    // Practice found. Compare versions.
                    if (localPracticeEntity.getVersion() == response.version) {
                        // Version are equal. We have latest practice in database.
                        isFound = true;
                        break;

                    } else {
                        // Version changed. Update practice
                        isFound = true;
                        if (DEBUG) {
                            Logger.debug(TAG, "Need update practice with external id " + localPracticeEntity.getExternalId());
                        }
                        if (!loadAndUpdatePractice(response.versionId, true)) {
                            success = false;
                        }
                        break;
                    }
                }
            }

            if (!isFound) {
                if (DEBUG) {
                    Logger.debug(TAG, "No such practice need load practice with external id " + response.versionId);
                }

                if (!loadAndUpdatePractice(response.versionId, true)) {
                    success = false;
                }
            }
        }

        return success;
    }


    /**
     * Fetches a practice by external id and saves it with overwriting allowed. With
     * onlyCommercial, a response without iap is not saved and the result stays true. A
     * TransportException notifies the practice load listener with the id. Any other exception only
     * makes the result false.
     */
    public boolean loadAndUpdatePractice(long externalId, boolean onlyCommercial) {

        boolean isSuccess = true;
        try {
            if (false) throw (TransportException) null;
            PracticeTransportEntity practiceResponse = TransportEntityLoader.getPractice(externalId);
            // Reduces to: save unless onlyCommercial is set and iap is null.
            if (!onlyCommercial || (onlyCommercial && practiceResponse.iap != null)) {
                isSuccess = savePractice(practiceResponse, true);
            }
        } catch (TransportException cber) {
            if (DEBUG) {
                Logger.debug(TAG, "loadAndUpdate BaseApiException " + cber.getMessage());
            }
            SessionState.getInstance().getStore().getPracticeLoadListener().onLoadFailed(externalId);
            isSuccess = false;
        } catch (Exception ex) {
            if (DEBUG) {
                Logger.debug(TAG, "loadAndUpdate Exception " + ex.getMessage());
            }
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Copies server fields onto a practice, marks it as from the server (practiceFrom 1), and sets
     * sourceType 2 when iap is present, else 1 with an empty iapId. points must be non-null
     * because its length becomes countOfPoses.
     */
    private void copyTransportFields(PracticeEntity practiceEntity, PracticeTransportEntity responseEntity) {
        practiceEntity.setDuration(responseEntity.duration);
        practiceEntity.setPracticeFrom(1); // From server
        practiceEntity.setName(toLocalString(responseEntity.name));
        practiceEntity.setExternalId(responseEntity.id);
        practiceEntity.setUpdatedAt(System.currentTimeMillis());
        practiceEntity.setDescription(toLocalString(responseEntity.description));
        practiceEntity.setVersion(responseEntity.version);
        practiceEntity.setSortOrder(responseEntity.order);
        practiceEntity.setCountOfPoses(responseEntity.points.length);
        practiceEntity.setComplexity(responseEntity.complexity);
        practiceEntity.setIapId(responseEntity.iap != null ? responseEntity.iap.iapId : "");
        practiceEntity.setSourceType(responseEntity.iap != null ? 2 : 1);
        practiceEntity.setSize(responseEntity.size);
        practiceEntity.setStream(responseEntity.stream);
        practiceEntity.setMeta(responseEntity.meta);

        // Must run before setActive below, since it reads the stored active state. A stored,
        // inactive practice that arrives active has countOfOpening reset to 0. A practice not yet
        // stored starts at 3. Other stored practices keep their count.
        if (practiceEntity.getId() > 0) {
            if (!practiceEntity.isActive()) {
                if (responseEntity.active) {
                    practiceEntity.setCountOfOpening(0);
                }
            }
        } else {
            practiceEntity.setCountOfOpening(3);
        }
        // active is stored as 1 for true and 2 for false.
        practiceEntity.setActive(responseEntity.active ? 1 : 2);

        practiceEntity.setCategoryExtId(responseEntity.categoryId);
        practiceEntity.setFeatured(responseEntity.featured);
        practiceEntity.setTimeType(responseEntity.timeType);

    }

    /**
     * Shared practices take their external id from itemId and are always active, with sex 2,
     * practiceFrom 0, source type 3 and no iap.
     */
    private void copyShareFields(PracticeEntity practiceEntity, SharePracticeTransportEntity responseEntity) {
        practiceEntity.setDuration(responseEntity.duration);
        practiceEntity.setName(toLocalString(responseEntity.name));
        practiceEntity.setExternalId(responseEntity.itemId);
        practiceEntity.setUpdatedAt(System.currentTimeMillis());
        practiceEntity.setVersion(responseEntity.version);
        practiceEntity.setCountOfPoses(responseEntity.points.length);
        practiceEntity.setComplexity(responseEntity.complexity);
        practiceEntity.setActive(1);
        practiceEntity.setIapId("");
        practiceEntity.setSex(2);
        practiceEntity.setPracticeFrom(0);
        practiceEntity.setSourceType(3);
    }


    /**
     * Moves the download field forward for the practice's sex value. Sex 2 turns 0 into 2 and 1
     * into 3; sex 1 turns 0 into 1 and 2 into 3. Example: download 1 on a sex-2 practice becomes
     * 3. A missing or already downloaded practice returns true without a write, and other values
     * are written back unchanged.
     */
    public boolean markForDownload(long practiceId) {
        boolean isSuccess;
        PracticeEntity practiceEntity = practiceDao.queryById(practiceId);
        if (practiceEntity == null) {
            return true;
        }

        if (practiceEntity.isDownloaded()) {
            return true;
        }

        if (practiceEntity.getSex() == 2) {
            if (practiceEntity.getDownload() == 0) {
                practiceEntity.setDownload(2);
            } else if (practiceEntity.getDownload() == 1) {
                practiceEntity.setDownload(3);
            }
        }

        if (practiceEntity.getSex() == 1) {
            if (practiceEntity.getDownload() == 0) {
                practiceEntity.setDownload(1);
            } else if (practiceEntity.getDownload() == 2) {
                practiceEntity.setDownload(3);
            }
        }

        ArrayList<BatchOperation> operations = new ArrayList<>();
        operations.add(practiceDao.prepareUpdate(practiceEntity));
        isSuccess = BaseDao.executeBatch(operations);

        return isSuccess;
    }

    /**
     * Merges source-type-2 practices from another SQLite database into the local one. resetVersion
     * runs first. A row whose external id exists locally is updated, with its images and poses,
     * only when its version is greater. Otherwise it is inserted with its images and poses keyed
     * by batch position. Everything runs as one batch.
     */
    public boolean updatePractices(SQLiteDatabase database) {

        ArrayList<BatchOperation> operations;

        practiceDao.resetVersion();

        operations = new ArrayList<>();

        EntityTable<PracticeEntity> creator = PracticeEntity.ENTITY_CREATOR;
        Cursor cursor = database.query(
                "practice_table",
                creator.getProjections(),
                null,
                null,
                null,
                null,
                null
        );
        if (null != cursor && cursor.moveToFirst()) {
            if (DEBUG) {
                Logger.debug(TAG, "Get " + cursor.getCount() + " practice elements from db");
            }
            do {
                PracticeEntity currentEntity = creator.create(cursor);
                // Rows of any other source type are skipped before any lookup.
                if (currentEntity.getSourceType() != 2) {
                    // We are interested only in commercial elements
                    continue;
                }

                int newPracticeRowId;
                PracticeEntity oldEntity = practiceDao.getByExternalId(currentEntity.getExternalId());
                if (AppSettings.isDebugBuild) {
                    Logger.debug(TAG, "updatePractices extId=" + currentEntity.getExternalId() + "  existPracticeEntity=" + oldEntity);
                }
                if (oldEntity != null) {

                    if (AppSettings.isDebugBuild) {
                        Logger.debug(TAG, "updatePractices extId=" + currentEntity.getExternalId() +
                                "  newVersion=" + currentEntity.getVersion() + "  existVersion=" + oldEntity.getVersion());
                    }

                    if (currentEntity.getVersion() > oldEntity.getVersion()) {
                        oldEntity.updatePractice(currentEntity);
                        operations.add( practiceDao.prepareUpdate(oldEntity) );
                        // currentEntity's id belongs to the other database and is used to read its
                        // image and pose rows; oldEntity's id is the local target.
                        practiceSyncHelper.addImagesFromDatabase(database, operations, 5, currentEntity.getId(), oldEntity.getId(), -1);
                        updatePracticePoses(database, operations, currentEntity.getId(), oldEntity.getId(), -1);
                    }

                } else {
                    // Need create a new one element
                    long oldPracticeEntityId = currentEntity.getId();
                    // The other database's id is saved for reading child rows, then cleared on the
                    // entity before its insert is queued.
                    currentEntity.setId(-1);
                    // Read before the insert is added, so it is that insert's position, used by
                    // the image and pose rows queued after it.
                    newPracticeRowId = operations.size();
                    operations.add( practiceDao.prepareInsert(currentEntity) );
                    practiceSyncHelper.addImagesFromDatabase(database, operations, 5, oldPracticeEntityId, -1, newPracticeRowId);

                    // Add poses to practice
                    updatePracticePoses(database, operations, oldPracticeEntityId, -1, newPracticeRowId);
                }

            } while (cursor.moveToNext());

            if(null != cursor) {
                cursor.close();
            }

        }

        return BaseDao.executeBatch(operations);
    }

    /**
     * Copies one practice's pose rows from the other database. Each pose is matched to the local
     * pose by external id, and its order is kept. newPracticeExtId, when above 0, is a local
     * practice id whose existing rows are queued for deletion first; otherwise newPracticeRowId
     * gives the batch position. Each referenced pose must exist in the other database's poses
     * table and locally, since neither lookup is null-checked.
     */
    private void updatePracticePoses(SQLiteDatabase database,
                                     ArrayList<BatchOperation> operations, long oldPracticeId,
                                     long newPracticeExtId, int newPracticeRowId) {

        EntityTable<PoseEntity> poseCreator = PoseEntity.ENTITY_CREATOR;
        PoseEntity poseEntity;
        Cursor poseCursor;

        EntityTable<PracticePoseEntity> practicePoseCreator = PracticePoseEntity.ENTITY_CREATOR;
        Cursor ppCursor = database.query(
                "practice_poses_table",
                practicePoseCreator.getProjections(),
                "practice_id=?",
                new String[] {String.valueOf(oldPracticeId)},
                null,
                null,
                null
        );

        if (newPracticeExtId > 0) {
            practicePoseProcessor.deleteAllPoses(operations, newPracticeExtId);
        }

        if (null != ppCursor && ppCursor.moveToFirst()) {
            do {
                PracticePoseEntity practicePoseEntity = practicePoseCreator.create(ppCursor);
                poseCursor = database.query(
                        "poses",
                        poseCreator.getProjections(),
                        "_id=?",
                        new String[] {String.valueOf(practicePoseEntity.getPoseId())},
                        null,
                        null,
                        null
                );
                poseCursor.moveToFirst();
                poseEntity = poseCreator.create(poseCursor);
                // Pose ids differ between databases, so the external id is the key that links the
                // two.
                PoseEntity realPoseEntity =  poseDao.getByExternalId(poseEntity.getExternalId());
                poseCursor.close();
                practicePoseProcessor.addPracticePoseOp(operations, practicePoseEntity, realPoseEntity.getId(), newPracticeExtId, newPracticeRowId);
            } while (ppCursor.moveToNext());
        }

        ppCursor.close();
    }


    /**
     * Flips favorite between 0 and 1 and writes it straight through the DAO, not in a batch. Other
     * values are written back unchanged. The practice must exist, because its entity is used
     * without a null check.
     */
    public boolean toggleFavorite(long id) {
        PracticeDao dao = new PracticeDao();

        PracticeEntity entity = dao.queryById(id);
        if (entity.getFavorite() == 0) {
            entity.setFavorite(1);
            if (DEBUG) {
                Logger.debug(TAG, "changeFavoriteStatus practiceId=" + id + " make favorite");
            }
        } else if (entity.getFavorite() == 1) {
            entity.setFavorite(0);
            if (DEBUG) {
                Logger.debug(TAG, "changeFavoriteStatus practiceId=" + id + " make not favorite");
            }
        }

        return dao.update(entity);
    }

}
