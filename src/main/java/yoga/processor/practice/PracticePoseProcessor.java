/*
 * Keeps the ordered list of poses in a practice in the database by building lists of
 * BatchOperation objects. Some methods build their own list and run it with one
 * BaseDao.executeBatch call, reporting its result. Others only append to a list that the caller
 * runs later. When a practice or pose has no id yet, its row is written against its position in
 * the same batch (practiceRowId, poseRowId), and -1 means no such position. PracticeProcessor
 * queues the duration updates that go with adding or removing poses, and canMovePose and
 * canSwapPoses consult pose-sequence links before a reorder.
 */
package yoga.processor.practice;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.mapping.PracticePoseEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.pose.PoseSyncer;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.util.Logger;
import yoga.util.bus.PracticeBus;

public class PracticePoseProcessor {

    private static final String TAG = PracticePoseProcessor.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private static final PracticePoseDao practicePoseDao = new PracticePoseDao();
    private static final PoseSequenceDao poseLinkDao = new PoseSequenceDao();
    private static final PoseDao poseDao = new PoseDao();

    /**
     * PracticeProcessor holds a static PracticePoseProcessor in turn, so each class creates one
     * shared instance of the other.
     */
    private static final PracticeProcessor practiceProcessor = new PracticeProcessor();
    private static final PoseSyncer poseOperationHelper = new PoseSyncer();
    private static final MediaOperationBuilder mediaOperations = new MediaOperationBuilder();
    private static final ImageSyncProcessor practiceSyncHelper = new ImageSyncProcessor();

    /**
     * Inserts a pose at position index and shifts later poses down. Renumbering, the insert,
     * images and the duration change all run as one batch, and the batch result is returned. index
     * is expected to lie between 0 and the current pose count.
     */
    public boolean addPoseToPractice(long practiceId, long poseId, int index) {
        List<PracticePoseEntity> poseEntityList = practicePoseDao.listByPracticeId(practiceId);
        // relinkPoses is skipped for an empty practice because every branch there reads an
        // existing entry at index or index-1.
        if (poseEntityList.size() > 0) {
            relinkPoses(poseEntityList, poseId, index);
        }

        ArrayList<BatchOperation> operations = new ArrayList<>();
        if (DEBUG) {
            Logger.debug(TAG, "Add pose " + poseId + " to practice " + practiceId + " with " + poseEntityList.size() + " poses, in position " + index);
        }

        PracticePoseEntity entity = new PracticePoseEntity();
        entity.setPoseId(poseId);
        entity.setPractice(practiceId);
        entity.setPoseOrder(index);

        PracticePoseEntity curEntity;
        // Appending (index equal to the size) changes no existing row. Example: rows B, C at
        // orders 1, 2 with index 1 end up at orders 2, 3, each queued as an update.
        if (index < poseEntityList.size()) {
            // Inserting before the end shifts the order of every pose from INDEX on
            poseEntityList.add(index, entity);
            for (int k = index; k < poseEntityList.size(); k++) {
                curEntity = poseEntityList.get(k);
                if (DEBUG) {
                    Logger.debug(TAG, "Update pose order for pose " + curEntity.getPoseId() +
                            " from " + curEntity.getPoseOrder() + " to " + k);
                }
                curEntity.setPoseOrder(k);
                operations.add( practicePoseDao.prepareUpdate(curEntity) );
            }
        }
        operations.add( practicePoseDao.prepareInsert(entity) );

        // A pose placed first has image operations queued for the practice and pose ids.
        if (index == 0) {
            practiceSyncHelper.addImagesByParentIds(operations, practiceId, poseId);
        }

        // Queued after the pose rows, so the practice duration grows by the pose's freeze duration
        // in the same batch.
        practiceProcessor.adjustPracticeDuration(operations, practiceId, poseId, index, true);
        return BaseDao.executeBatch(operations);
    }

