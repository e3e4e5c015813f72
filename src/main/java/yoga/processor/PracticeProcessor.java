/*
 * Turns bus events about user practices into database changes and replies. Each public method
 * subscribes to one event type through its annotation, reads its inputs from event.bundleInput,
 * works through the static DAO and manager instances declared at the top, and answers with
 * Bus.sendResult. The static helpers are created once and shared by every instance and every
 * handler; several handlers build a fresh PracticeDao instead. After a successful change to a
 * practice's content, the handlers reset its external id to 0 and post PRACTICE_UPDATED or ask
 * PracticeBus to refresh the stored pose count, which the UPDATE_PRACTICE_COUNT_OF_POSES handler
 * below recomputes from the pose rows.
 */
package yoga.processor;

import android.os.Bundle;
import android.text.TextUtils;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.marqode.yogaplus.R;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.practice.UserPracticeApi.UserPracticeRequest;
import com.renvanix.http.practice.UserPracticeApi.UserPracticeResponse;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.PracticeItemDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.query.TransitionDao;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.data.model.practice.mapping.PracticePoseEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.processor.practice.PracticePoseProcessor;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.billing.BillingHelper;
import yoga.util.data.SkuInfo;
import yoga.util.bus.MiscBus;
import yoga.util.bus.PracticeBus;

/**
 * Most handlers catch their own exceptions. Some turn a failure into a reply on the same event
 * type, so a waiting listener still gets an answer; others only log it.
 */
public class PracticeProcessor extends HandleProcessor implements HandlerTyped {

    private static final String TAG = PracticeProcessor.class.getSimpleName();
    /**
     * Same value as AppSettings.isDebugBuild, which some handlers test directly, so both kinds of
     * guard switch logging on and off together.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * The fully qualified name is needed because the manager class has the same simple name,
     * PracticeProcessor, as this class. Like the fields below, it is static final, so one instance
     * serves every handler in every PracticeProcessor.
     */
    private static final yoga.processor.practice.PracticeProcessor mPracticeManager = new yoga.processor.practice.PracticeProcessor();
    private static final PoseDao mPoseQueryHelper = new PoseDao();
    private static final PracticePoseProcessor mPracticePoseManager = new PracticePoseProcessor();
    private static final PracticeDao mPracticeQueryHelper = new PracticeDao();
    private static final PracticeItemDao mPracticeItemQueryHelper = new PracticeItemDao();
    private static final PracticePoseDao mPracticePosesQueryHelper = new PracticePoseDao();
    private static final MediaOperationBuilder mMediaManager = new MediaOperationBuilder();
    /**
     * Used only by deletePoseFromPractice. It appends image operations to a caller-supplied list,
     * which runs later through BaseDao.executeBatch.
     */
    private static final ImageSyncProcessor mImageManager = new ImageSyncProcessor();
    private static final TransitionDao mTransitionQueryHelper = new TransitionDao();


    @Override
    public int getHandlerType() {
        // Handler type this processor registers under. A subscription can name another type in its
        // annotation, as UPDATE_PRACTICE_SEX does with RANDOM.
        return HandleProcessor.PRACTICE;
    }

