/*
 * Gives the URI of route 101, a contentUri that PoseTypeImageLevelsTable also inherits.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class PoseTypePosesLevelsTable {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "pose_type_poses_image_table_levels");
}
