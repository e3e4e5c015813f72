/*
 * Passes "poses_sequence" to TableHelper; every behaviour comes from the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PosesSequenceTable extends TableHelper {


    public PosesSequenceTable() {
        super("poses_sequence");
    }
}
