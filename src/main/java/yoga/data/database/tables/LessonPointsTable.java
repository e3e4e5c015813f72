/*
 * Passes "lesson_points" to TableHelper; no method here overrides the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonPointsTable extends TableHelper {

    public LessonPointsTable() {
        super("lesson_points");
    }

}
