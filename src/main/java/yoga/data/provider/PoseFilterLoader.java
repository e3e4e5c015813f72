/*
 * Builds the two pose filter lists, levels and types, as id-and-label pairs. Each list starts with
 * an id 0 entry labelled from a string resource, followed by one entry per row of the level or
 * type table. The fill methods log and swallow their own errors, so the returned exception is set
 * only when something outside them fails.
 */
package yoga.data.provider;

import android.database.Cursor;

import com.data.database.object.LocalString;
import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;
import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.TypePairsResult;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.util.Logger;
import yoga.util.SimplePair;

public class PoseFilterLoader implements Loader {
    private static final String TAG = PoseFilterLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    @Override
    public DataSet load(LoaderParams params) {
        return loadFilters(params);
    }

    public TypePairsResult loadFilters(LoaderParams params) {
        ArrayList<SimplePair> levels = null;
        ArrayList<SimplePair> types = null;
        Exception exception = null;
        try {
            if (DEBUG)
                Logger.debug(TAG, "doInBackground start");
            levels = new ArrayList<>();
            // The id 0 entry comes first, ahead of any table rows.
            levels.add(new SimplePair(0L, YogaApplication.getInstance().getString(R.string.all_levels)));
            types = new ArrayList<>();
            types.add(new SimplePair(0L, YogaApplication.getInstance().getString(R.string.all_types)));
            fillLevels(levels);
            fillTypes(types);
            if (DEBUG)
                Logger.debug(TAG, "doInBackground done");
        } catch (Exception e) {
            if(DEBUG)
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
            // Both lists are replaced with empty ones, dropping even the id 0 entries, and the
            // exception is passed to the result.
            levels = new ArrayList<>();
            types = new ArrayList<>();
            exception = e;
        }

        return new TypePairsResult(levels, types, exception);
    }

    /**
     * Appends one pair per level row, taking the id from the table's id column and the label from
     * the LocalString blob at column 4, resolved to its current string. A failure midway keeps the
     * rows already added and returns normally; the cursor is closed in finally either way.
     */
    private void fillLevels(ArrayList<SimplePair> levels) {
        Cursor cursor = null;
        try {
            final EntityTable<LevelEntity> table = LevelEntity.ENTITY_CREATOR;
            cursor = YogaApplication.getAppContext().getContentResolver().query(table.getContentUri(),
                    table.getProjections(), null, null, null);
            if (DEBUG)
                Logger.debug(TAG, "fill " + (cursor != null ? cursor.getCount() : 0) + " level entities");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    levels.add(new SimplePair(cursor.getLong(table.getIdColumnPos()), LocalString.create(cursor.getBlob(4)).getCurrentString()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if(DEBUG)
                Logger.error(TAG, "error fill Levels " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like fillLevels but over the type table. Its errors are likewise only logged in debug
     * builds and never reach the result.
     */
    private void fillTypes(ArrayList<SimplePair> types) {
        Cursor cursor = null;
        try {
            final EntityTable<TypeEntity> table = TypeEntity.ENTITY_CREATOR;
            cursor = YogaApplication.getAppContext().getContentResolver().query(table.getContentUri(),
                    table.getProjections(), null, null, null);
            if (DEBUG)
                Logger.debug(TAG, "fill " + (cursor != null ? cursor.getCount() : 0) + " type entities");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    types.add(new SimplePair(cursor.getLong(table.getIdColumnPos()), LocalString.create(cursor.getBlob(4)).getCurrentString()));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            if(DEBUG)
                Logger.error(TAG, "error fill types " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
