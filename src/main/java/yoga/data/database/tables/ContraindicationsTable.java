/*
 * Gives TableHelper the name "contraindications" and adds no behaviour of its own.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class ContraindicationsTable extends TableHelper {

    public ContraindicationsTable() {
        super("contraindications");
    }
}
