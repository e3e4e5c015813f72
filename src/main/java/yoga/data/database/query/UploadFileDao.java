/*
 * Adds an insert entry point that hands an UploadFileEntity to BaseDao's save and returns its
 * boolean result.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.common.UploadFileEntity;

public class UploadFileDao extends BaseDao<UploadFileEntity> {

    public UploadFileDao() {
        super(UploadFileEntity.ENTITY_CREATOR);
    }

    public boolean insert(UploadFileEntity entity) { return save(entity); }
}
