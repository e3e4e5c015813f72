/*
 * Gives TableHelper the table name "goals"; no methods are overridden.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsTable extends TableHelper {
    public GoalsTable() {
        super("goals");
    }

}
