/*
 * Gives TableHelper the table name "pose_type"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PoseTypeTable extends TableHelper {

    public PoseTypeTable() {
        super("pose_type");
    }
}
