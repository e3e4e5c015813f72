/*
 * Gives access to album item entities, with one query for a single row.
 */
package yoga.data.database.music;

import com.data.database.batch.BaseDao;

import yoga.data.model.music.readonly.AlbumItemEntity;

public class AlbumItemDao extends BaseDao<AlbumItemEntity> {
    public AlbumItemDao() {
        super(AlbumItemEntity.ENTITY_CREATOR);
    }

    /**
     * With no selection, arguments or sort order, the result is whichever row the query yields
     * first.
     */
    public AlbumItemEntity findFirstItem() {
        return queryFirstOrdered(null, null, null);
    }
}
