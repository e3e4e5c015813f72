/*
 * Looks up FreezeEntity rows by pose id, either one row for a pose and complexity or all rows for
 * a pose, through BaseDao's inherited queryFirst and queryList.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.model.pose.mapping.FreezeEntity;

public class FreezeDao extends BaseDao<FreezeEntity> {

    public FreezeDao() {
        super(FreezeEntity.ENTITY_CREATOR);
    }

    public FreezeEntity findByPoseAndComplexity(long poseId, int complexity) {
        String where = "pose_id=? AND complexity=?";

        // Both values are bound as strings in placeholder order: pose id first, then complexity.
        String[] selectionArgs = new String[] {
                String.valueOf(poseId), String.valueOf(complexity)
        };

        return queryFirst(where, selectionArgs);
    }

    public FreezeEntity getFreeze(long poseId, int complexity) { return findByPoseAndComplexity(poseId, complexity); }

    public List<FreezeEntity> listByPoseId(long poseId) {
        String where = "pose_id=?";

        String[] selectionArgs = new String[] { String.valueOf(poseId) };

        // No sort order is passed, so this method asks for no particular row order.
        return queryList(where, selectionArgs, null);
    }
}
