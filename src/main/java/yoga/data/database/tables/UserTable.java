/*
 * Passes "user_table" to TableHelper, overriding nothing, so the base class does everything.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class UserTable extends TableHelper {


    public UserTable() {
        super("user_table");
    }
}
