/*
 * Exposes album rows from a database cursor as a data set, turning each row into an entity through
 * the album entity's creator.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.music.readonly.AlbumItemEntity;

public class AlbumItemsResult extends CursorDataSet<AlbumItemEntity> {

    public AlbumItemsResult(Cursor c) {
        super(c, AlbumItemEntity.ENTITY_CREATOR);
    }
}
