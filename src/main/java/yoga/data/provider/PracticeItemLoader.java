/*
 * Builds a filtered, ordered query over the practice table and returns the open cursor.
 * queryPracticeItems picks the WHERE clause, its arguments and the sort order from source_type in
 * the params extras, and from category_id when the source type is neither 1 nor 3. It then queries
 * through the application's ContentResolver and times the query in debug builds. Every branch
 * keeps only active rows (active=1), and a failure comes back as a result with a null cursor and
 * the exception.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.PracticeCursorResult;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.util.LogTimer;
import yoga.util.Logger;

public class PracticeItemLoader implements Loader {

    private static final String TAG = PracticeItemLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return queryPracticeItems(loaderParams);
    }

    public PracticeCursorResult queryPracticeItems(LoaderParams params) {
        Cursor cursor;
        EntityTable<PracticeItemEntity> table = PracticeItemEntity.ENTITY_CREATOR;
        LogTimer logTimer = new LogTimer(TAG);
        // selection starts empty and each branch below appends exactly one clause. The result is a
        // single WHERE string whose placeholders match mSelectionArgs in order.
        String selection = "";
        String[] mSelectionArgs;
        String sortOrder;
        try {
            // source_type is read as an int and widened to long. A missing key gives 0, which
            // falls into the category branch.
            long practiceFilter = params.getExtras().getInt("source_type", 0);
            if (practiceFilter == 1L) {
                selection += "practice_table.source_type=? AND practice_table.active=?";
                mSelectionArgs = new String[]{String.valueOf(1), String.valueOf(1)};
                // Source type 1 returns active type-1 rows by practice_order, with the most
                // recently updated row first when the order ties.
                sortOrder = "practice_table.practice_order ASC, practice_table.updated_at DESC";

            } else if (practiceFilter == 3L) {
                selection += "practice_table.source_type=? AND practice_table.active=?";
                mSelectionArgs = new String[]{String.valueOf(3), String.valueOf(1)};
                // Source type 3 uses the same filter shape as type 1, with 3 as the first
                // argument, giving args ["3", "1"].
                sortOrder = "practice_table.source_type ASC" +
                        ", practice_table.practice_order ASC" +
                        ", practice_table.updated_at DESC";

            } else {
                // Other source types are filtered by category; 11, 12 and 13 are special categories
                long categoryId = params.getExtras().getLong("category_id", 0L);

                if (categoryId == 11L) {
                    selection += "practice_table.source_type=? AND practice_table.active=?";
                    mSelectionArgs = new String[]{String.valueOf(2), String.valueOf(1)};
                    sortOrder = "practice_table.practice_order ASC";

                } else if (categoryId == 12L) {
                    // Category 12 keeps only rows whose featured flag is non-zero. For example,
                    // category_id 12 gives args ["2", "1", "0"], one for each of the three
                    // placeholders.
                    selection += "practice_table.source_type=? AND practice_table.active=? AND practice_table.featured!=?";
                    mSelectionArgs = new String[]{String.valueOf(2), String.valueOf(1), String.valueOf(0)};
                    sortOrder = "practice_table.practice_order ASC";

                } else if (categoryId == 13L) {
                    // Category 13 has the same shape as 12 but tests the favorite flag instead.
                    selection += "practice_table.source_type=? AND practice_table.active=? AND practice_table.favorite!=?";
                    mSelectionArgs = new String[]{String.valueOf(2), String.valueOf(1), String.valueOf(0)};
                    sortOrder = "practice_table.practice_order ASC";

                } else if (categoryId > 0) {
                    // Any other positive category id filters on category_ext_id; for example,
                    // category_id 7 yields args ["2", "1", "7"].
                    selection += "practice_table.source_type=? AND practice_table.active=? AND practice_table.category_ext_id=?";
                    mSelectionArgs = new String[]{String.valueOf(2), String.valueOf(1), String.valueOf(categoryId)};
                    sortOrder = "practice_table.practice_order ASC";

                } else {
                    // A zero or negative category id, including a missing key, lists all active
                    // type-2 rows, which is the same query as category 11.
                    selection += "practice_table.source_type=? AND practice_table.active=?";
                    mSelectionArgs = new String[]{String.valueOf(2), String.valueOf(1)};
                    sortOrder = "practice_table.practice_order ASC";
                }
            }


            if (DEBUG) {
                logTimer.loop("doInBackground:", "query practice items started");
            }

            cursor = YogaApplication.getInstance().getContentResolver().query(
                    table.getContentUri(),
                    table.getProjections(),
                    selection,
                    mSelectionArgs,
                    sortOrder
            );

            if (DEBUG) {
                logTimer.loop("doInBackground:", "query practice items finished");
            }

            if (DEBUG) {
                // The ContentResolver can return a null cursor, so the debug count treats that
                // case as 0.
                int count = cursor != null ? cursor.getCount() : 0;
                Logger.debug(TAG, "load " + count + " poses for practice");
            }

        } catch (Exception e) {
            if (DEBUG) {
                Logger.error(TAG, "error load practice items " + e.getMessage());
            }
            // Returning inside the catch means the final return is reached only after the query
            // assigned cursor.
            return new PracticeCursorResult(null, e);

        }

        // On success the error slot is null, and the cursor is left open for the caller.
        return new PracticeCursorResult(cursor, null);
    }


}
