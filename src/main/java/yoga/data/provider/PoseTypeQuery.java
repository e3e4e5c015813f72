/*
 * A generic DAO over pose-type item rows; PoseListLoader uses it to fetch every pose's type names.
 */
package yoga.data.provider;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.readonly.PoseTypeItemEntity;

public class PoseTypeQuery extends BaseDao<PoseTypeItemEntity> {

    public PoseTypeQuery() {
        super(PoseTypeItemEntity.ENTITY_CREATOR);
    }

}
