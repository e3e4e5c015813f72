/*
 * Gives TableHelper the table name "image_table"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class ImageTable extends TableHelper {

    public ImageTable() {
        super("image_table");
    }
}
