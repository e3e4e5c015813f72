/*
 * Reads categories with their image_table rows of media_parent 7, joined on parent_id, and returns
 * one row per categories.external_id through rawQuery.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class CategoriesGoalsQuery extends UnsupportedWriteHelper {

    public CategoriesGoalsQuery() {
        super("categories__goals");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("categories");
        // The media_parent test is part of the join, not WHERE, so a category lacking such an
        // image still appears, with null image columns.
        builder.leftJoin("image_table", "parent_id", "categories", "_id",
                " AND image_table.media_parent=7");
        builder.where(selection);
        builder.groupBy("categories.external_id");
        // The groupBy parameter becomes ORDER BY, and sortOrder becomes LIMIT.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }

}
