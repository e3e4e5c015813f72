/*
 * Gives the content URI of the "contraindications" route, code 11, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class ContraindicationsTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "contraindications");

}
