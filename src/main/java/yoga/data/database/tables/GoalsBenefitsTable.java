/*
 * Gives TableHelper the table name "goals_benefits"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsBenefitsTable extends TableHelper {

    public GoalsBenefitsTable() {
        super("goals_benefits");
    }

}
