/*
 * Gives the content URI of route "practice_poses_table_practice_table_image_table_poses_freezes",
 * code 102, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class PracticePosesFreezesTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "practice_poses_table_practice_table_image_table_poses_freezes");

}
