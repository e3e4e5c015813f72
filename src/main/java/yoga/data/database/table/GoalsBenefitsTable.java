/*
 * Gives the content URI of the "goals_benefits" route, code 20, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class GoalsBenefitsTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "goals_benefits");

}
