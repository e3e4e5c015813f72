/*
 * Binds the generic RelatedOperationBuilder to lesson–benefit link rows by supplying the link DAO,
 * the benefit DAO, a factory for empty link entities, setters for the two ids and the two column
 * names. The link-building logic itself lives in the base class, which calls these overrides.
 */
package yoga.processor.lesson;

import com.data.database.batch.BaseDao;

import yoga.data.database.query.BenefitDao;
import yoga.data.database.lesson.LessonBenefitDao;
import yoga.data.model.lesson.mapping.LessonBenefitEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.pose.mapping.data.BenefitEntity;
import yoga.processor.sync.RelatedOperationBuilder;

public class LessonBenefitProcessor extends RelatedOperationBuilder<LessonBenefitEntity,
        BenefitEntity> {

    /**
     * Static DAOs, shared by every instance and returned unchanged by getMainDao and
     * getRelatedDao.
     */
    private static final LessonBenefitDao lessonBenefitDao = new LessonBenefitDao();
    private static final BenefitDao benefitDao = new BenefitDao();

    @Override
    public BaseDao<LessonBenefitEntity> getMainDao() {
        return lessonBenefitDao;
    }

    @Override
    public BaseDao<BenefitEntity> getRelatedDao() {
        return benefitDao;
    }

    @Override
    public LessonBenefitEntity createMain() {
        return new LessonBenefitEntity();
    }

    @Override
    public void setRelatedId(final LessonBenefitEntity entity,
                            final long benefitId) {
        entity.setBenefitId(benefitId);
    }

    @Override
    public void setMainId(final LessonBenefitEntity entity,
                               final long lessonId) {
        entity.setLessonId(lessonId);
    }

    @Override
    public String getMainColumn() {
        return "benefit_id";
    }

    @Override
    public String getRelatedColumn() {
        return "lesson_id";
    }

    @Override
    public String getLogTag() {
        return LessonBenefitProcessor.class.getSimpleName();
    }

    @Override
    public void setPosition(LessonBenefitEntity entity, int position) {
        // position is not stored for this relation
    }
}
