/*
 * Gives the content URI of the "freezes" route, code 28, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class FreezesTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "freezes");

}
