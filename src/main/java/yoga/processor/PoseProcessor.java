/*
 * Handles bus events about poses. Two handlers write a pose's favorite flag or sex through the DAO
 * and post a success or failure result event. Four handlers walk the id lists of invalid poses,
 * types, levels and practices held in the session store and reload each id through the matching
 * syncer. All instances share the static DAO and syncers. The reload handlers send no result and
 * only log failures.
 */
package yoga.processor;

import android.os.Bundle;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.query.PoseDao;
import yoga.processor.pose.PoseSyncer;
import yoga.processor.sync.LevelSyncProcessor;
import yoga.processor.sync.TypeSyncProcessor;
import yoga.processor.practice.PracticeProcessor;
import yoga.runtime.SessionState;
import yoga.util.Logger;

public class PoseProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = PoseProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;

    /**
     * Static, so every instance of this processor uses the same DAO and syncer objects.
     */
    private static final PoseDao mPoseQueryHelper = new PoseDao();
    private static final PoseSyncer mPoseManager = new PoseSyncer();
    private static final LevelSyncProcessor mLevelManager = new LevelSyncProcessor();
    private static final TypeSyncProcessor mTypeManager = new TypeSyncProcessor();
    private static final PracticeProcessor mPracticeManager = new PracticeProcessor();
    /**
     * The class reports COMMON, while the two update subscriptions below name RANDOM in their
     * annotations; the reload subscriptions name no handler type.
     */
    @Override
    public int getHandlerType() {
        return HandleProcessor.COMMON;
    }

    @BusEvent.SubscribeOn(type = "UPDATE_POSE_FAVORITE_STATE", handlerType = HandleProcessor.RANDOM)
    public void posesUpdated(final BusEvent event) {
        // Bundle getters return 0 when a key is absent, so an event without "pose_id" or
        // "favorite" updates pose 0 with value 0 rather than failing.
        final long poseId = event.bundleInput.getLong("pose_id");
        final int favorite = event.bundleInput.getInt("favorite");
        try {
            if (LOG) Logger.debug(TAG, "update poses favorite poseId=" + poseId + "  favorite=" + favorite);
            mPoseQueryHelper.updateFavorite(poseId, favorite);
            Bundle b = new Bundle();
            b.putLong("pose_id", poseId);
            // Success replies carry the pose id so listeners can match the change to a pose.
            Bus.sendResult(new BusEvent("POSES_UPDATED", b, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "error update pose favorite error: " + e.getMessage());
            // Failure replies carry an empty bundle, so they hold no pose id.
            Bus.sendResult(new BusEvent("POSES_UPDATED", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    @BusEvent.SubscribeOn(type = "RELOAD_INVALID_POSES")
    public void reloadInvalidPoses(final BusEvent event) {
        try {
            // One try wraps the whole loop, so the first exception ends it and the remaining ids
            // are not reloaded.
            for (long poseId: SessionState.getInstance().getStore().getInvalidPoses().getIds()) {
                mPoseManager.loadAndUpdate(poseId);
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "reloadInvalidPoses error: " + e.getMessage());
        }
    }

    @BusEvent.SubscribeOn(type = "RELOAD_INVALID_TYPES")
    public void reloadInvalidTypes(final BusEvent event) {
        try {
            for (long typeId: SessionState.getInstance().getStore().getInvalidTypes().getIds()) {
                mTypeManager.loadAndUpdateType(typeId);
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "reloadInvalidTypes error: " + e.getMessage());
        }
    }

    @BusEvent.SubscribeOn(type = "RELOAD_INVALID_LEVELS")
    public void reloadInvalidLevels(final BusEvent event) {
        try {
            for (long levelId: SessionState.getInstance().getStore().getInvalidLevels().getIds()) {
                mLevelManager.loadAndUpdateLevel(levelId);
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "reloadInvalidLevels error: " + e.getMessage());
        }
    }

    @BusEvent.SubscribeOn(type = "RELOAD_INVALID_PRACTICES")
    public void reloadInvalidPractices(final BusEvent event) {
        try {
            for (long practiceId: SessionState.getInstance().getStore().getInvalidPractices().getIds()) {
                // Unlike the other reloads, practices take an extra flag, passed as true on every
                // call here.
                mPracticeManager.loadAndUpdatePractice(practiceId, true);
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "reloadInvalidPractices error: " + e.getMessage());
        }
    }

    @BusEvent.SubscribeOn(type = "UPDATE_POSE_SEX", handlerType = HandleProcessor.RANDOM)
    public void posesSexUpdated(final BusEvent event) {
        final long poseId = event.bundleInput.getLong("pose_id");
        final int sex = event.bundleInput.getInt("sex");
        try {
            if (LOG) Logger.debug(TAG, "update poses poseId=" + poseId + "  new sex=" + sex );
            mPoseQueryHelper.updateSex(poseId, sex);
            Bundle b = new Bundle();
            b.putLong("pose_id", poseId);
            b.putInt("sex", sex);
            // The sex change is answered with a POSES_IMAGE_UPDATED event rather than
            // POSES_UPDATED, and it echoes both the pose id and the new sex.
            Bus.sendResult(new BusEvent("POSES_IMAGE_UPDATED", b, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "error update pose sex error: " + e.getMessage());
            // As with the favorite update, the failure reply has an empty bundle and carries
            // neither the id nor the sex.
            Bus.sendResult(new BusEvent("POSES_IMAGE_UPDATED", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }
}
