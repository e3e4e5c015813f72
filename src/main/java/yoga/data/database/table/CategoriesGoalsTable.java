/*
 * Gives the URI of "categories__goals", code 110; the double underscore matches YogaProvider.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class CategoriesGoalsTable {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "categories__goals");
}
