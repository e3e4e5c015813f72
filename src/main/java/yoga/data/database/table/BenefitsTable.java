/*
 * Gives the content URI of the "benefits" route, code 10, and the BaseColumns _ID name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class BenefitsTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "benefits");

}
