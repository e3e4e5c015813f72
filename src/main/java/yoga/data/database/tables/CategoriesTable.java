/*
 * Passes "categories" to TableHelper; every behaviour comes from that base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class CategoriesTable extends TableHelper {
    public CategoriesTable() {
        super("categories");
    }

}
