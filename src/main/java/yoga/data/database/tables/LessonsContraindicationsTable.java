/*
 * Passes "lessons_contraindications" to TableHelper and leaves all behaviour to that base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonsContraindicationsTable extends TableHelper {

    public LessonsContraindicationsTable() {
        super("lessons_contraindications");
    }
}
