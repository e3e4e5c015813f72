/*
 * Queries pose_id to pose_next_id pairs in three ways: one pair row by both ids, the next ids that
 * follow a pose, or the pose ids that lead to a given next id. The two array reads use queryLongs
 * on PosesSequenceTable.contentUri, and listAllRelatedIds combines them.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.database.table.PosesSequenceTable;
import yoga.data.model.pose.mapping.PoseSequenceEntity;
import yoga.util.LongArrays;

public class PoseSequenceDao extends BaseDao<PoseSequenceEntity> {

    public PoseSequenceDao() {
        super(PoseSequenceEntity.ENTITY_CREATOR);
    }

    public PoseSequenceEntity getByPoseAndNext(long poseId, long nextPoseId) {
        String where = "pose_id=? AND pose_next_id=?";

        String[] selectionArgs = new String[] {
                String.valueOf(poseId), String.valueOf(nextPoseId)
        };

        return queryFirst(where, selectionArgs);
    }

    public long[] listNextIdsByPoseId(long poseId) {
        String selection = "pose_id=?";
        String[] selectionArgs = new String[] { String.valueOf(poseId) };
        return queryLongs(PosesSequenceTable.contentUri, "pose_next_id",
                selection, selectionArgs, null);
    }

    /**
     * Mirror of listNextIdsByPoseId: it filters on pose_next_id and reads pose_id instead.
     */
    public long[] listPoseIdsByNextId(long nextPoseId) {
        String selection = "pose_next_id=?";
        String[] selectionArgs = new String[] { String.valueOf(nextPoseId) };
        return queryLongs(PosesSequenceTable.contentUri, "pose_id",
                selection, selectionArgs, null);
    }

    public long[] listAllRelatedIds(long poseId, long nextPoseId) {
        // Passes the next ids of poseId and the pose ids that lead to nextPoseId to
        // LongArrays.intersect. For example, pairs 1→5, 1→6, 6→9 and 7→9 with arguments (1, 9)
        // give [5, 6] and [6, 7], whose shared value is 6.
        return LongArrays.intersect(listNextIdsByPoseId(poseId), listPoseIdsByNextId(nextPoseId));
    }
}
