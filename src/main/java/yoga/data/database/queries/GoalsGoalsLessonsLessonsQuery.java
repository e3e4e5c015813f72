/*
 * Reads goals_lessons links with each linked lesson and that lesson's image_table row
 * (media_parent 4, media_sex 2), grouped to one row per lessons._id.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class GoalsGoalsLessonsLessonsQuery extends UnsupportedWriteHelper {


    public GoalsGoalsLessonsLessonsQuery() {
        super("goals_goals_lessons_lessons");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("goals_lessons");
        builder.leftJoin("lessons", "_id",  "goals_lessons", "lesson_id", "");
        // This join comes after the lessons join because its condition refers to lessons._id.
        builder.leftJoin("image_table", "parent_id", "lessons", "_id",
                " AND image_table.media_parent=4 AND image_table.media_sex=2");
        builder.where(selection);
        // Rows that share a lesson, such as one lesson linked to several goals, collapse into a
        // single result row.
        builder.groupBy("lessons._id");
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
