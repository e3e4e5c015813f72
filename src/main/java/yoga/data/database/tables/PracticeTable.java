/*
 * Gives TableHelper the table name "practice_table"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PracticeTable extends TableHelper {

    public PracticeTable() {
        super("practice_table");
    }
}
