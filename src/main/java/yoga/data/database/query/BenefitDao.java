/*
 * Binds BenefitEntity's creator to the inherited BaseDao operations and adds no queries of its
 * own.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.data.BenefitEntity;

public class BenefitDao extends BaseDao<BenefitEntity> {

    public BenefitDao() {
        super(BenefitEntity.ENTITY_CREATOR);
    }
}
