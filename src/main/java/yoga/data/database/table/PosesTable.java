/*
 * Gives the content URI of the "poses" route, code 1, and holds localized left and right labels.
 */
package yoga.data.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.data.database.YogaProvider;

public class PosesTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(YogaProvider.baseUri, "poses");

    /**
     * Both labels are read from string resources once, on first use, so
     * YogaApplication.getInstance() must already be set by then.
     */
    public static class PoseSides {
        public static final String left = YogaApplication.getInstance().getResources().getString(R.string.left);
        public static final String right = YogaApplication.getInstance().getResources().getString(R.string.right);
    }
}
