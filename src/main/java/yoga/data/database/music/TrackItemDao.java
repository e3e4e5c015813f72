/*
 * Lists track item entities for one album, for bought or free tracks, or for enabled tracks, using
 * column names qualified by table.
 */
package yoga.data.database.music;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.data.model.music.readonly.TrackItemEntity;

public class TrackItemDao extends BaseDao<TrackItemEntity> {
    public TrackItemDao() {
        super(TrackItemEntity.ENTITY_CREATOR);
    }

    /**
     * Filters on album_tracks.album_id, so it depends on the query behind this entity reading
     * album_tracks; no sort order is given.
     */
    public List<TrackItemEntity> findAllByAlbumId(long albumId) {
        return queryList(
                "album_tracks.album_id=?",
                new String[] { String.valueOf(albumId) }, null);
    }

    /**
     * A track counts as free when its iap_id is empty or null; for example, a track with is_bought
     * 0 and a null iap_id is still listed.
     */
    public List<TrackItemEntity> findBoughtOrFreeTracks() {
        return queryList("tracks.is_bought=? OR (tracks.iap_id='' OR tracks.iap_id IS NULL)",
                new String[] { String.valueOf(1) },
                "tracks.bought_time DESC, tracks.sort_order ASC");
    }

    /**
     * Only rows with enable equal to 1 are returned, in the same order as above: latest
     * bought_time first, then sort_order within equal times.
     */
    public List<TrackItemEntity> findEnabledTracks() {
        return queryList(
                "tracks.enable=?",
                new String[] { String.valueOf(1) },
                "tracks.bought_time DESC, tracks.sort_order ASC");
    }
}
