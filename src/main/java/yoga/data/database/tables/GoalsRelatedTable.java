/*
 * Passes "goals_related" to TableHelper; every behaviour comes from the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsRelatedTable extends TableHelper {
    public GoalsRelatedTable(){
        super("goals_related");
    }
}
