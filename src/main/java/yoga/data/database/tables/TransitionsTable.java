/*
 * Gives TableHelper the table name "transitions"; nothing is overridden here.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class TransitionsTable extends TableHelper{


    public TransitionsTable(){
        super("transitions");
    }

}
