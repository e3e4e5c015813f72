/*
 * Reads practice_poses_table rows with the poses row for each pose_id attached and returns one
 * result per practice_poses_table._id via rawQuery.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PracticePosesTablePosesQuery extends UnsupportedWriteHelper {


    public PracticePosesTablePosesQuery() {
        super("practice_poses_table_poses");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("practice_poses_table");
        // Practice entries that point at a missing pose still appear, with null pose columns.
        builder.leftJoin("poses", "_id",  "practice_poses_table", "pose_id");
        builder.where(selection);
        // Grouping by the entry's own id keeps one row per practice entry, even if a join
        // multiplies the rows.
        builder.groupBy("practice_poses_table._id");
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
