/*
 * Maps between a pose's local _id and its external_id, reads and writes the per-pose favorite and
 * sex columns, and writes 0 into version with no row filter. Full-row lookups use queryFirst.
 * Single-column reads use queryLong or queryInt against PosesTable.contentUri with the column
 * named explicitly, and writes build ContentValues for updateWhere. findByExternalId and
 * getExternalId only forward to the longer-named methods.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.database.table.PosesTable;
import yoga.data.model.pose.mapping.PoseEntity;

public class PoseDao extends BaseDao<PoseEntity> {

    public PoseDao() {
        super(PoseEntity.ENTITY_CREATOR);
    }

    public PoseEntity getByExternalId(long externalId) {
        String where = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryFirst(where, selectionArgs);
    }

    public PoseEntity findByExternalId(long externalId) { return getByExternalId(externalId); }

    /**
     * Reverse of getIdByExternalId: it selects by _id and reads the external_id column, while the
     * other selects by external_id and reads _id.
     */
    public long getExternalIdById(long id) {
        String selection = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return queryLong(PosesTable.contentUri, "external_id", selection, selectionArgs, null);
    }

    public long getExternalId(long id) { return getExternalIdById(id); }

    public long getIdByExternalId(long externalId) {
        String selection = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryLong(PosesTable.contentUri, "_id", selection, selectionArgs, null);
    }

    /**
     * Writes only the favorite column of the row with this _id; the return value is what
     * updateWhere reports.
     */
    public int updateFavorite(long id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    public int updateSex(long id, int sex) {
        ContentValues values = new ContentValues();
        values.put("sex", sex);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    /**
     * Reads back the sex column that updateSex writes, selecting the same row by _id.
     */
    public int getSexById(long poseId) {
        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(poseId) };
        return queryInt(PosesTable.contentUri, "sex", where, selectionArgs, null);
    }

    public int resetVersion() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        // No where clause is given, so version is set to 0 without restricting which rows change.
        return updateWhere(values, null, new String[0]);
    }
}
