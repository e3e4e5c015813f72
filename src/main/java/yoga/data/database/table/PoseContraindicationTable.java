/*
 * Gives the content URI of the "pose_contraindication" route, code 16, and the BaseColumns _ID
 * name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class PoseContraindicationTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "pose_contraindication");

}