    /**
     * A listener gets two events on success: CREATE_PRACTICE carrying the new id and its read-only
     * item, then PRACTICE_UPDATED with an empty bundle so practice lists reload. A null entity and
     * a thrown exception both produce CREATE_PRACTICE with code -2.
     */
    @BusEvent.SubscribeOn(type = "CREATE_PRACTICE")
    public void createPractice(BusEvent event) {
        try {
            if (LOG) {
                Logger.debug(TAG, "creating new practice");
            }
            PracticeEntity practiceEntity = mPracticeManager.createDefaultPractice();

            if (LOG) {
                Logger.debug(TAG, "creating new practice done");
            }
            if (practiceEntity != null) {
                Bundle data = new Bundle();
                long practiceId = practiceEntity.getId();
                // The item view is read back by the id just assigned, so the reply describes the
                // row that was created.
                PracticeItemEntity practiceItem = mPracticeItemQueryHelper.queryById(practiceId);
                data.putLong("practice_id", practiceId);
                data.putParcelable("practice_item", practiceItem);
                Bus.sendResult(new BusEvent("CREATE_PRACTICE", data, BusEvent.RESPONSE_SUCCESS));
                // also update practice collection
                Bus.sendResult(new BusEvent("PRACTICE_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            } else {
                if (LOG) {
                    Logger.debug(TAG, "!!!! creating new practice error");
                }
                // Failure here uses the literal code -2, while the pose handlers further down
                // reply with BusEvent.RESPONSE_FAILURE.
                Bus.sendResult(new BusEvent("CREATE_PRACTICE", new Bundle(),
                        -2));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "creating new error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("CREATE_PRACTICE", new Bundle(),
                    -2));
        }
    }

    @BusEvent.SubscribeOn(type = "DELETE_PRACTICE")
    public void deletePractice(BusEvent event) {
        // getLong returns 0 for a missing key, so an event without practice_id reaches
        // deletePractice with id 0.
        long practiceId = event.bundleInput.getLong("practice_id");
        try {
            if (LOG) {
                Logger.debug(TAG, "delete practice with id:" + practiceId);
            }

            PracticeDao practiceDao = new PracticeDao();
            PracticeEntity practiceEntity = practiceDao.queryById(practiceId);

            if (LOG) {
                Logger.debug(TAG, "practiceEntity " + practiceId);
            }
            if (practiceEntity != null) {
                practiceEntity.getExternalId();
            }

            // The boolean from deletePractice alone decides the reply. Success sends
            // DELETE_PRACTICE with the id, then PRACTICE_UPDATED.
            if (mPracticeManager.deletePractice(practiceId)) {
                Bundle data = new Bundle();
                data.putLong("practice_id", practiceId);
                Bus.sendResult(new BusEvent("DELETE_PRACTICE", data, BusEvent.RESPONSE_SUCCESS));
                // also update practice collection
                Bus.sendResult(new BusEvent("PRACTICE_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            } else {
                if (LOG) {
                    Logger.debug(TAG, "!!!! delete practice with id " + practiceId + " error");
                }
                Bus.sendResult(new BusEvent("DELETE_PRACTICE", new Bundle(),
                        -2));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "creating new error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("DELETE_PRACTICE", new Bundle(),
                    -2));
        }
    }

    /**
     * A successful rename is announced only as PRACTICE_UPDATED with the id. A RENAME_PRACTICE
     * event goes out only on failure, with code -2.
     */
    @BusEvent.SubscribeOn(type = "RENAME_PRACTICE")
    public void renamePractice(BusEvent event) {
        try {
            long practiceId = event.bundleInput.getLong("practice_id");
            String name = event.bundleInput.getString("name");
            if (LOG) {
                Logger.debug(TAG, "rename practice with id:" + practiceId);
            }

            // TextUtils.isEmpty is true for both null and "", but a name made only of spaces is
            // kept as given.
            if (TextUtils.isEmpty(name)) {
                // Generated names are numbered from a counter in general prefs. For example, a
                // stored count of 2 becomes 3, the name is built from the untitled_practice string
                // with "3", and 3 is saved.
                int count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.COUNT_OF_UNTITLED_PRACTICES, 0);
                count++;
                name = YogaApplication.getInstance().getResources().getString(R.string.untitled_practice,
                        String.valueOf(count));
                // The counter is saved before renamePractice runs, so a rename that then fails
                // still uses up that number.
                PrefsRegistry.general.edit().putInt(GeneralPrefs.GeneralKey.COUNT_OF_UNTITLED_PRACTICES, count).apply();
            }

            if (mPracticeManager.renamePractice(practiceId, name)) {
                Bundle data = new Bundle();
                data.putLong("practice_id", practiceId);
                // also update practice collection
                Bus.sendResult(new BusEvent("PRACTICE_UPDATED", data, BusEvent.RESPONSE_SUCCESS));
            } else {
                if (LOG) {
                    Logger.debug(TAG, "!!!! rename practice with id " + practiceId + " error");
                }
                Bus.sendResult(new BusEvent("RENAME_PRACTICE", new Bundle(),
                        -2));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "creating new error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("RENAME_PRACTICE", new Bundle(),
                    -2));
        }
    }

