/*
 * Reads albums left-joined to their image_table rows with media_parent 6 and returns one result
 * row per external_id as a cursor from rawQuery. Only queryTable is overridden; everything else
 * comes from UnsupportedWriteHelper.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class AlbumsImageTableQuery extends UnsupportedWriteHelper {


    public AlbumsImageTableQuery() {
        super("albums_image_table");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("albums");
        builder.leftJoin("image_table", "parent_id", "albums", "_id", " AND image_table.media_parent=6");
        builder.where(selection);
        // A left join gives one row per matching image, so an album with several images would
        // appear several times; grouping folds those rows back into one.
        builder.groupBy("external_id");
        // The argument named groupBy supplies ORDER BY, and the one named sortOrder supplies
        // LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }

}
