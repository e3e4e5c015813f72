/*
 * Loads categories from the content provider, optionally keeping only those that have goals or
 * practices, and wraps the open cursor in a CategoryItemsResult.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.CategoryItemsResult;
import yoga.data.model.goal.readonly.CategoryItemEntity;
import yoga.util.Logger;

public class CategoryLoader implements Loader {

    private static final String TAG = CategoryLoader.class.getSimpleName();

    @Override
    public DataSet load(LoaderParams params) {
        return loadCategories(params);
    }

    public CategoryItemsResult loadCategories(LoaderParams params) {
        Cursor cursor = null;
        try {
            // "type" defaults to 0. A value of 1 keeps categories whose count_of_goals is not 0,
            // and 2 keeps those whose count_of_practices is not 0. Any other value leaves the
            // selection null, so every row is returned.
            long typeCategory = Long.valueOf(params.getParam().getInt("type", 0));
            String selection = null;
            String[] selectionArgs = null;
            if (typeCategory == 1) {
                selection = "categories.count_of_goals!=?";
                selectionArgs = new String[]{"0"};
            } else if (typeCategory == 2) {
                selection = "categories.count_of_practices!=?";
                selectionArgs = new String[]{"0"};
            }
            cursor = YogaApplication.getAppContext().getContentResolver().query(CategoryItemEntity.ENTITY_CREATOR.getContentUri(),
                    CategoryItemEntity.ENTITY_CREATOR.getProjections(), selection, selectionArgs, null);
            if (AppSettings.isDebugBuild) {
                Logger.debug(TAG, "doInBackground cursor=" + cursor);
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
        }
        // If the query fails, the error is only logged in debug builds and the result wraps a null
        // cursor.
        return new CategoryItemsResult(cursor);
    }
}
