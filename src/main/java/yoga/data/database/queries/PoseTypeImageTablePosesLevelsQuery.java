/*
 * Reads pose_type links with their pose, the pose's level and its image_table rows of media_parent
 * 1 of any media_sex, one row per poses._id.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PoseTypeImageTablePosesLevelsQuery extends UnsupportedWriteHelper {


    public PoseTypeImageTablePosesLevelsQuery() {
        super("pose_type_image_table_poses_levels");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("pose_type");
        builder.leftJoin("poses", "_id",  "pose_type", "pose_id");
        // Both levels and image_table key off poses, so poses has to be joined before them.
        builder.leftJoin("levels", "_id",  "poses", "level_id");
        builder.leftJoin("image_table", "parent_id", "poses", "_id",
                " AND image_table.media_parent=1");
        builder.where(selection);
        // Grouping by poses._id rather than pose_type._id folds several links to one pose, and
        // that pose's several images, into a single row.
        builder.groupBy("poses._id");
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
