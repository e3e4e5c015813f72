/*
 * Holds benefit and contraindication data-access objects and inherits the LocalString helpers, but
 * defines no methods of its own.
 */
package yoga.processor.sync;

import yoga.config.AppSettings;
import yoga.data.database.query.BenefitDao;
import yoga.data.database.query.ContraindicationDao;

public class PracticeSyncProcessor extends LocalStringConverter {

    private static final String TAG = PracticeSyncProcessor.class.getSimpleName();
    private final static boolean DEBUG = AppSettings.DEBUG;

    private final BenefitDao benefitDao = new BenefitDao();
    private final ContraindicationDao contraindicationDao = new ContraindicationDao();

}