    /**
     * Creates a practice for the given sex and puts the pose at position 0. The result is reported
     * as CREATE_PRACTICE, the same type createPractice uses, with added_pose set to true and the
     * practice title so a listener can tell the two apart.
     */
    @BusEvent.SubscribeOn(type = "CREATE_PRACTICE_AND_ADD_POSE")
    public void createPracticeAndAdsPose(BusEvent event) {
        long poseId = event.bundleInput.getLong("pose_id");
        // getInt returns 0 when sex is absent, so that value reaches createPractice.
        int sex = event.bundleInput.getInt("sex");

        try {
            if (LOG) {
                Logger.debug(TAG, "creating new practice and add pose " + poseId);
            }
            PracticeEntity practiceEntity = mPracticeManager.createPractice(sex);

            if (practiceEntity != null) {
                long practiceId = practiceEntity.getId();

                // add pose to practice
                if (mPracticePoseManager.addPoseToPractice(practiceId, poseId, 0)) {
                    // The updatedAt stamp is written only in this path; the other pose handlers
                    // here do not touch it.
                    mPracticeQueryHelper.updateUpdatedAt(practiceId, System.currentTimeMillis());
                    // reset external id
                    mPracticeQueryHelper.updateExternalIdAndDownloaded(practiceId, 0L);
                    Bundle data = new Bundle();
                    PracticeItemEntity practiceItem = mPracticeItemQueryHelper.queryById(practiceId);
                    data.putLong("practice_id", practiceId);
                    data.putParcelable("practice_item", practiceItem);
                    data.putBoolean("added_pose",true);
                    data.putString("practice_title",practiceEntity.getName().getCurrentString());
                    Bus.sendResult(new BusEvent("CREATE_PRACTICE", data, BusEvent.RESPONSE_SUCCESS));
                    // The pose-count refresh is requested only after the CREATE_PRACTICE reply has
                    // been sent.
                    PracticeBus.updatePracticeCountOfPoses(practiceEntity.getId());
                } else {
                    if (LOG) {
                        Logger.debug(TAG, "!!!! adding pose to new practice error");
                    }
                    // Rolls back the practice created above, so a failed add leaves no empty
                    // practice; the boolean result of this delete is not checked.
                    mPracticeManager.deletePractice(practiceId);
                    Bus.sendResult(new BusEvent("CREATE_PRACTICE", new Bundle(),
                            -2));
                }
            } else {
                if (LOG) {
                    Logger.debug(TAG, "!!!! creating new practice error");
                }
                Bus.sendResult(new BusEvent("CREATE_PRACTICE", new Bundle(),
                        -2));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "creating new error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("CREATE_PRACTICE", new Bundle(),
                    -2));
        }
    }

    /**
     * canMovePose must approve the pose at that position before anything is written. A rejected
     * pose is reported through MiscBus.sendError rather than as an ADD_POSE_TO_PRACTICE result.
     */
    @BusEvent.SubscribeOn(type = "ADD_POSE_TO_PRACTICE")
    public void addPoseToPractice(BusEvent event) {
        long practiceId = event.bundleInput.getLong("practice_id");
        long poseId = event.bundleInput.getLong("pose_id");
        // A missing position reads as 0, so the pose is inserted at the start.
        int position = event.bundleInput.getInt("position");

        try {
            if (LOG) {
                Logger.debug(TAG, "Checking validations pose");
            }
            if (!mPracticePoseManager.canMovePose(practiceId, poseId, position)) {
                if (LOG) {
                    Logger.debug(TAG, "Adding non valid pose to practice");
                }
                MiscBus.sendError("ADD_POSE_TO_PRACTICE", null);
            } else {
                if (LOG) {
                    Logger.debug(TAG, "adding pose with id " + poseId + " to practice with id "
                            + practiceId + " position " + position);
                }

                if (mPracticePoseManager.addPoseToPractice(practiceId, poseId, position)) {
                    // reset external id
                    mPracticeQueryHelper.updateExternalIdAndDownloaded(practiceId, 0L);
                    Bundle data = new Bundle();
                    data.putLong("practice_id", practiceId);
                    Bus.sendResult(new BusEvent("ADD_POSE_TO_PRACTICE", data, BusEvent.RESPONSE_SUCCESS));
                    PracticeBus.updatePracticeCountOfPoses(practiceId);

                    if (LOG) {
                        Logger.debug(TAG, "adding pose with id " + poseId + " to practice with id "
                                + practiceId + " success");
                    }
                } else {
                    if (LOG) {
                        Logger.debug(TAG, "!!!! adding pose to practice error");
                    }
                    // A false result from addPoseToPractice replies with -2, but an exception
                    // below replies with RESPONSE_FAILURE, so the two failure paths carry
                    // different codes.
                    Bus.sendResult(new BusEvent("ADD_POSE_TO_PRACTICE", new Bundle(),
                            -2));
                }
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "adding pose to practice error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("ADD_POSE_TO_PRACTICE", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Removes the poses between position_start and position_end, the keys that
     * CHECK_POSES_VALIDATION returns. It then renumbers what remains and queues image clean-up in
     * one batch.
     */
    @BusEvent.SubscribeOn(type = "DELETE_POSE_FROM_PRACTICE")
    public void deletePoseFromPractice(BusEvent event) {
        long practiceId = event.bundleInput.getLong("practice_id");
        int positionStart = event.bundleInput.getInt("position_start");
        int positionEnd = event.bundleInput.getInt("position_end");

        try {
            if (LOG) {
                Logger.debug(TAG, "removing pose from practice from " + positionStart + " to " + positionEnd);
            }

            // The order matters: the range is deleted first, and only then are the remaining rows
            // listed, so the renumbering loop below sees only the surviving poses.
            if (mPracticePoseManager.deletePoses(positionStart, positionEnd, practiceId)) {
                // reset external id
                mPracticeQueryHelper.updateExternalIdAndDownloaded(practiceId, 0L);

                List<PracticePoseEntity> listPracticePoses = mPracticePosesQueryHelper.listByPracticeId(practiceId);

                ArrayList<BatchOperation> operations = new ArrayList<BatchOperation>();

                // Sort orders are rewritten from 0 upward in the order listByPracticeId returns
                // the rows. For example, three remaining poses get 0, 1 and 2 with no gaps. Each
                // update runs on its own; only image operations go into the batch.
                for (int i = 0; i < listPracticePoses.size(); i++) {
                    PracticePoseEntity practicePoseEntity = listPracticePoses.get(i);
                    mPracticePosesQueryHelper.updateSortOrder(practicePoseEntity.getId(), i);
                    // Remove practice image - if our practice first pose was removed
                    if (positionStart == 0 && i == 0) {
                        mImageManager.addImagesByParentIds(operations, practiceId, practicePoseEntity.getPoseId());
                    }
                }

                // Remove practice image - if our practice has been removed all poses
                if (listPracticePoses == null || (listPracticePoses.size() == 0)) {
                    mImageManager.addPracticeImagesByParent(operations, practiceId);
                }

                // run collected image operations
                if (operations.size() > 0) {
                    // All queued image operations run in one batch call, which is skipped when
                    // nothing was queued.
                    BaseDao.executeBatch(operations);
                }

                Bundle data = new Bundle();
                data.putLong("practice_id", practiceId);
                Bus.sendResult(new BusEvent("DELETE_POSE_FROM_PRACTICE", data, BusEvent.RESPONSE_SUCCESS));
                // The reply is sent first; the pose-count refresh request and the analytics action
                // follow it.
                PracticeBus.updatePracticeCountOfPoses(practiceId);

                // tracking
                YogaApplication.getInstance().getAnalyticsTracker()
                        .trackAction(AnalyticsTracker.Action.DELETED_POSE_FROM_PRACTICE);
            } else {
                if (LOG) {
                    Logger.debug(TAG, "!!!! removing pose from practice error");
                }
                Bus.sendResult(new BusEvent("DELETE_POSE_FROM_PRACTICE", new Bundle(), BusEvent.RESPONSE_FAILURE));
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "deleting pose from practice error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("DELETE_POSE_FROM_PRACTICE", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Finds the end of the block to remove so that the pose before the block and the pose after it
     * may sit next to each other. The answer uses the same position_start and position_end keys
     * that DELETE_POSE_FROM_PRACTICE reads.
     */
    @BusEvent.SubscribeOn(type = "CHECK_POSES_VALIDATION")
    public void checkPosesValidation(BusEvent event) {
        try {
            long practiceId = event.bundleInput.getLong("practice_id");
            int positionStart = event.bundleInput.getInt("position");

            if (LOG) {
                Logger.debug(TAG, "checkPosesValidation position=" + positionStart + " for practice " + practiceId);
            }

            // Starts with end = start and asks canSwapPoses about positions start-1 and end+1,
            // moving end one step on each refusal. For example, with start 3 it checks (2,4) and
            // then (2,5); if (2,5) passes, position_end is 4. For start 0 the first index passed
            // is -1, and its meaning is up to canSwapPoses.
            boolean found = false;
            int positionEnd = positionStart;
            // Try insert on positionStart+ distance
            do {
                if (mPracticePoseManager.canSwapPoses(practiceId, positionStart - 1, positionEnd + 1)) {
                    found = true;
                } else {
                    positionEnd++;
                }
            } while (!found);

            Bundle data = new Bundle();
            data.putInt("position_end", positionEnd);
            data.putInt("position_start", positionStart);
            data.putLong("practice_id", practiceId);

            Bus.sendResult(new BusEvent("CHECK_POSES_VALIDATION", data, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            Bus.sendResult(new BusEvent("CHECK_POSES_VALIDATION", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Recomputes the stored pose count from the actual pose rows.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_PRACTICE_COUNT_OF_POSES")
    public void updatePracticeCountOfPoses(BusEvent event) {
        try {

            long practiceId = event.bundleInput.getLong("practice_id");

            PracticeEntity practiceEntity = mPracticeQueryHelper.queryById(practiceId);

            List<PracticePoseEntity> listPrPoses = mPracticePosesQueryHelper.listByPracticeId(practiceId);

            // The row is written only when the stored count and the row count differ, but
            // PRACTICE_UPDATED is posted either way. A missing practice throws here and is only
            // logged, with no reply.
            if (practiceEntity.getCountOfPoses() != listPrPoses.size()) {
                practiceEntity.setCountOfPoses(listPrPoses.size());

                mPracticeQueryHelper.update(practiceEntity);
            }

            Bundle data = new Bundle();
            data.putLong("practice_id", practiceId);
            Bus.sendResult(new BusEvent("PRACTICE_UPDATED", data, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "updatePracticeCountOfPoses error:" + e.getMessage());
            }
        }
    }

    /**
     * Stores the duration exactly as the caller sent it; nothing is computed here.
     */
    @BusEvent.SubscribeOn(type = "RECALC_PRACTICE_DURATION")
    public void reCalcPracticeDuration(BusEvent event) {
        try {

            long practiceId = event.bundleInput.getLong("practice_id");
            long duration = event.bundleInput.getLong("duration");

            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "reCalcPracticeDuration practiceId=" + practiceId + " duration=" + duration);
            }

            PracticeEntity practiceEntity = mPracticeQueryHelper.queryById(practiceId);

            practiceEntity.setDuration(duration);

            mPracticeQueryHelper.update(practiceEntity);

            Bundle data = new Bundle();
            data.putLong("practice_id", practiceId);
            Bus.sendResult(new BusEvent("PRACTICE_UPDATED", data, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "reCalcPracticeDuration error:" + e.getMessage());
            }
        }
    }

    // UPDATE_LAST_SEEN
    @BusEvent.SubscribeOn(type = "UPDATE_LAST_SEEN")
    public void updatePracticeLastPoseSeing(BusEvent event) {
        // Saves position_end as the practice's stopped-at position. No result event is posted, and
        // failures are only logged.
        try {

            long practiceId = event.bundleInput.getLong("practice_id");
            int positionEnd = event.bundleInput.getInt("position_end");
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "updatePracticeLastPoseSeing practiceId=" + practiceId + " pose position=" + positionEnd);
            }

            PracticeEntity practiceEntity = mPracticeQueryHelper.queryById(practiceId);

            practiceEntity.setStoppedAt(positionEnd);

            mPracticeQueryHelper.update(practiceEntity);
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "updatePracticeLastPoseSeing error:" + e.getMessage());
            }
        }
    }

    /**
     * Opens a shared practice by external id: a local own copy is used when one exists, otherwise
     * it is fetched over HTTP and saved.
     */
    @BusEvent.SubscribeOn(type = "DOWNLOAD_CUSTOM_PRACTICE")
    public void downloadCustomPractice(BusEvent event) {
        try {
            long practiceExternalId = event.bundleInput.getLong("practice_external_id");

            if (LOG) {
                Logger.debug(TAG, "try open and download or find shared custom practice with ID " + practiceExternalId);
            }

            PracticeItemEntity practiceItemEntity = mPracticeItemQueryHelper.getOwnByExternalId(practiceExternalId);

            if (practiceItemEntity == null) {
                UserPracticeResponse response = JsonHttpClient.getInstance().checkHttpStatus(new UserPracticeRequest(practiceExternalId));
                if (LOG) {
                    Logger.debug(TAG, "Download custom practice " + response.toString());
                }
                // The local lookup is repeated only if savePracticeFromShare reports success, so a
                // failed save leaves the item null.
                if (mPracticeManager.savePracticeFromShare(response.sharePractice)) {
                    practiceItemEntity = mPracticeItemQueryHelper.getOwnByExternalId(practiceExternalId);
                }
            }

            if (practiceItemEntity == null) {
                if (LOG) {
                    Logger.debug(TAG, "There no custom practice with external Id " + practiceExternalId);
                }
            }

            // OPEN_PRACTICE is sent even when nothing was found, with a null practice_item, and an
            // exception sends it with an empty bundle. Neither reply passes a response code.
            Bundle data = new Bundle();
            data.putParcelable("practice_item", practiceItemEntity);
            Bus.sendResult(new BusEvent("OPEN_PRACTICE", data));
        } catch (Exception e) {
            Bus.sendResult(new BusEvent("OPEN_PRACTICE", new Bundle()));
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "downloadCustomPractice error:" + e.getMessage());
            }
        }
    }

    /**
     * Checks every practice's data. The first pose-count mismatch posts one failure and stops the
     * whole scan, so later practices go unchecked. Transition gaps, by contrast, each post their
     * own failure and the scan goes on.
     */
    @BusEvent.SubscribeOn(type = "CHECK_PRACTICES")
    public void checkPractices(BusEvent event) {

        boolean done = false;

        List<PracticeEntity> practices = mPracticeQueryHelper.queryAll();

        if (LOG) {
            Logger.debug(TAG, "Check " + practices.size() + " practices.");
        }

        for (PracticeEntity practiceEntity : practices) {
            int countOfPoses = practiceEntity.getCountOfPoses();
            List<PracticePoseEntity> listPrPoses = mPracticePosesQueryHelper.listByPracticeId(practiceEntity.getId());
            if (countOfPoses != listPrPoses.size()) {
                done = true;
                // failed, send notification
                Bundle bundle = new Bundle();
                bundle.putString("exception", "Pose count is different " + practiceEntity.getExternalId());
                Bus.sendResult(new BusEvent("CHECK_PRACTICES", bundle, BusEvent.RESPONSE_FAILURE));
                break;
            }
            // Checks each pair of neighbouring poses, index i-1 to i, against the transition
            // table.
            for (int i = 1; i < listPrPoses.size(); i++) {
                PoseEntity poseEntityFrom = mPoseQueryHelper.queryById(listPrPoses.get(i - 1).getPoseId());
                PoseEntity poseEntityTo = mPoseQueryHelper.queryById(listPrPoses.get(i).getPoseId());
                // The transition id is the decimal external ids of the two poses joined as text.
                // For example, 12 and 345 give 12345. Long.valueOf throws NumberFormatException if
                // the joined digits go beyond the long range, and this method has no catch of its
                // own.
                Long external = Long.valueOf("" + poseEntityFrom.getExternalId() + poseEntityTo.getExternalId());
                if (mTransitionQueryHelper.getByExternalId(external) == null) {
                    done = true;
                    // failed, send notification
                    Bundle bundle = new Bundle();
                    String info = "TRANSITION WITH ID " + external + " not exist!!!" + " Practice " + practiceEntity.getExternalId() + " " + practiceEntity.getName().getCurrentString()
                            + " from pose" + i + " name " + poseEntityFrom.getName().getCurrentString() + " to "+poseEntityTo.getName().getCurrentString();
                    bundle.putString("exception",info );
                    Bus.sendResult(new BusEvent("CHECK_PRACTICES", bundle, BusEvent.RESPONSE_FAILURE));
                    if (LOG){
                        Logger.debug(TAG,"transition NOT exist!!! "+info);
                    }
                }
            }
        }
        // Success is posted only when no check above posted a failure.
        if (!done){
            Bus.sendResult(new BusEvent("CHECK_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        }
    }

    /**
     * Registered under RANDOM rather than this processor's own handler type. The reply sets the
     * sex flag to true so listeners can tell a sex change from other practice updates. A failure
     * replies on PRACTICE_UPDATED too, with an empty bundle.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_PRACTICE_SEX", handlerType = HandleProcessor.RANDOM)
    public void practiceSexUpdated(BusEvent event) {
        long practiceId = event.bundleInput.getLong("practice_id");
        int sex = event.bundleInput.getInt("sex");
        try {
            if (LOG) {
                Logger.debug(TAG, "update practice practiceId=" + practiceId + "  new sex=" + sex);
            }
            mPracticeQueryHelper.updateSex(practiceId, sex);
            Bundle data = new Bundle();
            data.putLong("practice_id", practiceId);
            data.putBoolean("sex", true);
            Bus.sendResult(new BusEvent("PRACTICE_UPDATED", data, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "error update practice sex error: " + e.getMessage());
            }
            Bus.sendResult(new BusEvent("PRACTICE_UPDATED", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }


    /**
     * Collects the IAP ids of practices that have a non-blank id and for which
     * BillingHelper.canPurchaseClasses returns false. Repeated ids are not removed, so two
     * practices sharing one id add it twice.
     */
    @BusEvent.SubscribeOn(type = "PREPARE_PRACTICES_SKU_IDS")
    public void preparePracticesSkuIds(BusEvent event) {
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "preparePracticesSkuIds start");
        }
        try {
            ArrayList<String> skuIds = new ArrayList<String>();
            PracticeDao practiceQueryHelper = new PracticeDao();
            List<PracticeEntity> practices = practiceQueryHelper.queryAll();
            for (PracticeEntity practice : practices) {
                if (!StringUtils.isBlankOrNull(practice.getIapId())) {
                    if (!BillingHelper.canPurchaseClasses(practice.getIapId())) {
                        if (AppSettings.isDebugBuild) {
                            Logger.debug(TAG, "preparePracticesSkuIds add: = [" + practice.getIapId() + "] practiceId=[" + practice.getExternalId() + "]");
                        }
                        skuIds.add(practice.getIapId());
                    }
                }
            }
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "preparePracticesSkuIds sku count = " + skuIds.size());
            }
            // No reply is sent when the list is empty, and an exception is only logged, so a
            // listener may get no event at all.
            if (skuIds.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("sku_ids", skuIds);
                Bus.sendResult(new BusEvent("PREPARE_PRACTICES_SKU_IDS", bundle, BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "preparePracticesSkuIds error: " + e.getMessage());
            }
        }
    }


    /**
     * Copies store prices onto matching practices by comparing each skuId with the practice's IAP
     * id, across all practice and SKU pairs.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_PRACTICES_SKU_INFO")
    public void updatePracticesSkuInfo(BusEvent event) {
        if (AppSettings.isDebugBuild) {
            Logger.debug(TAG, "updatePracticesSkuInfo start");
        }
        try {
            boolean isUpdate = false;

            ArrayList<SkuInfo> skuInfo = event.bundleInput.getParcelableArrayList("sku_info");

            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "updatePracticesSkuInfo skuInfo size = " + skuInfo.size());
            }

            PracticeDao practiceQueryHelper = new PracticeDao();
            List<PracticeEntity> practices = practiceQueryHelper.queryAll();
            for (PracticeEntity practice : practices) {
                for (SkuInfo info : skuInfo) {
                    // Calling equals on the skuId means a practice with a null IAP id never
                    // matches. A null skuId, or a missing sku_info list, throws instead.
                    if (info.skuId.equals(practice.getIapId())) {
                        if (AppSettings.isDebugBuild) {
                            Logger.debug(TAG, "updatePracticesSkuInfo update iapId=[" + info.skuId + "]  price=[" + info.price + "]  currency=[" + info.currency+"]");
                        }
                        if (LOG) {
                            Logger.debug(TAG, "updatePracticesSkuInfo save id=[" + practice.getId() + "] name=[" + practice.getName().getCurrentString() + "]");
                        }
                        // The price is cast to float and compared with !=. Only a changed price
                        // causes a write, so a currency change at an unchanged price is not saved.
                        float price = (float) info.price;
                        if (price != practice.getPrice()) {
                            isUpdate = true;
                            practice.setPrice(price);
                            practice.setCurrency(info.currency);
                            practiceQueryHelper.update(practice);
                        }
                    }
                }
            }

            // UPDATE_PRACTICES is posted once, and only if at least one practice was written.
            if (isUpdate) {
                if (LOG) {
                    Logger.debug(TAG, "updatePracticesSkuInfo. Price change need reload practices");
                }
                Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            } else {
                if (LOG) {
                    Logger.debug(TAG, "updatePracticesSkuInfo. Price didn't update no need reload practices");
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Counts openings only for practices whose source type is 2; others are left unchanged.
     */
    @BusEvent.SubscribeOn(type = "HANDLE_OPENING_PRACTICE")
    public void handleOpeningPractice(BusEvent event) {
        try {
            long practiceId = event.bundleInput.getLong("practice_id");
            if (LOG) {
                Logger.debug(TAG, "handleOpeningPractice start updating for id=" + practiceId);
            }

            PracticeDao queryHelper = new PracticeDao();
            PracticeEntity practiceEntity = queryHelper.queryById(practiceId);

            if (LOG) {
                Logger.debug(TAG, "handleOpeningPractice practiceEntity=" + practiceEntity);
            }

            if (practiceEntity.getSourceType() == 2) {
                int countOfOpening = practiceEntity.getCountOfOpening();
                // The check uses the count from before the increment. For example, a stored 3
                // still sends UPDATE_PRACTICES and saves 4, while a stored 4 saves 5 without
                // sending it. Starting from 0, the first four openings notify.
                boolean notify = (countOfOpening <= 3);
                practiceEntity.setCountOfOpening(countOfOpening + 1);
                queryHelper.update(practiceEntity);
                if (notify) {
                    Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                }
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.debug(TAG, "handleOpeningPractice error " + e.getMessage());
            }
        }
    }


    /**
     * Toggles the favourite flag. UPDATE_PRACTICES and then LIKE_PRACTICE are posted whatever
     * toggleFavorite returns; its result is only logged. An exception sends no reply.
     */
    @BusEvent.SubscribeOn(type = "LIKE_PRACTICE")
    public void likePractice(BusEvent event) {
        try {
            long practiceId = event.bundleInput.getLong("practice_id");
            if (LOG) {
                Logger.debug(TAG, "likePractice practiceId=" + practiceId);
            }
            boolean done = mPracticeManager.toggleFavorite(practiceId);
            if (LOG) {
                Logger.debug(TAG, "likePractice done=" + done);
            }
            Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            Bundle bundle = new Bundle();
            bundle.putLong("practice_id", practiceId);
            Bus.sendResult(new BusEvent("LIKE_PRACTICE", bundle, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (LOG) {
                Logger.error(TAG, "likePractice error " + e.getMessage());
            }
        }
    }
}
