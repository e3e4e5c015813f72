/*
 * Gives the content URI of the "lesson_points_lessons_image_table_poses_freezes" route, code 113,
 * and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class LessonPointsFreezesTable  implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "lesson_points_lessons_image_table_poses_freezes");
}
