/*
 * Passes "types" to TableHelper; every behaviour comes from the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class TypesTable extends TableHelper {

    public TypesTable() {
        super("types");
    }
}
