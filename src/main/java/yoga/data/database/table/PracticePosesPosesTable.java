/*
 * Gives the content URI of the "practice_poses_table_poses" route, code 105, and the BaseColumns
 * _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class PracticePosesPosesTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "practice_poses_table_poses");

}