    /**
     * Calls PracticeBus.getTransition with the external ids of each neighbouring pair that the
     * insert creates. The list must be non-empty, and index must be in 0..size, because the middle
     * branch reads entityList.get(index). A negative index matches no branch.
     */
    public void relinkPoses(List<PracticePoseEntity> entityList, long poseId, int index) {
        PoseEntity poseEntity;
        PoseEntity next;
        PoseEntity first;
        // Appending: the only new pair is last existing pose followed by the new pose.
        if (index == entityList.size()) {
            long prevPoseId = entityList.get(index - 1).getPoseId();
            poseEntity = poseDao.queryById(prevPoseId);
            next = poseDao.queryById(poseId);
            PracticeBus.getTransition(poseEntity.getExternalId(), next.getExternalId());
        } else if (index > 0) {
            long prevPoseId = entityList.get(index - 1).getPoseId();
            poseEntity = poseDao.queryById(prevPoseId);
            next = poseDao.queryById(entityList.get(index).getPoseId());
            first = poseDao.queryById(poseId);
            PracticeBus.getTransition(poseEntity.getExternalId(), first.getExternalId());
            PracticeBus.getTransition(first.getExternalId(), next.getExternalId());
        } else if (index == 0) {
            long nextPoseId = entityList.get(index).getPoseId();
            next = poseDao.queryById(nextPoseId);
            first = poseDao.queryById(poseId);
            PracticeBus.getTransition(first.getExternalId(), next.getExternalId());
        }

    }




    /**
     * Deletes the rows whose sort order falls in the range from..to and lowers the practice
     * duration, all in one batch. Rows after the range keep their order values. An empty range
     * still queues the practice update.
     */
    public boolean deletePoses(int from, int to, long practiceId) {
        List<PracticePoseEntity> entityList = practicePoseDao.listByPracticeIdAndSortRange(practiceId, from, to);
        ArrayList<BatchOperation> operations = new ArrayList<>();

        if (DEBUG) {
            Logger.debug(TAG, "Need delete " + entityList.size() + " poses");
        }

        for (PracticePoseEntity entity : entityList) {
            operations.add( practicePoseDao.prepareDelete(entity) );
        }

        // The same rows are passed on, so the durations subtracted are the ones for the poses
        // being deleted.
        practiceProcessor.adjustDurationForPoses(operations, practiceId, entityList);
        return BaseDao.executeBatch(operations);
    }



    /**
     * Queues one practice-pose row that keeps oldEntity's order but points at poseId. The practice
     * is given either by its id or by its batch position, and nothing is queued when neither is
     * available.
     */
    public void addPracticePoseOp(ArrayList<BatchOperation> operations, PracticePoseEntity oldEntity, long poseId, long practiceId, int practiceRowId) {
        PracticePoseEntity practicePoseEntity = new PracticePoseEntity();
        practicePoseEntity.setPoseOrder(oldEntity.getPoseOrder());
        practicePoseEntity.setPoseId(poseId);
        // A positive practiceId wins; otherwise practiceRowId is written into practice_id as the
        // position of the practice insert in this batch.
        if (practiceId > 0) {
            practicePoseEntity.setPractice(practiceId);
            operations.add( practicePoseDao.prepareInsert(practicePoseEntity) );
        } else {
            if (practiceRowId != -1) {
                operations.add( practicePoseDao.prepareInsertWithValues(practicePoseEntity, new ColumnValue[]{new ColumnValue("practice_id", practiceRowId)}) );
            }
        }
    }

    /**
     * Queues the row for one pose at position poseOrder. The pose is given by poseId when already
     * stored, else by the batch position poseRowId of its insert. The practice is given by
     * practiceId, else by practiceRowId. If a needed position is -1, nothing is queued. prevPoseId
     * is not read.
     */
    public void addDefaultPose(ArrayList<BatchOperation> operations, long practiceId, int practiceRowId,
                            long poseId, int poseRowId, long prevPoseId, long externalPoseId, int poseOrder) {
        if (DEBUG) {
            Logger.debug(TAG, "Add default pose pose external id=" + externalPoseId + " to practice, in position " + poseOrder);
        }

        PracticePoseEntity entity = new PracticePoseEntity();
        entity.setPoseOrder(poseOrder);
        if (poseId > 0) {
            // Pose already exists in the poses table
            entity.setPoseId(poseId);
            if (practiceId > 0) {
                entity.setPractice(practiceId);
                operations.add( practicePoseDao.prepareInsert(entity) );
            } else {
                if(practiceRowId != -1) {
                    operations.add(practicePoseDao.prepareInsertWithValues(entity, new ColumnValue[]{new ColumnValue("practice_id", practiceRowId)}));
                }
            }
        } else {
            // Need add pose in poses table and reference pose in practice_pose_table
            if(poseRowId != -1) {
                // The pose has no id yet, so pose_id gets the batch position where buildPoseOps
                // began appending its operations.
                if (practiceId > 0) {
                    entity.setPractice(practiceId);
                    operations.add( practicePoseDao.prepareInsertWithValues(entity, new ColumnValue[]{new ColumnValue("pose_id", poseRowId)}) );
                } else {
                    if(practiceRowId != -1) {
                        operations.add(practicePoseDao.prepareInsertWithValues(entity, new ColumnValue[]{new ColumnValue("practice_id", practiceRowId), new ColumnValue("pose_id", poseRowId)}));
                    }
                }
            }
        }
    }

