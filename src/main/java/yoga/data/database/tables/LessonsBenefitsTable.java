/*
 * Gives TableHelper the table name "lessons_benefits"; nothing is overridden.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LessonsBenefitsTable extends TableHelper {
    public LessonsBenefitsTable() {
        super("lessons_benefits");
    }
}
