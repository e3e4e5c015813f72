/*
 * Gives TableHelper the table name "goals_lessons"; nothing is overridden here.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsLessonsTable extends TableHelper {

    public GoalsLessonsTable() {
        super("goals_lessons");
    }

}
