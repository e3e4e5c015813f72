/*
 * Holds a debug flag, a log tag, a goal sync processor and the pose-contraindication and
 * contraindication DAOs as fields; the class declares no methods that use them.
 */
package yoga.processor.pose;

import yoga.config.AppSettings;
import yoga.data.database.query.ContraindicationDao;
import yoga.data.database.query.PoseContraindicationDao;
import yoga.processor.sync.GoalSyncProcessor;

public class PoseSaver {
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final String logTag = PoseSaver.class.getSimpleName();
    private final GoalSyncProcessor poseHelper = new GoalSyncProcessor();
    private final PoseContraindicationDao poseContraindicationDao = new PoseContraindicationDao();
    private final ContraindicationDao contraindicationDao = new ContraindicationDao();
}
