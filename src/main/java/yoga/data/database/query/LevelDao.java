/*
 * Finds LevelEntity rows by external id and writes 0 into the version column without narrowing to
 * any row.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.data.LevelEntity;

public class LevelDao extends BaseDao<LevelEntity> {

    public LevelDao() {
        super(LevelEntity.ENTITY_CREATOR);
    }

    public LevelEntity getByExternalId(long externalId) {
        String where = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryFirst(where, selectionArgs);
    }

    public int resetVersion() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        // A null where clause and an empty argument array give the update no row filter. The
        // returned int is whatever updateWhere reports.
        return updateWhere(values, null, new String[0]);
    }
}
