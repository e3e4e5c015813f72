/*
 * Gives the content URI of the "albums_image_table" route, code 106.
 */
package yoga.data.database.table;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class AlbumsImageTable {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "albums_image_table");
}
