/*
 * Reads and reorders the poses of a practice. It returns rows by practice id in ascending
 * sort_order, rows inside an inclusive sort_order range, pose ids as a long array in sort_order,
 * and the pose id at one sort position. Row lists go through queryList, id reads through
 * queryLongs or queryLong on PracticePosesTable.contentUri, and updateSortOrder rewrites one row's
 * position by _id. getByPracticeId and getPoseIds forward to the longer-named methods.
 */
package yoga.data.database.query;

import android.content.ContentValues;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.database.table.PracticePosesTable;
import yoga.data.model.practice.mapping.PracticePoseEntity;

public class PracticePoseDao extends BaseDao<PracticePoseEntity> {

    public PracticePoseDao() {
        super(PracticePoseEntity.ENTITY_CREATOR);
    }

    public List<PracticePoseEntity> listByPracticeId(long practiceId) {
        String selection = "practice_id=?";
        String[] args = new String[] { String.valueOf(practiceId) };
        String sortOrder = "sort_order  ASC";

        return queryList(selection, args, sortOrder);
    }

    public List<PracticePoseEntity> getByPracticeId(long practiceId) { return listByPracticeId(practiceId); }

    public List<PracticePoseEntity> listByPracticeIdAndSortRange(long practiceId,
                                                             int minSortOrder,
                                                             int maxSortOrder) {
        // Both bounds are inclusive. With min 2 and max 4, the existing rows at sort_order 2, 3
        // and 4 come back in ascending order; if min is greater than max, no row can match.
        String where = "practice_id=? AND sort_order>=? AND sort_order<=?";

        String[] selectionArgs = new String[] {
                String.valueOf(practiceId),
                String.valueOf(minSortOrder),
                String.valueOf(maxSortOrder)
        };

        String sortOrder = "sort_order  ASC";

        return queryList(where, selectionArgs, sortOrder);
    }

    public int updateSortOrder(long id, int sortOrder) {
        ContentValues values = new ContentValues();
        values.put("sort_order", sortOrder);

        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        // Only the row with this _id changes, and nothing here shifts other rows. Two rows of one
        // practice can therefore end up with the same sort_order unless the caller updates them as
        // well.
        return updateWhere(values, where, selectionArgs);
    }

    public long[] listPoseIdsByPracticeId(long practiceId) {
        String selection = "practice_id=?";
        String[] selectionArgs = new String[] { String.valueOf(practiceId) };
        // Ordering by sort_order keeps the array in the same sequence that listByPracticeId
        // returns rows.
        return queryLongs(PracticePosesTable.contentUri,
                "pose_id", selection, selectionArgs, "sort_order");
    }

    public long[] getPoseIds(long practiceId) { return listPoseIdsByPracticeId(practiceId); }

    public long getPoseIdByPracticeAndSortOrder(long practiceId, int sortOrder) {
        String selection = "practice_id=? AND sort_order=?";

        String[] selectionArgs = new String[] {
                String.valueOf(practiceId),
                String.valueOf(sortOrder)
        };

        // The practice id and sort_order together select a position, and queryLong reads the
        // pose_id column of that row.
        return queryLong(PracticePosesTable.contentUri, "pose_id", selection, selectionArgs, null);
    }
}
