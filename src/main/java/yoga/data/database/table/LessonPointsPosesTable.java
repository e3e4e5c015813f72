/*
 * Gives the content URI of the "lesson_points_poses" route, code 112, and the BaseColumns _ID
 * name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class LessonPointsPosesTable  implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "lesson_points_poses");
}
