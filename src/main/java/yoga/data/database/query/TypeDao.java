/*
 * Finds TypeEntity rows by external id, with findByExternalId as a forwarding alias. resetVersions
 * sets version to 0 through updateWhere with no where clause, so the reset is not narrowed to any
 * row.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.model.pose.mapping.data.TypeEntity;

public class TypeDao extends BaseDao<TypeEntity> {

    public TypeDao() {
        super(TypeEntity.ENTITY_CREATOR);
    }

    public TypeEntity getByExternalId(long externalId) {
        String where = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryFirst(where, selectionArgs);
    }

    public TypeEntity findByExternalId(long externalId) { return getByExternalId(externalId); }

    public int resetVersions() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        return updateWhere(values, null, new String[0]);
    }
}
