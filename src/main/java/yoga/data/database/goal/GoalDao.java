/*
 * Reads and updates goal rows: a lookup by external id, a table-wide version reset and a status
 * write to one row.
 */
package yoga.data.database.goal;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.GoalEntity;

public class GoalDao extends BaseDao<GoalEntity> {
    public GoalDao() {
        super(GoalEntity.ENTITY_CREATOR);
    }

    public GoalEntity findByExternalId(long externalId) {
        return queryFirst("external_id=?",
                new String[] { String.valueOf(externalId) });
    }

    /**
     * With no selection, every goal row gets version 0, whatever its current value.
     */
    public int resetVersions() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        return updateWhere(values, null, new String[0]);
    }

    /**
     * Only the row whose _id equals id is changed, and the update count comes back, for example 0
     * when no row has that id.
     */
    public int updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return updateWhere(values, "_id=?",
                new String[] { String.valueOf(id) });
    }
}
