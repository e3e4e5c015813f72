/*
 * Fetches one PracticeItemEntity by practice_table.external_id, split by the practice_from value:
 * 1 for getFromPracticeByExternalId and 0 for getOwnByExternalId. Column names are qualified with
 * practice_table, and each lookup returns what queryFirst gives for the two bound values.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.practice.readonly.PracticeItemEntity;

public class PracticeItemDao extends BaseDao<PracticeItemEntity> {

    public PracticeItemDao() {
        super(PracticeItemEntity.ENTITY_CREATOR);
    }

    public PracticeItemEntity getFromPracticeByExternalId(long externalId) {
        String where = "practice_table.external_id=? AND practice_table.practice_from=?";

        String[] selectionArgs = new String[] {
                String.valueOf(externalId),
                String.valueOf(1)
        };

        return queryFirst(where, selectionArgs);
    }

    public PracticeItemEntity getOwnByExternalId(long externalId) {
        String where = "practice_table.external_id=? AND practice_table.practice_from=?";

        String[] selectionArgs = new String[] {
                String.valueOf(externalId),
                String.valueOf(0)
        };

        return queryFirst(where, selectionArgs);
    }
}
