/*
 * Gives the content URI of the "practice_table_image_table" route, code 103, and the BaseColumns
 * _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class PracticeImageTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "practice_table_image_table");

}
