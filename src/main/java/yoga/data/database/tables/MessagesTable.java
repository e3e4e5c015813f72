/*
 * Passes "messages" to TableHelper; no method here overrides the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class MessagesTable extends TableHelper {


    public MessagesTable() {
        super("messages");
    }
}
