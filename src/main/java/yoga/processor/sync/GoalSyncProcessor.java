/*
 * Holds a contraindication data-access object and inherits the LocalString helpers, but defines no
 * methods of its own.
 */
package yoga.processor.sync;

import yoga.config.AppSettings;
import yoga.data.database.query.ContraindicationDao;

public class GoalSyncProcessor extends LocalStringConverter {

    private static final String TAG = GoalSyncProcessor.class.getSimpleName();
    private final static boolean DEBUG = AppSettings.DEBUG;
    private final ContraindicationDao store = new ContraindicationDao();

}
