/*
 * Passes "goals_contraindications" to TableHelper and leaves all behaviour to that base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class GoalsContraindicationsTable extends TableHelper {
    public GoalsContraindicationsTable() {
        super("goals_contraindications");
    }

}
