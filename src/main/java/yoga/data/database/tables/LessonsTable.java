/*
 * Passes "lessons" to TableHelper; every behaviour comes from the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonsTable extends TableHelper {


    public LessonsTable() {
        super("lessons");
    }
}
