/*
 * Gives the content URI of the "goals_lessons" route, code 32, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class GoalsLessonsTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "goals_lessons");

}
