/*
 * Reads lesson_points with the poses row named by point_id attached and returns one result per
 * lesson_points._id from rawQuery.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class LessonPointsPosesQuery extends UnsupportedWriteHelper {


    public LessonPointsPosesQuery() {
        super("lesson_points_poses");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("lesson_points");
        // Because this is a left join, points whose point_id has no poses row still come back,
        // with null pose columns.
        builder.leftJoin("poses", "_id",  "lesson_points", "point_id");
        builder.where(selection);
        builder.groupBy("lesson_points._id");
        // The groupBy parameter is used as ORDER BY, and sortOrder as LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
