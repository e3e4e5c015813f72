/*
 * Saves transitions between two poses received from the server, together with their audio, video
 * and frame rows, using MediaOperationBuilder for the media. A transition is matched by external
 * id. When it is found and file replacement is allowed, its fields are rewritten and all its media
 * rows are deleted and queued again under the stored id. Otherwise a new transition is inserted
 * and its media are tied to the pending insert by list position. saveTransitionWithFlags runs its
 * own batch, while buildTransitionOperations appends to a caller's list and returns the entity.
 */
package yoga.processor.sync;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.TransitionTransportEntity;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.TransitionDao;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.TransitionEntity;

public class TransitionProcessor {

	private static final String TAG = TransitionProcessor.class.getSimpleName();
	private static final boolean DEBUG = AppSettings.isDebugBuild;

	private final static MediaOperationBuilder mediaOperations = new MediaOperationBuilder();

	private final TransitionDao transitionDao = new TransitionDao();
	private final PoseDao poseDao = new PoseDao();

	/**
	 * pointFrom and pointTo are external pose ids that become the local ids of the previous and
	 * next pose, so both poses are expected to be stored already.
	 */
	public void copyTransitionFields(TransitionEntity transition, TransitionTransportEntity transitionTrans) {
		transition.setExternalId(transitionTrans.transitionId);
		transition.setComplex(transitionTrans.defaultComplexity);
		transition.setDescription(transitionTrans.description);
		transition.setVersion(transitionTrans.version);
		transition.setDuration(transitionTrans.duration);
		transition.setSize(transitionTrans.size);
		// save pose ids
		final long prevId = transitionTrans.pointFrom;
		final long nextId = transitionTrans.pointTo;
		final PoseEntity prevPose = poseDao.getByExternalId(prevId);
		final PoseEntity nextPose = poseDao.getByExternalId(nextId);
		transition.setPrevPoseId(prevPose.getId());
		transition.setNextPoseId(nextPose.getId());
	}
	
	/**
	 * Calls saveTransitionWithFlags with replaceExisting true and update as replaceFiles, so an
	 * existing transition is rewritten only when update is true; otherwise false is returned and
	 * nothing is written.
	 */
	public boolean saveTransition(TransitionTransportEntity transitionTrans, boolean update) {
		// precheck if transition already exist
		return saveTransitionWithFlags(transitionTrans, true, update);
	}
	public boolean saveTransitionWithFlags(TransitionTransportEntity transitionTrans, boolean replaceExisting, boolean replaceFiles) {
		if (transitionTrans != null) {
			if (replaceExisting) {
				// A stored transition with replaceFiles false stops here with false; when
				// replaceExisting is false there is no lookup and a new row is always inserted.
				final TransitionEntity existingTransaction = transitionDao.getByExternalId(transitionTrans.transitionId);
				if (existingTransaction != null) {
					if (!replaceFiles) {
						return false;
					}
					// update if exist
					final ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
					// Media are deleted and queued again under the stored id with dependency -1,
					// since the parent row already exists; the deletes list rows read now, so the
					// new inserts are not among them.
					this.copyTransitionFields(existingTransaction, transitionTrans);
					// update transition
					operations.add(transitionDao.prepareUpdate(existingTransaction));
					// update audios
					mediaOperations.deleteTransitionAudios(operations, existingTransaction.getId());
					mediaOperations.addTransitionMedia(operations, transitionTrans, existingTransaction.getId(), -1);
					// update videos
					mediaOperations.deleteTransitionVideos(operations, existingTransaction.getId());
					mediaOperations.addTransitionMediaDefault(operations, transitionTrans, existingTransaction.getId(), -1);
					// update frames
					mediaOperations.deleteTransitionFrames(operations, existingTransaction.getId());
					mediaOperations.addTransitionFrames(operations, transitionTrans, existingTransaction.getId(), -1);
					return BaseDao.executeBatch(operations);
				}
			}
			// add WHOLE transition
			final ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();
			// Taken on an empty list, so this is 0: the transition insert is the first operation
			// and every media row is bound to it.
			final int transitionDependency = operations.size();
			// save phase
			final TransitionEntity transition = new TransitionEntity();
			this.copyTransitionFields(transition, transitionTrans);
			operations.add(transitionDao.prepareInsert(transition));
			mediaOperations.addTransitionMedia(operations, transitionTrans, -1, transitionDependency);
			// add videos
			mediaOperations.addTransitionMediaDefault(operations, transitionTrans, -1, transitionDependency);
			// add frames
			mediaOperations.addTransitionFrames(operations, transitionTrans, -1, transitionDependency);
			return BaseDao.executeBatch(operations);
		}
		return false;
	}

	/**
	 * Appends to the caller's list instead of starting a new one. A stored transition is returned
	 * whether or not replaceFiles queued its update. A new transition has its media bound to the
	 * operation at dependencyIndexTransitionProps.
	 */
	public TransitionEntity buildTransitionOperations(ArrayList<BatchOperation> operations, TransitionTransportEntity transitionTrans, boolean replaceExisting,
			boolean replaceFiles, int dependencyIndexTransitionProps) {
		if (transitionTrans == null) {
			return null;
		}
		else {
			TransitionEntity existingTransaction = null;
			if (replaceExisting) {
				existingTransaction = transitionDao.getByExternalId(transitionTrans.transitionId);
				if (existingTransaction != null) {
					if (replaceFiles) {
						// update if exist
						this.copyTransitionFields(existingTransaction, transitionTrans);
						// update transition
						operations.add(transitionDao.prepareUpdate(existingTransaction));
						// update audios
						mediaOperations.deleteTransitionAudios(operations, existingTransaction.getId());
						mediaOperations.addTransitionMedia(operations, transitionTrans, existingTransaction.getId(), -1);
						// update videos
						mediaOperations.deleteTransitionVideos(operations, existingTransaction.getId());
						mediaOperations.addTransitionMediaDefault(operations, transitionTrans, existingTransaction.getId(), -1);
						// update frames
						mediaOperations.deleteTransitionFrames(operations, existingTransaction.getId());
						mediaOperations.addTransitionFrames(operations, transitionTrans, existingTransaction.getId(), -1);
					}
					// return updated
					return existingTransaction;
				}
			}
			final TransitionEntity transition = new TransitionEntity();
			this.copyTransitionFields(transition, transitionTrans);
			// add full info
			operations.add(transitionDao.prepareInsert(transition));
			mediaOperations.addTransitionMedia(operations, transitionTrans, -1, dependencyIndexTransitionProps);
			// add videos
			mediaOperations.addTransitionMediaDefault(operations, transitionTrans, -1, dependencyIndexTransitionProps);
			// add frames
			mediaOperations.addTransitionFrames(operations, transitionTrans, -1, dependencyIndexTransitionProps);
			// Only this insert path runs the batch, on everything the list holds, and its result
			// is not returned; the update path leaves running to the caller.
			BaseDao.executeBatch(operations);
			return transition;
		}
	}
}
