/*
 * Looks up album rows by their external id.
 */
package yoga.data.database.music;

import com.data.database.batch.BaseDao;

import yoga.data.model.music.mapping.AlbumEntity;

public class AlbumDao extends BaseDao<AlbumEntity> {
    public AlbumDao() {
        super(AlbumEntity.ENTITY_CREATOR);
    }

    /**
     * Returns the first row whose external_id matches, with no sort order.
     */
    public AlbumEntity findByExternalId(long externalId){
        return queryFirst("external_id=?",new String[]{String.valueOf(externalId)});
    }

}
