/*
 * Resolves external pose and practice ids to local database rows and posts the local result on the
 * bus. Poses are only looked up locally. A practice missing locally is fetched from the server,
 * saved through PracticeProcessor and then read back. The DAOs and PracticeProcessor are static,
 * so every instance shares them.
 */
package yoga.processor;

import android.os.Bundle;

import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.practice.PracticeApi.PracticeRequest;
import com.renvanix.http.practice.PracticeApi.PracticeResponse;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeItemDao;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.processor.practice.PracticeProcessor;
import yoga.util.Logger;

public class ShareProcessor extends HandleProcessor implements HandlerTyped {
    private static final String TAG = ShareProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    private final static PoseDao mPoseQueryHelper = new PoseDao();
    private final static PracticeItemDao mPracticeItemQueryHelper = new PracticeItemDao();
    private final static PracticeProcessor mPracticeManager = new PracticeProcessor();

    @Override
    public int getHandlerType() {
        return HandleProcessor.SHARING;
    }

    @BusEvent.SubscribeOn(type = "OPEN_POSE")
    public void openPoses(BusEvent requestEvent) {
        long external_id = requestEvent.bundleInput.getLong("pose_external_id");
        PoseEntity pose = mPoseQueryHelper.getByExternalId(external_id);
        // -1 marks a pose with no local row; a missing pose_external_id key reads as 0 and is
        // looked up like any other id.
        long poseId = pose != null ? pose.getId() : -1;
        Bundle result = new Bundle();
        if (LOG) Logger.info(TAG, "Find pose wih id " + poseId + " for external " + external_id);
        result.putLong("pose_id", poseId);
        Bus.sendResult(new BusEvent("OPEN_POSE", result));
    }

    @BusEvent.SubscribeOn(type = "OPEN_PRACTICE")
    public void openPractice(BusEvent requestEvent) {
        try {
            long external_id = requestEvent.bundleInput.getLong("practice_external_id");
            PracticeItemEntity practice =
                    mPracticeItemQueryHelper.getFromPracticeByExternalId(external_id);

            // Only a practice absent locally triggers the network request; after a successful save
            // it is queried again, so the result holds the stored row.
            if (practice == null) {
                PracticeRequest practiceRequest = new PracticeRequest(external_id);
                PracticeResponse practiceResponse =
                        JsonHttpClient.getInstance().execute(practiceRequest);

                if (LOG) Logger.info(TAG, "Download custom practice " + practiceResponse.toString());
                boolean practiceSaved = mPracticeManager.savePractice(practiceResponse.practice, true);
                if (practiceSaved) {
                    practice = mPracticeItemQueryHelper.getFromPracticeByExternalId(external_id);
                }
            }

            // practiceId only feeds the log; the bundle carries the entity itself, which is still
            // null when the download saved nothing.
            long practiceId = practice != null ? practice.getId() : -1;

            Bundle result = new Bundle();
            if (LOG) {
                Logger.info(TAG, "Find practice wih id " + practiceId + " for external " + external_id);
            }
            result.putParcelable("practice_item", practice);

            Bus.sendResult(new BusEvent("OPEN_PRACTICE", result));
        } catch (Exception e) {
            // Any failure, including the network call, still answers OPEN_PRACTICE, but with an
            // empty bundle that has no practice_item entry.
            Bundle result = new Bundle();
            Bus.sendResult(new BusEvent("OPEN_PRACTICE", result));
            if (LOG) Logger.error(TAG, "downloadCustomPractice error:" + e.getMessage());
        }
    }
}
