/*
 * Lists the PoseContraindicationEntity rows for one pose id through BaseDao's queryList. The id is
 * bound as a string argument and no sort order is passed.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.model.pose.mapping.PoseContraindicationEntity;

public class PoseContraindicationDao extends BaseDao<PoseContraindicationEntity> {

    public PoseContraindicationDao() {
        super(PoseContraindicationEntity.ENTITY_CREATOR);
    }

    public List<PoseContraindicationEntity> listByPoseId(long poseId) {
        String selection = "pose_id=?";
        String[] selectionArgs = new String[] { String.valueOf(poseId) };
        return queryList(selection, selectionArgs, null);
    }
}
