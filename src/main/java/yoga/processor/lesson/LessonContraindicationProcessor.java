/*
 * Binds the generic RelatedOperationBuilder to lesson–contraindication link rows by supplying the
 * link DAO, the contraindication DAO, a factory for empty link entities, setters for the lesson
 * and contraindication ids and the column names. The base class drives the work through these
 * overrides. setPosition does nothing here.
 */
package yoga.processor.lesson;

import com.data.database.batch.BaseDao;

import yoga.data.database.query.ContraindicationDao;
import yoga.data.database.lesson.LessonContraindicationDao;
import yoga.data.model.lesson.mapping.LessonContraindicationEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.pose.mapping.data.ContraindicationEntity;
import yoga.processor.sync.RelatedOperationBuilder;

public class LessonContraindicationProcessor extends RelatedOperationBuilder<LessonContraindicationEntity,
        ContraindicationEntity> {

    /**
     * Static DAOs, shared by every instance and returned unchanged by getMainDao and
     * getRelatedDao.
     */
    private static final LessonContraindicationDao lessonContraindicationDao = new LessonContraindicationDao();
    private static final ContraindicationDao contraindicationDao = new ContraindicationDao();

    @Override
    public BaseDao<LessonContraindicationEntity> getMainDao() {
        return lessonContraindicationDao;
    }

    @Override
    public BaseDao<ContraindicationEntity> getRelatedDao() {
        return contraindicationDao;
    }

    @Override
    public LessonContraindicationEntity createMain() {
        return new LessonContraindicationEntity();
    }

    /**
     * The contraindication id is stored in the main column contr_id.
     */
    @Override
    public void setRelatedId(final LessonContraindicationEntity entity,
                            final long contraindicationId) {
        entity.setContraindicationId(contraindicationId);
    }

    @Override
    public void setMainId(final LessonContraindicationEntity entity,
                               final long lessonId) {
        entity.setLessonId(lessonId);
    }

    @Override
    public String getMainColumn() {
        return "contr_id";
    }

    @Override
    public String getRelatedColumn() {
        // The lesson side of the link is named by the related column, lesson_id.
        return "lesson_id";
    }

    @Override
    public String getLogTag() {
        return LessonContraindicationProcessor.class.getSimpleName();
    }

    @Override
    public void setPosition(LessonContraindicationEntity entity, int position) {
        // position is not stored for this relation
    }
}
