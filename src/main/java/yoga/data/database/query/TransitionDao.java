/*
 * Looks up one TransitionEntity by external_id, binding the id as a string and returning the row
 * that BaseDao's queryFirst gives.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.TransitionEntity;

public class TransitionDao extends BaseDao<TransitionEntity> {

    public TransitionDao() {
        super(TransitionEntity.ENTITY_CREATOR);
    }

    public TransitionEntity getByExternalId(long externalId) {
        String where = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryFirst(where, selectionArgs);
    }
}
