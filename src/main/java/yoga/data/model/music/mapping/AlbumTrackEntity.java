/*
 * Mutable link row that pairs one album id with one track id, stored behind AlbumTracksTable's
 * content URI. The inner EntityTable writes both ids by column name and reads them back by
 * position, following the three-column PROJECTIONS.
 */
package yoga.data.model.music.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.AlbumTracksTable;

public class AlbumTrackEntity extends MutableEntity {

    public static final EntityTable<AlbumTrackEntity> ENTITY_CREATOR = new AlbumTrackEntityCreator();

    private long albumId;
    private long trackId;

    public long getAlbumId() {
        return albumId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    /**
     * Stateless mapper shared through ENTITY_CREATOR; its index constants must match the positions
     * in PROJECTIONS.
     */
    private static class AlbumTrackEntityCreator implements EntityTable<AlbumTrackEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_ALBUM_ID = 1;
        private static final int INDX_TRACK_ID = 2;

        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "album_id",
                "track_id"
        };

        @Override
        public Uri getContentUri() {
            return AlbumTracksTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(AlbumTrackEntity entity) {
            ContentValues values = new ContentValues();
            // A non-positive id leaves _id out of the values, as the other mappers do.
            if (entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("album_id", entity.albumId);
            values.put("track_id", entity.trackId);

            return values;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public AlbumTrackEntity create(Cursor cursor) {

            AlbumTrackEntity entity = new AlbumTrackEntity();

            // All three columns are read with getInt and widened into long fields. Values
            // round-trip intact only while they stay within int range.
            entity.id = cursor.getInt(INDX_ID);
            entity.albumId = cursor.getInt(INDX_ALBUM_ID);
            entity.trackId = cursor.getInt(INDX_TRACK_ID);

            return entity;
        }

        @Override
        public List<AlbumTrackEntity> createList() {
            // Returns an empty mutable list for the caller to fill.
            return new ArrayList<>();
        }
    }
}
