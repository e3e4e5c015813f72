/*
 * Loads goals from the content provider, choosing the filter and sort order from the "recent_time"
 * and "category_id" params, and wraps the open cursor in a GoalItemsResult. Failures are logged in
 * debug builds and produce a result with a null cursor.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.GoalItemsResult;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.util.Logger;

public class GoalLoader implements Loader {

    private static final String TAG = GoalLoader.class.getSimpleName();

    @Override
    public DataSet load(LoaderParams params) {
        return loadGoals(params);
    }

    public GoalItemsResult loadGoals(LoaderParams params) {
        Cursor cursor = null;
        try {
            // "category_id" defaults to -1, which takes the all-active branch.
            boolean recent = params.getParam().getBoolean("recent_time", false);
            long categoryId = params.getParam().getLong("category_id", -1);
            String selection = null;
            String[] selectionArgs = null;
            // This default order is kept by every branch except the recent branch and category 2.
            String sortBorder = "categories.external_id ASC";
            // recent_time takes priority over category_id: only active goals with a non-zero
            // recent_time are kept, newest first.
            if (recent) {
                sortBorder = "goals.recent_time DESC";
                selection = "goals.recent_time!=? AND goals.active=?";
                selectionArgs = new String[]{"0", "1"};
            } else if (categoryId <= 0) {
                selection = "goals.active=?";
                selectionArgs = new String[]{"1"};
            } else if (categoryId == 1) {
                selection = "goals.active=?";
                selectionArgs = new String[]{"1"};
            } else if (categoryId == 3) {
                selection = "goals.active=? AND goals.favorite=?";
                selectionArgs = new String[]{"1", "1"};
            } else if (categoryId == 2) {
                sortBorder = "goals.featured DESC";
                selection = "goals.featured!=? AND goals.active=?";
                selectionArgs = new String[]{"0", "1"};
            } else {
                // Any other id is matched against categories.external_id; for example, category_id
                // 5 gives the args {"1", "5"}.
                selection = "goals.active=? AND categories.external_id=?";
                selectionArgs = new String[]{"1", String.valueOf(categoryId)};
            }
            cursor = YogaApplication.getAppContext().getContentResolver().query(GoalItemEntity.ENTITY_CREATOR.getContentUri(),
                    GoalItemEntity.ENTITY_CREATOR.getProjections(), selection, selectionArgs, sortBorder);
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "doInBackground cursor=" + cursor + "  count=" + cursor.getCount());
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
        }
        return new GoalItemsResult(cursor);
    }
}
