/*
 * Passes "pose_contraindication" to TableHelper and leaves all behaviour to that base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PoseContraindicationTable extends TableHelper {

    public PoseContraindicationTable() {
        super("pose_contraindication");
    }
}
