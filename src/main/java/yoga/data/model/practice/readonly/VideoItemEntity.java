/*
 * Maps cursor rows into objects holding a row id, a pose id, a sort order and the pose's external
 * id. Two read-only table definitions each supply a content URI, a column projection and the
 * row-to-object mapping, one for lesson points and one for practice poses. Each creator builds one
 * object per cursor row and writes the protected fields directly, since the class has no setters.
 */
package yoga.data.model.practice.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonPointsPosesTable;
import yoga.data.database.table.PracticePosesPosesTable;

public class VideoItemEntity extends MutableEntity {

    /**
     * Both creators are shared singletons holding only constants; pick one by whether the rows are
     * practice poses or lesson points.
     */
    public static final EntityTable<VideoItemEntity> ENTITY_PRACTICE_CREATOR = new PracticeVideoItemEntityCreator();
    public static final EntityTable<VideoItemEntity> ENTITY_LESSON_CREATOR = new LessonVideoItemEntityCreator();

    /**
     * Only the nested creators set these fields; as nested classes they can write them without
     * setters.
     */
    protected int sortOrder;
    protected long poseExternalId;
    protected long poseId;

    public int getSortOrder() {
        return sortOrder;
    }

    public long getPoseExternalId() {
        return poseExternalId;
    }

    public long getPoseId() {
        return poseId;
    }

    @Override
    public String toString() {
        return "Item  pose " + poseId + " and external id " + poseExternalId + " sort order " + sortOrder;
    }

    private static class LessonVideoItemEntityCreator extends ReadOnlyEntityTable<VideoItemEntity> {

        /**
         * The order of this array fixes the cursor column positions, so each INDX_ constant below
         * must equal its entry's index; inserting a column means renumbering them.
         */
        public static final String[] PROJECTIONS = new String[]{
                "lesson_points._id",
                "lesson_points.point_id",
                "lesson_points.sort_order",
                "poses.external_id"
        };

        private static final int INDX_ID = 0;
        /**
         * In lesson rows, the point_id column is what ends up in poseId.
         */
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_SORT_ORDER = 2;
        private static final int INDX_POSE_EXTERNAL_ID = 3;

        @Override
        public Uri getContentUri() {
            return LessonPointsPosesTable.contentUri;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public List<VideoItemEntity> createList() {
            return new ArrayList<VideoItemEntity>();
        }

        @Override
        public VideoItemEntity create(final Cursor cursor) {

            final VideoItemEntity item = new VideoItemEntity();
            // The id field is inherited from MutableEntity; column 0 is also what getIdColumnPos
            // reports.
            item.id = cursor.getLong(INDX_ID);
            item.poseId = cursor.getLong(INDX_POSE_ID);
            item.sortOrder = cursor.getInt(INDX_SORT_ORDER);

            item.poseExternalId = cursor.getLong(INDX_POSE_EXTERNAL_ID);

            return item;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }

    private static class PracticeVideoItemEntityCreator extends ReadOnlyEntityTable<VideoItemEntity> {

        /**
         * Same four-column layout as the lesson creator, so both build identical objects; only the
         * source URI and the pose id column differ.
         */
        public static final String[] PROJECTIONS = new String[]{
                "practice_poses_table._id",
                "practice_poses_table.pose_id",
                "practice_poses_table.sort_order",
                "poses.external_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_SORT_ORDER = 2;
        private static final int INDX_POSE_EXTERNAL_ID = 3;

        @Override
        public Uri getContentUri() {
            return PracticePosesPosesTable.contentUri;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public List<VideoItemEntity> createList() {
            return new ArrayList<VideoItemEntity>();
        }

        @Override
        public VideoItemEntity create(final Cursor cursor) {

            final VideoItemEntity item = new VideoItemEntity();
            item.id = cursor.getLong(INDX_ID);
            // Here column 1 is pose_id, whereas the lesson creator reads point_id at the same
            // position.
            item.poseId = cursor.getLong(INDX_POSE_ID);
            item.sortOrder = cursor.getInt(INDX_SORT_ORDER);

            item.poseExternalId = cursor.getLong(INDX_POSE_EXTERNAL_ID);

            return item;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
