/*
 * Queries the album table in ascending albums.sort_order and wraps the live cursor in an
 * AlbumItemsResult.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.AlbumItemsResult;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.util.Logger;

public class AlbumLoader implements Loader {

//    Constants
    private static final String TAG = AlbumLoader.class.getSimpleName();

//    Methods
    @Override
    public DataSet load(LoaderParams params) {
        return loadAlbums(params);
    }

    /**
     * The cursor is not closed here; it is handed open to the result. If the query throws, the
     * error is only logged in debug builds and the result gets a null cursor.
     */
    public AlbumItemsResult loadAlbums(LoaderParams params) {
        final EntityTable<AlbumItemEntity> table = AlbumItemEntity.ENTITY_CREATOR;
        Cursor cursor = null;
        try {
            String sortOrder = "albums.sort_order ASC";
            cursor = YogaApplication.getAppContext().getContentResolver().query(table.getContentUri(),
                    table.getProjections(), null, null, sortOrder);
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
            }
        }
        return new AlbumItemsResult(cursor);
    }
}
