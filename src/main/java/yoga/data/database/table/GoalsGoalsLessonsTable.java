/*
 * Gives the content URI of the "goals_goals_lessons_lessons" route, code 109, and the BaseColumns
 * _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class GoalsGoalsLessonsTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "goals_goals_lessons_lessons");

}
