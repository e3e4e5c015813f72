/*
 * Queues rows that link poses in sequence, each row pairing a pose with a pose that follows it.
 * Given a pose and the external ids of its previous and next poses, it looks up each neighbour and
 * queues an insert for neighbours not yet stored. It then queues the link rows, tying any pending
 * pose to its insert by list position. The main pose is either stored (positive id) or pending at
 * dependencyIndex. Operations are only appended; the caller runs the batch.
 */
package yoga.processor.sync;

import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.renvanix.entity.PoseTransportEntity;

import java.util.ArrayList;
import java.util.HashSet;

import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.PoseSequenceEntity;
import yoga.util.LongArrays;
import yoga.util.Logger;

public class PoseSequenceProcessor {

	private static final String TAG = PoseSequenceProcessor.class.getSimpleName();
	private static final boolean DEBUG = AppSettings.isDebugBuild;

	private final static PoseSequenceDao poseSequenceDao = new PoseSequenceDao();
	private final static PoseDao poseDao = new PoseDao();

	public void addPoseOperations(ArrayList<BatchOperation> operations, PoseTransportEntity poseTransport, long poseId, int dependencyIndex) {
		if (poseTransport != null) {
			addPoseOperationsForIds(operations, poseTransport.prevs, poseTransport.nexts, poseId, dependencyIndex);
		}
	}

	/**
	 * The hash sets drop duplicates, and an id present in both arrays is handled once with both
	 * directions, so its pose insert is queued once. For example, prevs {5, 7, 7} and nexts {7, 9}
	 * give 5 as previous only, 7 as both and 9 as next only.
	 */
	public void addPoseOperationsForIds(ArrayList<BatchOperation> operations, long[] prevPoses, long[] nextPoses, long poseId, int dependencyIndex) {
		// do it only for pupulated pose
		if (prevPoses != null || nextPoses != null) {
			// optimize data - remove all duplicate !important!
			final HashSet<Long> poseIdsPrev = LongArrays.toHashSet(prevPoses);
			final HashSet<Long> poseIdsNext = LongArrays.toHashSet(nextPoses);

			if (poseIdsPrev != null) {
				for (Long poseItemId : poseIdsPrev) {
					PoseEntity prevPose = poseDao.getByExternalId(poseItemId);
					// A neighbour not found locally gets a new entity carrying only its external
					// id, so it takes the insert branches of addPoseSequenceOperations.
					if (prevPose == null) {
						prevPose = new PoseEntity();
						prevPose.setExternalId(poseItemId);
					}
					if (poseIdsNext.contains(poseItemId)) {
						// Removing the id here keeps the later loop over next ids from linking it
						// a second time.
						poseIdsNext.remove(poseItemId);
						this.addPoseSequenceOperations(operations, prevPose, poseId, dependencyIndex, true, true);
					}
					else this.addPoseSequenceOperations(operations, prevPose, poseId, dependencyIndex, true, false);
				}
				if (poseIdsNext != null) {
					for (Long poseItemId : poseIdsNext) {
						PoseEntity nextPose = poseDao.getByExternalId(poseItemId);
						if (nextPose == null) {
							nextPose = new PoseEntity();
							nextPose.setExternalId(poseItemId);
						}
						this.addPoseSequenceOperations(operations, nextPose, poseId, dependencyIndex, false, true);
					}
				}
			}
		}
	}

	/**
	 * prev makes a row pose -> diffPoseId, and next makes a row diffPoseId -> pose. diffPoseId is
	 * the stored main pose, or is 0 or less when that pose is pending at dependencyIndex; if
	 * dependencyIndex is also -1, no link row is queued.
	 */
	public void addPoseSequenceOperations(ArrayList<BatchOperation> operations, PoseEntity pose, long diffPoseId, int dependencyIndex, boolean prev, boolean next) {
		// Taken before anything is added, so it is the index the pose insert takes if pose has no
		// id. For example, with 4 operations queued, the insert lands at 4 and the link row refers
		// to 4.
		final int poseOperationId = operations.size();
		boolean addedPoseOperation = false;
		// link pose as the next pose of diffPoseId
		if (next) {
			if (pose.getId() > 0) {
				final PoseSequenceEntity poseSeq = new PoseSequenceEntity();
				poseSeq.setPoseNextId(pose.getId());
				if (diffPoseId > 0) {
					// With both ids known, an existing pair is not inserted again; the check reads
					// the database, so a link queued earlier in the same list is not seen.
					final PoseSequenceEntity alreadyExist = poseSequenceDao.getByPoseAndNext(diffPoseId, pose.getId());
					if (alreadyExist == null) {
						poseSeq.setPoseId(diffPoseId);
						if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: we have pose and next pose, add PoseSequence");
						operations.add(poseSequenceDao.prepareInsert(poseSeq));
					}
				}
				else if (dependencyIndex != -1) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose does NOT exist, pose next exists, poseId=" + diffPoseId + ", pose next id=" + pose.getId());
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_id", dependencyIndex)));
				}
			}
			else {
				final PoseSequenceEntity poseSeq = new PoseSequenceEntity();
				operations.add(poseDao.prepareInsert(pose));
				// Lets the prev branch below reuse this insert at poseOperationId instead of
				// inserting the pose twice.
				addedPoseOperation = true;
				if (diffPoseId > 0) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose exist, pose next does NOT exists, poseId=" + diffPoseId);
					poseSeq.setPoseId(diffPoseId);
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_next_id", poseOperationId)));
				}
				else if (dependencyIndex != -1) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose does NOT exist, pose next does NOT exists");
					// Both ends are pending, so both columns are bound to list positions: the main
					// pose at dependencyIndex and this neighbour at poseOperationId.
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_id", dependencyIndex), new ColumnValue("pose_next_id", poseOperationId)));
				}
			}
		}
		// link pose as the previous pose of diffPoseId
		if (prev) {
			if (pose.getId() > 0) {
				final PoseSequenceEntity poseSeq = new PoseSequenceEntity();
				poseSeq.setPoseId(pose.getId());
				if (diffPoseId > 0) {
					// The arguments are swapped relative to the next branch because here pose is
					// the first pose of the pair.
					final PoseSequenceEntity alreadyExist = poseSequenceDao.getByPoseAndNext(pose.getId(), diffPoseId);
					if (alreadyExist == null) {
						poseSeq.setPoseNextId(diffPoseId);
						if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: we have pose and next pose, add PoseSequence");
						operations.add(poseSequenceDao.prepareInsert(poseSeq));
					}
				}
				else if (dependencyIndex != -1) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose next does NOT exist, pose exists, pose next Id=" + diffPoseId + ", pose id=" + pose.getId());
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_next_id", dependencyIndex)));
				}
			}
			else {
				final PoseSequenceEntity poseSeq = new PoseSequenceEntity();
				if (!addedPoseOperation) operations.add(poseDao.prepareInsert(pose));
				if (diffPoseId > 0) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose next exist, pose does NOT exists, poseId=" + diffPoseId);
					poseSeq.setPoseNextId(diffPoseId);
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_id", poseOperationId)));
				}
				else if (dependencyIndex != -1) {
					if (DEBUG) Logger.debug(TAG, "addPoseSequenceOperations: pose does NOT exist, pose next does NOT exists");
					operations.add(poseSequenceDao.prepareInsertWithValues(poseSeq, new ColumnValue("pose_next_id", dependencyIndex), new ColumnValue("pose_id", poseOperationId)));
				}
			}
		}
	}
}
