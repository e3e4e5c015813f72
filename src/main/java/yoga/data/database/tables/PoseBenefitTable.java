/*
 * Gives TableHelper the table name "pose_benefit"; nothing is overridden here.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PoseBenefitTable extends TableHelper {

    public PoseBenefitTable() {
        super("pose_benefit");
    }

}
