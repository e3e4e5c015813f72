/*
 * Reads lesson_points with their lesson, the point's image (media_sex 2, media_parent 1), the
 * pose, goals_lessons links and a freezes row. All of it is one raw SQL query grouped per
 * lesson_points._id.
 */
package yoga.data.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.provider.helper.SelectQueryBuilder;
import com.data.database.provider.helper.UnsupportedWriteHelper;

public class LessonPointsLessonsImageTablePosesFreezesQuery extends UnsupportedWriteHelper {


    public LessonPointsLessonsImageTablePosesFreezesQuery() {
        super("lesson_points_lessons_image_table_poses_freezes");
    }

    @Override
    public Cursor queryTable(SQLiteDatabase database, String[] projection,
                             String selection, String[] selectionArgs, String groupBy, String sortOrder) {
        SelectQueryBuilder builder = new SelectQueryBuilder();
        builder.select(projection);
        builder.from("lesson_points");
        builder.leftJoin("lessons", "_id",  "lesson_points",
                "lesson_id");
        // Images are matched on point_id, the same key the poses join uses against poses._id.
        builder.leftJoin("image_table", "parent_id", "lesson_points",
                "point_id",
                " AND image_table.media_sex=2 AND image_table.media_parent=1");
        builder.leftJoin("poses", "_id",  "lesson_points",
                "point_id");
        // A lesson that belongs to several goals yields several goals_lessons rows per point, and
        // the grouping below folds them back into one.
        builder.leftJoin("goals_lessons", "lesson_id",  "lesson_points",
                "lesson_id");
        // This join must follow the lessons join because its condition reads lessons.complexity.
        // Only freezes at the lesson's complexity attach.
        builder.leftJoin("freezes", "pose_id",  "lesson_points",
                "point_id",
                " AND freezes.complexity=lessons.complexity");
        builder.where(selection);
        builder.groupBy("lesson_points._id");
        builder.orderBy(groupBy);
        builder.limit(sortOrder);

        return database.rawQuery(builder.build(), selectionArgs);
    }
}
