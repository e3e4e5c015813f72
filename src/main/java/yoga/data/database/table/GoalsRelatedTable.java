/*
 * Gives the content URI of the "goals_related" route, code 18, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class GoalsRelatedTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "goals_related");

}
