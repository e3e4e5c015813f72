/*
 * Gives TableHelper the table name "upload_file"; all behaviour is inherited.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class UploadFileTable extends TableHelper {

    public UploadFileTable() {
        super("upload_file");
    }
}