    /**
     * Queues rows for a practice's poses from an array of external pose ids, in practice order.
     * Each distinct pose is looked up, or queued for creation, once. A null array queues nothing.
     */
    public void addDefaultPoses(ArrayList<BatchOperation> operations, long[] poses, long practiceId, int practiceRowId) {
        if (poses == null) {
            return;
        }

        // Map pose to all indexes
        LongSparseArray<ArrayList<Integer>> poseIndexArray = new LongSparseArray<>();
        // Example: poses {7, 3, 7} maps 7 to [0, 2] and 3 to [1].
        for (int k = 0; k < poses.length; k++) {
            long curPoseExtId = poses[k];
            ArrayList<Integer> indexes = poseIndexArray.get(curPoseExtId);
            if (indexes == null) {
                indexes = new ArrayList<>();
            }
            indexes.add(k);
            // Put back on every pass so a newly created list is stored; for a key already present,
            // the same list is stored again.
            poseIndexArray.put(curPoseExtId, indexes);
        }

        // LongSparseArray keeps keys sorted, so poses are handled in ascending external-id order,
        // not practice order; each row still gets its own index as poseOrder.
        for (int k = 0; k < poseIndexArray.size(); k++) {
            int poseRowId = -1;
            long poseId = -1;
            Long poseExtId = poseIndexArray.keyAt(k);
            PoseEntity poseEntity = poseDao.getByExternalId(poseExtId);
            if (poseEntity != null) {
                poseId = poseEntity.getId();
            } else {
                // Read before buildPoseOps appends, so it is the position of the first operation
                // that builds this pose.
                poseRowId = operations.size();
                poseOperationHelper.buildPoseOps(operations, TransportEntityLoader.getPose(poseExtId));

            }

            ArrayList<Integer> indexes = poseIndexArray.get(poseExtId);
            for (Integer index : indexes) {
                // The external id of the preceding pose in the array, or 0 for the first position.
                long prevPoseId = 0;
                if (index > 0) {
                    prevPoseId = poses[index - 1];
                }
                addDefaultPose(operations, practiceId, practiceRowId,
                        poseId, poseRowId, prevPoseId, poseExtId, index);
            }
        }
    }



    /**
     * Only queues the deletes; the caller runs the batch, usually together with replacement rows.
     */
    public void deleteAllPoses(ArrayList<BatchOperation> operations, long practiceId) {
        List<PracticePoseEntity> entityList = practicePoseDao.listByPracticeId(practiceId);
        for (PracticePoseEntity item : entityList) {
            operations.add( practicePoseDao.prepareDelete(item) );
        }
    }


    /**
     * Checks whether poseId fits at position index of practice id. It needs a sequence link from
     * the pose at index-1 to poseId, and from poseId to the pose at index. A position is checked
     * only when the lookup returns an id above 0. Example: at index 0, only the pose at 0 is
     * checked, unless the lookup for -1 returns a positive id.
     */
    public boolean canMovePose(long id, long poseId, int index) {
        long pose1Id = practicePoseDao.getPoseIdByPracticeAndSortOrder(id, index - 1);
        long pose2Id = practicePoseDao.getPoseIdByPracticeAndSortOrder(id, index);
        boolean isLinksExists = true;
        // A missing link on either side makes the result false; with no neighbours at all it stays
        // true.
        if (pose1Id > 0) {
            if (poseLinkDao.getByPoseAndNext(pose1Id, poseId) == null) {
                isLinksExists = false;
            }
        }
        if (pose2Id > 0) {
            if (poseLinkDao.getByPoseAndNext(poseId, pose2Id) == null) {
                isLinksExists = false;
            }
        }
        return isLinksExists;
    }


    /**
     * Checks only the link from the pose at oldPos to the pose at newPos. The result is true when
     * either position has no pose with a positive id.
     */
    public boolean canSwapPoses(long id, int oldPos, int newPos) {
        long pose1Id = practicePoseDao.getPoseIdByPracticeAndSortOrder(id, oldPos);
        long pose2Id = practicePoseDao.getPoseIdByPracticeAndSortOrder(id, newPos);
        boolean isLinkExist = true;
        if (pose1Id > 0 && pose2Id > 0) {
            if (poseLinkDao.getByPoseAndNext(pose1Id, pose2Id) == null) {
                isLinkExist = false;
            }
        } else {
            isLinkExist = true;
        }
        return  isLinkExist;
    }


}
