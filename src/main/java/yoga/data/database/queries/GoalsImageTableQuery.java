/*
 * Reads goals with an image_table row (media_parent 3, media_sex 2), their level and their
 * category joined in, and returns one result row per goals.external_id.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class GoalsImageTableQuery extends UnsupportedWriteHelper {

    public GoalsImageTableQuery() {
        super("goals_image_table");
    }


    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("goals");
        builder.leftJoin("image_table", "parent_id", "goals", "_id",
                " AND image_table.media_parent=3 AND image_table.media_sex=2");
        // The level and category joins use the four-argument form with no extra condition, so a
        // goal lacking either one keeps null columns for it.
        builder.leftJoin("levels", "_id", "goals", "level_id");
        builder.leftJoin("categories", "_id", "goals", "category_id");
        builder.where(selection);
        builder.groupBy("goals.external_id");
        // The groupBy argument orders the rows, and sortOrder limits them.
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }

}
