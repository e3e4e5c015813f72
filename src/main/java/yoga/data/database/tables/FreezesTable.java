/*
 * Passes "freezes" to TableHelper; no method here overrides the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class FreezesTable extends TableHelper {

    public FreezesTable() {
        super("freezes");
    }

}
