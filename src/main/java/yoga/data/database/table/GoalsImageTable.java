/*
 * Gives the content URI of the "goals_image_table" route, code 108.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class GoalsImageTable {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "goals_image_table");
}
