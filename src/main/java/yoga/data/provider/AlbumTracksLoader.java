/*
 * Loads an album's tracks. load hands off to loadAlbumTracks, which reads album_id from the params
 * extras and queries the track entity table through the application's ContentResolver for rows
 * linked to that album, ordered by the tracks' sort_order. It then fetches the album row itself
 * through AlbumItemDao. The cursor and the album entity are returned together in one
 * TrackItemsResult.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.TrackItemsResult;
import yoga.data.database.music.AlbumItemDao;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.util.Logger;

public class AlbumTracksLoader implements Loader {

    private static final String TAG = AlbumTracksLoader.class.getSimpleName();

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return loadAlbumTracks(loaderParams);
    }

    public TrackItemsResult loadAlbumTracks(LoaderParams params) {
        // Both start as null so that a failure anywhere in the try still yields a result. Whatever
        // was assigned before the exception is returned, for example a cursor without its album.
        Cursor cursor = null;
        AlbumItemEntity albumItemEntity = null;

        try {
            EntityTable<TrackItemEntity> table = TrackItemEntity.ENTITY_CREATOR;

            // A missing album_id falls back to 0, and that same value is passed to both the track
            // query and the DAO lookup.
            long albumId = params.getExtras().getLong("album_id", 0L);
            String selection = "album_tracks.album_id=?";
            String[] mSelectionArgs = new String[]{String.valueOf(albumId)};
            String sortOrder = "tracks.sort_order ASC";

            cursor = YogaApplication.getInstance().getContentResolver().query(
                    table.getContentUri(),
                    table.getProjections(),
                    selection,
                    mSelectionArgs,
                    sortOrder
            );

            AlbumItemDao albumItemDao = new AlbumItemDao();
            albumItemEntity = albumItemDao.getById(albumId);

            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "doInBackground albumItemEntity=[" + albumItemEntity.getName().getCurrentString() + "], actualIapId=[" + albumItemEntity.getActualIapId() + "] iapId=[" + albumItemEntity.getIapId() + "]");
            }

        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "doInBackground error: " + e.getMessage());
            }
        }

        return new TrackItemsResult(cursor, albumItemEntity);
    }
}
