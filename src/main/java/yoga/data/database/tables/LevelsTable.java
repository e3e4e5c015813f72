/*
 * Passes "levels" to TableHelper, overriding nothing, so the base class does everything.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class LevelsTable extends TableHelper {


    public LevelsTable() {
        super("levels");
    }
}
