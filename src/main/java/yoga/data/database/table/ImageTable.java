/*
 * Gives the content URI of the "image_table" route, code 34, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class ImageTable implements BaseColumns{
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "image_table");
}
