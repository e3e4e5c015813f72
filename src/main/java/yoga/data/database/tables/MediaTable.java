/*
 * Gives TableHelper the table name "media"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class MediaTable  extends TableHelper {

    public MediaTable() {
        super("media");
    }
}
