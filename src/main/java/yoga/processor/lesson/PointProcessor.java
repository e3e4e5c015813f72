/*
 * Builds the link rows that attach poses to a lesson in a set order, on top of
 * RelatedOperationBuilder. The overrides tell the base class how to create an empty link row and
 * where to write the lesson id, the pose id and the position. LessonProcessor calls
 * addPointsForLesson to queue deletes for a lesson's current points, then addPoints or
 * addRelatedOperationAt to queue the new points in the same batch.
 */
package yoga.processor.lesson;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.PoseTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.lesson.LessonPointDao;
import yoga.data.model.lesson.mapping.LessonPointEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.processor.pose.PoseSyncer;
import yoga.util.Logger;

public class PointProcessor extends RelatedOperationBuilder<LessonPointEntity, PoseEntity> {

    private final static String TAG = PointProcessor.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;
    private static final PoseDao poseDao = new PoseDao();
    private static final LessonPointDao pointDao = new LessonPointDao();
    private final static PoseSyncer poseProcessor = new PoseSyncer();

    @Override
    public void setPosition(LessonPointEntity mutableEntity, int position) {
        // The position is stored as the sort order, so the index that addPoints passes decides
        // where the pose comes in the lesson.
        mutableEntity.setSortOrder(position);
    }

    @Override
    public void setRelatedId(LessonPointEntity mutableEntity, long relatedId) {
        mutableEntity.setPointId(relatedId);
    }

    @Override
    public void setMainId(LessonPointEntity mutableEntity, long mainId) {
        mutableEntity.setLessonId(mainId);
    }

    @Override
    public LessonPointEntity createMain() {
        return new LessonPointEntity();
    }

    /**
     * Index i in points becomes the sort order, so array order defines pose order. A pose missing
     * locally is loaded and saved through PoseSyncer, and the link is made to the saved row.
     */
    public void addPoints(ArrayList<BatchOperation> operations, long[] points, long lessonId, int size) {
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                PoseEntity poseEntity = poseDao.findByExternalId(points[i]);
                if (poseEntity == null) {
                    // A pose missing locally is fetched and saved at once, outside the operations
                    // list being built, then read back so the link uses the stored row rather than
                    // the transport object.
                    PoseTransportEntity entity = TransportEntityLoader.getPose(points[i]);
                    poseProcessor.savePose(entity, true);
                    poseEntity = poseDao.findByExternalId(points[i]);
                }
                if (DEBUG) {
                    Logger.debug(TAG, "Add points to lesson " + lessonId);
                }
                addRelatedOperationAt(operations, poseEntity, i, lessonId, size);
            }
        }
    }

    /**
     * Queues one delete per current point row of the local lesson, or none when it has no points;
     * the rows are removed only when the caller executes the batch.
     */
    public void addPointsForLesson(ArrayList<BatchOperation> operations, long remoteId) {
        List<LessonPointEntity> existEntities = pointDao.findByLessonId(remoteId);
        for (LessonPointEntity mutableEntity: existEntities) {
            operations.add(pointDao.newDeleteOperation(mutableEntity));
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseDao<LessonPointEntity> getMainDao() {
        return pointDao;
    }

    @Override
    public BaseDao<PoseEntity> getRelatedDao() {
        return poseDao;
    }

    @Override
    public String getMainColumn() {
        return "point_id";
    }

    @Override
    public String getRelatedColumn() {
        return "lesson_id";
    }

}
