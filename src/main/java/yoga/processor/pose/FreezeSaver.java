/*
 * Queues insert and delete operations for a pose's freeze rows into a list the caller owns;
 * nothing here runs the batch. An insert links its freeze to the pose in one of two ways. When the
 * pose id is positive it is used directly; otherwise an index value is written into the pose_id
 * column. Deletes are built from the freezes currently stored for a pose.
 */
package yoga.processor.pose;

import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.renvanix.entity.FreezesTransportEntity;
import com.renvanix.entity.PoseTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.query.FreezeDao;
import yoga.data.model.pose.mapping.FreezeEntity;

public class FreezeSaver {
    private final FreezeDao freezeDao = new FreezeDao();

    /**
     * Adds one insert per source freeze, or nothing when the array is null. With poseId 0 and
     * indexPose 3, each freeze is inserted with pose_id given the value 3; with poseId 0 and
     * indexPose -1 no operation is added at all.
     */
    public void addFreezes(ArrayList<BatchOperation> ops, FreezesTransportEntity[] sourceFreezes, long poseId, int indexPose) {
        FreezeEntity destFreeze;
        if (sourceFreezes != null) {
            for ( int i = 0; sourceFreezes.length > i; i++) {
                destFreeze = new FreezeEntity();
                destFreeze.setComplexity(sourceFreezes[i].complexity);
                // The transport duration is narrowed to int by this cast.
                destFreeze.setDuration((int)sourceFreezes[i].duration);
                if (poseId > 0) {
                    destFreeze.setPoseId(poseId);
                    ops.add(freezeDao.prepareInsert(destFreeze));
                } else if (indexPose != -1) {
                    ops.add(freezeDao.prepareInsertWithValues(destFreeze, new ColumnValue("pose_id", indexPose)));
                }
            }
        }
    }

    /**
     * Applies the same pose-linking rule as addFreezes, but to one existing entity copied into a
     * fresh one. sourceFreeze must not be null, since it is read before any check.
     */
    public void addFreeze(ArrayList<BatchOperation> ops, FreezeEntity sourceFreeze, long poseId, int indexPose) {
        FreezeEntity freeze = new FreezeEntity();
        freeze.setComplexity(sourceFreeze.getComplexity());
        freeze.setRealDuration(sourceFreeze.getDuration());
        if (poseId > 0) {
            freeze.setPoseId(poseId);
            ops.add(freezeDao.prepareInsert(freeze));
        } else if (indexPose != -1) {
            ops.add(freezeDao.prepareInsertWithValues(freeze, new ColumnValue("pose_id", indexPose)));
        }
    }

    public void addPoseFreezes(ArrayList<BatchOperation> ops, PoseTransportEntity pose, long poseId, int indexPose) {
        // A null pose adds nothing.
        if (pose != null) {
            addFreezes(ops, pose.freezes, poseId, indexPose);
        }
    }

    public void removeFreezesForPose(ArrayList<BatchOperation> ops, long poseId) {
        // The stored freezes are read right away; only their deletes wait for the batch.
        List<FreezeEntity> attachedFreezes = freezeDao.listByPoseId(poseId);
        for (int i =0; attachedFreezes.size() > i; i++) {
            ops.add(freezeDao.prepareDelete(attachedFreezes.get(i)));
        }
    }
}
