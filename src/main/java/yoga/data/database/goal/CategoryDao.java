/*
 * Looks up category rows by their external id and can zero the version column on every category
 * row.
 */
package yoga.data.database.goal;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import yoga.data.model.goal.mapping.CategoryEntity;

public class CategoryDao extends BaseDao<CategoryEntity> {
    public CategoryDao() {
        super(CategoryEntity.ENTITY_CREATOR);
    }

    public CategoryEntity findByExternalId(long externalId) {
        return queryFirst("external_id=?", new String[] { String.valueOf(externalId) });
    }

    /**
     * The null selection with an empty argument array matches every row, so all categories get
     * version 0; the count that updateWhere reports is returned.
     */
    public int resetVersions() {
        ContentValues values = new ContentValues();
        values.put("version", 0);
        return updateWhere(values, null, new String[0]);
    }
}
