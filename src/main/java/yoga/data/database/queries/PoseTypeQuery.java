/*
 * Reads pose_type rows with the types row for their type_id attached and returns one result per
 * pose_type._id from a raw SQL query.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PoseTypeQuery extends UnsupportedWriteHelper {


    public PoseTypeQuery() {
        super("pose_type");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("pose_type");
        // The empty extra condition means the join matches on the id columns alone.
        builder.leftJoin("types", "_id", "pose_type", "type_id", "");
        builder.where(selection);
        builder.groupBy("pose_type._id");
        // The caller's groupBy argument orders the rows, and sortOrder limits them.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        // The selectionArgs fill the ? placeholders of the selection.
        return database.rawQuery(builder.build(), selectionArgs);
    }

}
