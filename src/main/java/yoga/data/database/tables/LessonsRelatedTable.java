/*
 * Gives TableHelper the table name "lessons_related"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonsRelatedTable extends TableHelper {
    public LessonsRelatedTable(){
        super("lessons_related");
    }
}
