/*
 * Lists the PoseTypeEntity rows stored for one pose id through BaseDao's queryList, with the id
 * bound as a string and no sort order.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.model.pose.mapping.PoseTypeEntity;

public class PoseTypeDao extends BaseDao<PoseTypeEntity> {

    public PoseTypeDao() {
        super(PoseTypeEntity.ENTITY_CREATOR);
    }

    public List<PoseTypeEntity> listByPoseId(long poseId) {
        String where = "pose_id=?";
        String[] selectionArgs = new String[] { String.valueOf(poseId) };

        return queryList(where, selectionArgs, null);
    }
}
