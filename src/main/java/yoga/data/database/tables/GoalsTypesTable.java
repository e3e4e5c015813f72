/*
 * Passes "goals_types" to TableHelper, overriding nothing, so the base class does everything.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsTypesTable extends TableHelper {

    public GoalsTypesTable() {
        super("goals_types");
    }

}
