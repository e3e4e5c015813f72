/*
 * Adds levelsContentUri for route 111; the contentUri it inherits points to route 101.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class PoseTypeImageLevelsTable extends PoseTypePosesLevelsTable {
    public static final Uri levelsContentUri = Uri.withAppendedPath(YogaProvider.baseUri, "pose_type_image_table_poses_levels");
}
