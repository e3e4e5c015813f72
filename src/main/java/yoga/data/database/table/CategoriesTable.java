/*
 * Gives the content URI of the "categories" route, code 33, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class CategoriesTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "categories");
}
