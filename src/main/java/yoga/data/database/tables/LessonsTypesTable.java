/*
 * Gives TableHelper the table name "lessons_types"; no methods are overridden.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonsTypesTable extends TableHelper {
    public LessonsTypesTable(){
        super("lessons_types");
    }
}
