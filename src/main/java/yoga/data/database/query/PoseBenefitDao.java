/*
 * Supplies PoseBenefitEntity's creator to BaseDao, so its inherited operations handle
 * PoseBenefitEntity rows; nothing else is added.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.PoseBenefitEntity;

public class PoseBenefitDao extends BaseDao<PoseBenefitEntity> {

    public PoseBenefitDao() {
        super(PoseBenefitEntity.ENTITY_CREATOR);
    }
}
