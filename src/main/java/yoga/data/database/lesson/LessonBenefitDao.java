/*
 * Typed data access for lesson benefit rows, built only from the entity's creator.
 */
package yoga.data.database.lesson;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.mapping.LessonBenefitEntity;

public class LessonBenefitDao extends BaseDao<LessonBenefitEntity> {
    public LessonBenefitDao() {
        super(LessonBenefitEntity.ENTITY_CREATOR);
    }

}
