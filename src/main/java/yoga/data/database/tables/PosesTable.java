/*
 * Gives TableHelper the table name "poses"; no methods are overridden.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class PosesTable extends TableHelper {

    public PosesTable() {
        super("poses");
    }
}
