/*
 * Passes "benefits" to TableHelper and overrides nothing, so the base class does everything.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class BenefitsTable extends TableHelper {

    public BenefitsTable() {
        super("benefits");
    }
}
