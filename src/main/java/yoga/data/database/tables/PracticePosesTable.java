/*
 * Passes "practice_poses_table" to TableHelper, overriding nothing, so the base class does
 * everything.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PracticePosesTable extends TableHelper {

    public PracticePosesTable() {
        super("practice_poses_table");
    }

}
