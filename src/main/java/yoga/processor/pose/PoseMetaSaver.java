/*
 * Holds a debug flag, a log tag, a sync processor and the pose-benefit and benefit DAOs as fields;
 * the class declares no methods that use them.
 */
package yoga.processor.pose;

import yoga.config.AppSettings;
import yoga.data.database.query.BenefitDao;
import yoga.data.database.query.PoseBenefitDao;
import yoga.processor.sync.PracticeSyncProcessor;

public class PoseMetaSaver {
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final String logTag = PoseMetaSaver.class.getSimpleName();
    private final PracticeSyncProcessor poseHelper = new PracticeSyncProcessor();
    private final PoseBenefitDao poseBenefitDao = new PoseBenefitDao();
    private final BenefitDao benefitDao = new BenefitDao();
}
