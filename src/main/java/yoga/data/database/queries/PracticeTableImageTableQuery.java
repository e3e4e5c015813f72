/*
 * Reads practice_table rows with the image_table rows whose media_sex equals the practice's sex
 * and whose media_parent is 5, one row per practice_table._id.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PracticeTableImageTableQuery extends UnsupportedWriteHelper {


    public PracticeTableImageTableQuery() {
        super("practice_table_image_table");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("practice_table");
        // Both conditions live in the join, so a practice with no such image is still returned,
        // with null image columns.
        builder.leftJoin("image_table", "parent_id", "practice_table", "_id",
                " AND image_table.media_sex=practice_table.sex AND image_table.media_parent=5");
        builder.where(selection);
        builder.groupBy("practice_table._id");
        // The groupBy parameter orders the rows, and sortOrder limits them.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }

}
