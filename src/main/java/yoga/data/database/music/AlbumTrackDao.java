/*
 * Lists the track mapping rows of one album, logging and swallowing any query failure.
 */
package yoga.data.database.music;

import java.util.List;

import com.data.database.batch.BaseDao;

import yoga.config.AppSettings;
import yoga.data.model.music.mapping.AlbumTrackEntity;
import yoga.util.Logger;

public class AlbumTrackDao extends BaseDao<AlbumTrackEntity> {
    /**
     * The simple class name serves as the log tag.
     */
    private static final String tag = AlbumTrackDao.class.getSimpleName();

    public AlbumTrackDao() {
        super(AlbumTrackEntity.ENTITY_CREATOR);
    }

    public List<AlbumTrackEntity> findAllByAlbumId(long albumId) {
        List<AlbumTrackEntity> cursor = null;
        // If the query throws, the exception is caught and null is returned, so callers must
        // handle a null list as well as an empty one.
        try {
            cursor = queryList(
                    "album_id=?", new String[] { String.valueOf(albumId) },
                    null);
        } catch (Exception e) {
            // The error is logged only in debug builds; in other builds the failure is silent.
            if (AppSettings.isDebugBuild) {
                Logger.error(tag, "getAllTracksForAlbum e: " + e.getMessage());
            }
        }
        return cursor;
    }
}
