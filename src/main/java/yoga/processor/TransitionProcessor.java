/*
 * Downloads pose-to-pose transitions from the server and saves the ones not yet stored.
 * GET_TRANSITION handles one pair of ids taken from the event. GET_ALL_TRANSITIONS walks every
 * practice and lesson, pairs each pose with the next one, and maps local pose ids to external ids
 * first. Both paths go through saveTransition, which skips pairs already stored under their
 * combined external id, requests the rest, and hands them to the sync TransitionProcessor for
 * saving.
 */
package yoga.processor;

import android.os.Bundle;
import android.widget.Toast;

import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.error.TransitionNotFoundException;
import com.renvanix.http.transitions.TransitionApi.TransitionRequest;
import com.renvanix.http.transitions.TransitionApi.TransitionResult;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.lesson.LessonDao;
import yoga.data.database.lesson.LessonPointDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.query.TransitionDao;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.util.Logger;

public class TransitionProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = TransitionProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * The sync package's class has the same simple name as this class, so it is written out in
     * full.
     */
    private final static yoga.processor.sync.TransitionProcessor mTransitionManager = new yoga.processor.sync.TransitionProcessor();

    private final TransitionDao mTransitionQueryHelper = new TransitionDao();
    private final PracticeDao mPracticeQueryHelper = new PracticeDao();
    private final PracticePoseDao mPracticePoseQueryHelper = new PracticePoseDao();
    private final LessonDao mLessonQueryHelper = new LessonDao();
    private final LessonPointDao mLessonPointQueryHelper = new LessonPointDao();
    private final PoseDao mPoseQueryHelper = new PoseDao();

    @Override
    public int getHandlerType() {
        return HandleProcessor.TRANSITIONS;
    }

    @BusEvent.SubscribeOn(type = "GET_TRANSITION")
    public void getTransition(BusEvent requestEvent) {
        long prevPoseId = requestEvent.bundleInput.getLong("prev_pose_id");
        long nextPoseId = requestEvent.bundleInput.getLong("next_pose_id");
        // The two ids are used as sent, without the local-to-external mapping that
        // getAllTransitions applies.
        saveTransition(prevPoseId, nextPoseId);
    }

    @BusEvent.SubscribeOn(type = "GET_ALL_TRANSITIONS")
    public void getAllTransitions(BusEvent busEvent) {
        for (PracticeEntity practice : mPracticeQueryHelper.getAll()) {
            long[] poseIds = mPracticePoseQueryHelper.getPoseIds(practice.getId());

            if (LOG) {
                Logger.info(TAG, "Select " + poseIds.length + " poses for practice " + practice.getId());
            }
            // Starting at 1 pairs each id with the one before it: ids 4, 7, 9 give the pairs 4
            // then 7 and 7 then 9, and a list of zero or one ids gives none.
            for (int i = 1; i < poseIds.length; i++) {
                long prevPoseIdLocal = poseIds[i - 1];
                long nextPoseIdLocal = poseIds[i];
                saveTransition(mPoseQueryHelper.getExternalId(prevPoseIdLocal), mPoseQueryHelper.getExternalId(nextPoseIdLocal));
            }
        }
        for (LessonEntity lesson : mLessonQueryHelper.getAll()) {
            // Here getPoseIds reads the lesson's points, which are treated as pose ids and mapped
            // to external ids just as for practices.
            long[] pointIds = mLessonPointQueryHelper.getPoseIds(lesson.getId());
            if (LOG) {
                Logger.info(TAG, "Select " + pointIds.length + " poses for lesson " + lesson.getId());
            }
            for (int i = 1; i < pointIds.length; i++) {
                long prevPoseIdLocal = pointIds[i - 1];
                long nextPoseIdLocal = pointIds[i];
                saveTransition(mPoseQueryHelper.getExternalId(prevPoseIdLocal), mPoseQueryHelper.getExternalId(nextPoseIdLocal));
            }
        }
    }

    private void saveTransition(long prevPoseId, long nextPoseId) {
        try {
            // a transition's external id is the two pose ids written one after the other
            Long externalId = Long.valueOf(String.valueOf(prevPoseId) + String.valueOf(nextPoseId));
            // For ids 12 and 345 the key is 12345; if the joined digits exceed the long range,
            // Long.valueOf throws NumberFormatException and the last catch reports it.
            if (mTransitionQueryHelper.getByExternalId(externalId) != null) {
                if (LOG) Logger.info(TAG, "transition with external id " + externalId + " exist!!!");
            } else {
                if (LOG) Logger.info(TAG, "get transition with id " + prevPoseId + nextPoseId);
                TransitionRequest request = new TransitionRequest(prevPoseId, nextPoseId);
                if (false) throw (TransitionNotFoundException) null;
                TransitionResult result = JsonHttpClient.getInstance().execute(request);

                // Neither outcome sends a bus result; only failures caught below do.
                boolean success = mTransitionManager.saveTransition(result.transition, true);
                if (success) {
                    if (LOG) Logger.info(TAG, "save transition success");
                } else {
                    if (LOG) Logger.info(TAG, "save transition error");
                }
            }
        } catch (TransitionNotFoundException e) {
            if (AppSettings.isDebugBuild) {
                Toast.makeText(getApplicationContext(),
                        "Transition download error " + prevPoseId + nextPoseId,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Each other failure sends its own GET_TRANSITION result with code -2, and because it
            // is caught here, getAllTransitions carries on with the next pair.
            if (LOG) Logger.error(TAG, "error get transitions: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_TRANSITION", new Bundle(),
                    -2));
        }
    }
}
