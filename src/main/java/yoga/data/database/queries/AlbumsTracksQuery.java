/*
 * Reads album_tracks rows with their tracks columns attached through track_id, one result per
 * album_tracks._id, by running the built SQL through rawQuery.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class AlbumsTracksQuery extends UnsupportedWriteHelper {

    public AlbumsTracksQuery() {
        super("albums_tracks");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("album_tracks");
        // The left join keeps album_tracks rows whose track_id has no tracks row, and their track
        // columns read null. The empty string adds no extra join condition.
        builder.leftJoin("tracks", "_id",  "album_tracks", "track_id", "");
        builder.where(selection);
        builder.groupBy("album_tracks._id");
        // The caller's groupBy text becomes ORDER BY, and sortOrder becomes LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
