/*
 * Gives TableHelper the table name "albums"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class AlbumsTable extends TableHelper {

    public AlbumsTable() {
        super("albums");
    }
}
