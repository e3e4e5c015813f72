/*
 * Reads practice_poses_table entries with their practice, their pose, a pose image and a freezes
 * row, one row per entry. The image must match the practice's sex and media_parent 1. The freezes
 * row must be at the practice's complexity.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PracticePosesTablePracticeTableImageTablePosesFreezesQuery extends UnsupportedWriteHelper {


    public PracticePosesTablePracticeTableImageTablePosesFreezesQuery() {
        super("practice_poses_table_practice_table_image_table_poses_freezes");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("practice_poses_table");
        // practice_table is joined first because the image and freezes conditions read
        // practice_table.sex and practice_table.complexity.
        builder.leftJoin("practice_table", "_id", "practice_poses_table", "practice_id");
        builder.leftJoin("image_table", "parent_id", "practice_poses_table", "pose_id",
                " AND image_table.media_sex=practice_table.sex AND image_table.media_parent=1");

        builder.leftJoin("poses", "_id",  "practice_poses_table", "pose_id");
        builder.leftJoin("freezes", "pose_id",  "practice_poses_table", "pose_id",
                " AND freezes.complexity=practice_table.complexity");
        builder.where(selection);
        // Several images or freezes for one entry collapse into one row here, and their columns
        // come from whichever row SQLite chooses.
        builder.groupBy("practice_poses_table._id");
        // The groupBy parameter fills ORDER BY, and sortOrder fills LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
