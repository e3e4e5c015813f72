/*
 * Gives the content URI of the "lessons_contraindications" route, code 24, and the BaseColumns _ID
 * column name.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import yoga.data.database.YogaProvider;

public class LessonsContraindicationsTable implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "lessons_contraindications");

}
