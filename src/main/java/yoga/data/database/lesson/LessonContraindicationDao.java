/*
 * Typed data access for lesson contraindication rows, built only from the entity's creator, with
 * no queries of its own.
 */
package yoga.data.database.lesson;

import com.data.database.batch.BaseDao;

import yoga.data.model.lesson.mapping.LessonContraindicationEntity;

public class LessonContraindicationDao extends BaseDao<LessonContraindicationEntity> {
    public LessonContraindicationDao() {
        super(LessonContraindicationEntity.ENTITY_CREATOR);
    }

}
