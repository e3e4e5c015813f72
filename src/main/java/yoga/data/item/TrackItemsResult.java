/*
 * Exposes track rows from a cursor as a data set, building each through the track creator, and
 * keeps the album they belong to as passed by the caller.
 */
package yoga.data.item;

import android.database.Cursor;

import com.data.dataset.CursorDataSet;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;

public class TrackItemsResult extends CursorDataSet<TrackItemEntity> {

    private AlbumItemEntity album;


    public TrackItemsResult(Cursor c, AlbumItemEntity album) {
        super(c, TrackItemEntity.ENTITY_CREATOR);
        this.album = album;
    }

    public AlbumItemEntity getAlbum() {
        return album;
    }
}
