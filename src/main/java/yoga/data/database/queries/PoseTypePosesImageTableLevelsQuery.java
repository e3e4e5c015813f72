/*
 * Reads pose_type links with their pose, level and image_table rows, one row per poses._id. Unlike
 * PoseTypeImageTablePosesLevelsQuery, an image must match the pose's own sex column.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class PoseTypePosesImageTableLevelsQuery extends UnsupportedWriteHelper {


    public PoseTypePosesImageTableLevelsQuery() {
        super("pose_type_poses_image_table_levels");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("pose_type");
        builder.leftJoin("poses", "_id", "pose_type", "pose_id");
        builder.leftJoin("levels", "_id",  "poses", "level_id");
        // The condition reads poses.sex, so this join depends on poses being joined earlier.
        // Media_parent must also be 1.
        builder.leftJoin("image_table", "parent_id", "poses", "_id",
                " AND image_table.media_sex=poses.sex AND image_table.media_parent=1");
        builder.where(selection);
        builder.groupBy("poses._id");
        // The groupBy text is used as ORDER BY, and the sortOrder text as LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
