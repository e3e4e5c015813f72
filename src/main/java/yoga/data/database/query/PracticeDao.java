/*
 * Reads PracticeEntity rows by external id or by source_type 1 or 2, and reads a practice's sex.
 * It also updates single fields by _id and writes 0 into version with no row filter. Row lookups
 * use queryFirst or queryList, the sex read uses queryInt on PracticeTable.contentUri, and each
 * write passes ContentValues to updateWhere.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.database.table.PracticeTable;
import yoga.data.model.practice.mapping.PracticeEntity;

public class PracticeDao extends BaseDao<PracticeEntity> {

    public PracticeDao() {
        super(PracticeEntity.ENTITY_CREATOR);
    }

    public PracticeEntity getByExternalId(long externalId) {
        String where = "external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(externalId) };
        return queryFirst(where, selectionArgs);
    }

    public List<PracticeEntity> listSourceTypeTwo() {
        String where = "source_type=?";
        // source_type is pinned to 2; listSourceTypeOne runs the same query with 1.
        String[] selectionArgs = new String[] { String.valueOf(2) };
        return queryList(where, selectionArgs, null);
    }

    public List<PracticeEntity> listSourceTypeOne() {
        String where = "source_type=?";
        String[] selectionArgs = new String[] { String.valueOf(1) };
        return queryList(where, selectionArgs, null);
    }

    public int updateUpdatedAt(long id, long updatedAt) {
        ContentValues values = new ContentValues();
        values.put("updated_at", updatedAt);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    public int resetVersion() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        // No where clause is given, so the version reset is not narrowed to any row.
        return updateWhere(values, null, new String[0]);
    }

    public int updateExternalIdAndDownloaded(long id, long externalId) {
        ContentValues values = new ContentValues();
        values.put("external_id", externalId);
        // Besides external_id, this update sets practice_from and download to 0. practice_from 0
        // is the value that PracticeItemDao.getOwnByExternalId filters on.
        values.put("practice_from", 0);
        values.put("download", 0);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    /**
     * Forwards to updateExternalIdAndDownloaded, so it also zeroes practice_from and download, not
     * just external_id.
     */
    public int updateExternalId(long id, long externalId) { return updateExternalIdAndDownloaded(id, externalId); }

    public int updateSex(long id, int sex) {
        ContentValues values = new ContentValues();
        values.put("sex", sex);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        return updateWhere(values, where, selectionArgs);
    }

    public int getSexById(long practiceId) {
        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(practiceId) };
        // Reads the sex column that updateSex writes, selecting the same row by _id.
        return queryInt(PracticeTable.contentUri, "sex", where, selectionArgs, null);
    }
}
