/*
 * Builds the link rows between a lesson and the lessons related to it, on top of
 * RelatedOperationBuilder. The overrides give the base class an empty link row and setters for the
 * lesson id and the related id. addRelatedForLesson queues deletes for a lesson's current links,
 * and addRelatedLessons queues the new ones; LessonProcessor runs both in one batch.
 */
package yoga.processor.lesson;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.LessonTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.lesson.LessonDao;
import yoga.data.database.lesson.LessonRelatedDao;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.lesson.mapping.LessonRelatedEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;

public class RelatedProcessor extends RelatedOperationBuilder<LessonRelatedEntity, LessonEntity> {

    private static final LessonRelatedDao lessonRelatedDao = new LessonRelatedDao();
    private static final LessonDao lessonDao = new LessonDao();
    /**
     * Used in this class only to fill lessons that are not stored yet.
     */
    private static final LessonProcessor lessonProcessor = new LessonProcessor();

    /**
     * Related links keep no order, so the position from the base class is dropped.
     */
    @Override
    public void setPosition(LessonRelatedEntity mutableEntity, int position) {
    }

    @Override
    public void setRelatedId(LessonRelatedEntity mutableEntity, long relatedId) {
        mutableEntity.setRelatedId(relatedId);
    }

    @Override
    public void setMainId(LessonRelatedEntity mutableEntity, long mainId) {
        mutableEntity.setLessonId(mainId);
    }

    @Override
    public LessonRelatedEntity createMain() {
        return new LessonRelatedEntity();
    }

    public void addRelatedLessons(ArrayList<BatchOperation> operations, long[] relatedLessons, long lessonId, int size) {
        if (relatedLessons != null) {
            for (int i = 0; i < relatedLessons.length; i++) {
                // A related lesson missing locally is built from the transport by fillLesson but
                // not saved. Unlike PointProcessor, this class passes the unsaved entity straight
                // to addRelatedOperation.
                LessonEntity lessonEntity = lessonDao.findByExternalId(relatedLessons[i]);
                if (lessonEntity == null) {
                    lessonEntity = new LessonEntity();
                    LessonTransportEntity relationEntity = TransportEntityLoader.getLesson(relatedLessons[i]);
                    lessonProcessor.fillLesson(lessonEntity, relationEntity);
                }
                addRelatedOperation(operations, lessonEntity, lessonId, size);
            }
        }
    }

    /**
     * Queues a delete for every current related row of the local lesson remoteId; the rows go only
     * when the caller executes the batch.
     */
    public void addRelatedForLesson(ArrayList<BatchOperation> operations, long remoteId) {
        List<LessonRelatedEntity> existEntities = lessonRelatedDao.findByLessonId(remoteId);
        for (LessonRelatedEntity mutableEntity : existEntities) {
            operations.add(lessonRelatedDao.newDeleteOperation(mutableEntity));
        }
    }

    @Override
    public String getLogTag() {
        return RelatedProcessor.class.getSimpleName();
    }

    @Override
    public BaseDao<LessonRelatedEntity> getMainDao() {
        return lessonRelatedDao;
    }

    @Override
    public BaseDao<LessonEntity> getRelatedDao() {
        return lessonDao;
    }

    @Override
    public String getMainColumn() {
        return "related_id";
    }

    @Override
    public String getRelatedColumn() {
        return "lesson_id";
    }

}
