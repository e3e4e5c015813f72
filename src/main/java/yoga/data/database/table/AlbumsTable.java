/*
 * Gives the content URI of the "albums" route, code 29, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class AlbumsTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "albums");
}
