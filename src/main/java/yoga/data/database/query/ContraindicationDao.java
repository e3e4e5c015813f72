/*
 * Gives BaseDao the ContraindicationEntity creator, so its inherited generic operations build
 * ContraindicationEntity rows; no queries are added here.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.data.ContraindicationEntity;

public class ContraindicationDao extends BaseDao<ContraindicationEntity> {

    public ContraindicationDao() {
        super(ContraindicationEntity.ENTITY_CREATOR);
    }
}
